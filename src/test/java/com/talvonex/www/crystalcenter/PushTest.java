/*
 * Feeds push notifications to the app through OneSignal's receive and open calls, with extra data
 * keyed by trg, bri, tid, sub and msg, and checks how Master reacts. A received trigger-2 push
 * shows the rate dialog over Master. An opened push shows that dialog while Master is resumed;
 * once Master is paused, it starts Master with GCM extras chosen by the trigger. opened() takes
 * the next started activity off Robolectric's queue, so each check consumes exactly one launch.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    @Test
    public void aRatePushArrivingWhileMasterIsShownOpensTheRateDialog() throws Exception {
        signIn("+962792000001", true);
        start(Master.class, null);
        // Trigger 3 brings no dialog; only the trigger-2 push below does, with the push body above
        // the rate-us text.
        OneSignal.receiveNotification(new JSONObject().put("trg", "3").put("tid", "9"), "Reward", "A new reward");
        advance(100);
        assertNull(latestDialog());
        OneSignal.receiveNotification(new JSONObject().put("trg", "2").put("bri", "3"), "Visit", "How was your visit?");
        advance(100);
        MaterialDialog dialog = latestDialog();
        assertEquals("How was your visit?\n" + string(R.string.rateUsDesc_st), rateText(dialog));
        int ratings = server.ratings().size();
        // Declining closes the dialog and adds no rating on the server.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        advance(100);
        assertFalse(dialog.isShowing());
        assertEquals(ratings, server.ratings().size());
    }

    @Test
    public void anOpenedPushIsRoutedByItsTrigger() throws Exception {
        signIn("+962792000002", true);
        ActivityController<Master> controller = Robolectric.buildActivity(Master.class).setup();
        // With Master resumed, an opened trigger-1 push shows the rate dialog using msg as its
        // text and starts nothing.
        OneSignal.openNotification(new JSONObject().put("trg", "1").put("bri", "2").put("msg", "Rate us"), "Visit", "Body");
        advance(100);
        assertEquals("Rate us\n" + string(R.string.rateUsDesc_st), rateText(latestDialog()));
        assertNull(shadowOf(app).getNextStartedActivity());
        latestDialog().dismiss();

        // Once Master is paused, opened pushes start Master instead: trigger 2 passes bri as GCMID
        // and the push body as GCMBody.
        controller.pause();
        OneSignal.openNotification(new JSONObject().put("trg", "2").put("bri", "4"), "Visit", "How was it?");
        Intent intent = opened();
        assertEquals("RateUs", intent.getStringExtra("GCM"));
        assertEquals("4", intent.getStringExtra("GCMID"));
        assertEquals("How was it?", intent.getStringExtra("GCMBody"));
        assertNull(latestDialog());

        OneSignal.openNotification(new JSONObject().put("trg", "6").put("tid", "12"), "Reward", "New reward");
        assertEquals("Rewards", opened().getStringExtra("GCM"));

        // Trigger 7 takes its title and body from sub and msg, not from the push's own title and
        // body.
        OneSignal.openNotification(new JSONObject().put("trg", "7").put("sub", "Sale").put("msg", "All week"), "t", "b");
        intent = opened();
        assertEquals("Notification", intent.getStringExtra("GCM"));
        assertEquals("Sale", intent.getStringExtra("Title"));
        assertEquals("All week", intent.getStringExtra("Body"));

        // Trigger 9 still starts Master but with no GCM extra, while null data starts nothing.
        OneSignal.openNotification(new JSONObject().put("trg", "9"), "t", "b");
        assertFalse(opened().hasExtra("GCM"));

        OneSignal.openNotification(null, "t", "b");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aPushWithoutATriggerDoesNotRepeatTheLastOne() throws Exception {
        signIn("+962792000003", true);
        ActivityController<Master> controller = Robolectric.buildActivity(Master.class).setup();
        OneSignal.receiveNotification(new JSONObject().put("trg", "2").put("bri", "3"), "Visit", "How was your visit?");
        advance(100);
        latestDialog().dismiss();
        // Neither null data nor data without trg shows the rate dialog again, even though the
        // previous push was a rate one.
        OneSignal.receiveNotification(null, "News", "Hello");
        OneSignal.receiveNotification(new JSONObject().put("tid", "4"), "News", "Hello");
        advance(100);
        assertNull(latestDialog());

        controller.pause();
        OneSignal.openNotification(new JSONObject().put("trg", "6").put("tid", "12"), "Reward", "New reward");
        assertEquals("Rewards", opened().getStringExtra("GCM"));
        // Likewise, an opened push without trg carries no GCM extra rather than repeating the
        // Rewards of the one before.
        OneSignal.openNotification(new JSONObject().put("tid", "4"), "News", "Hello");
        assertFalse(opened().hasExtra("GCM"));
    }

    private Intent opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertStarted(intent, Master.class);
        return intent;
    }

    private String rateText(MaterialDialog dialog) {
        // The rate text sits in the dialog's custom view, not in its standard content.
        return ((TextView) dialog.getCustomView().findViewById(R.id.rateUsDesc)).getText().toString();
    }
}
