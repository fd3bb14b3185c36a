/*
 * Robolectric tests of the Master activity against the stub loyalty server, each signing in its
 * own number first. They cover what starting a session stores and uploads, and the bell badge's
 * unread count across pause and resume. They also cover the drawer items and the order in which
 * back undoes state. The launch counter behind the rate-the-app prompt is tested too, as is how
 * the extras of an opened push choose a rating dialog, a screen or a message dialog. Helpers find
 * the badge and the toolbar's navigation button by walking view children, read the private drawer
 * by reflection, and read the launch counter through the app's own database callback.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.materialdrawer.Drawer;
import com.onesignal.OneSignal;
import com.talvonex.www.crystalcenter.database.ApiHelper;
import com.talvonex.www.crystalcenter.database.DataBaseAble;
import com.talvonex.www.crystalcenter.utils.BadgeView;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubhost.LoyaltyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MasterTest extends AppTest {

    @Test
    public void startingTheSessionFetchesATokenTheTierAndUploadsThePushId() throws Exception {
        signIn("+962791000001", true);
        // Both prefs are removed, so Master has to fetch a new access token and push id instead of
        // reusing stored ones.
        UtilityHelper.removePref("AccessToken", app);
        UtilityHelper.removePref("playerId", app);
        Master master = start(Master.class, null);
        // Waits for both the tier and the push id, which are stored by separate steps.
        waitFor(() -> UtilityHelper.getPref("UserTear", app) != null && UtilityHelper.getPref("playerId", app) != null);
        assertEquals(4, master.viewPagerTab.getTabCount());
        String token = UtilityHelper.getPref("AccessToken", app);
        // The token is stored with its bearer prefix, and the server accepts it as is on the tier
        // endpoint.
        assertTrue(token, token.startsWith("bearer "));
        assertTrue(call("GET", "Profile/GetProfileCurrentTier", token, null).getBoolean("IsSucceeded"));
        assertEquals("1", UtilityHelper.getPref("UserTear", app));
        String player = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        assertEquals(player, UtilityHelper.getPref("playerId", app));
        LoyaltyServer.User user = server.user("+962791000001");
        // The push id reaches the server some time after it is stored locally, hence the second
        // wait.
        waitFor(() -> player.equals(user.pushToken));
    }

    @Test
    public void theBadgeShowsTheUnreadCountAndTheBellOpensNotifications() throws Exception {
        signIn("+962791000002", true);
        // Built through a controller so the test can pause and resume the same activity.
        ActivityController<Master> controller = Robolectric.buildActivity(Master.class).setup();
        Master master = controller.get();
        // A new member starts with one unread notification.
        waitFor(() -> "1".equals(badge(master)));
        click(master, R.id.notification);
        // Opening notifications hides the badge at once, but the server's count is unchanged, so
        // resuming shows 1 again.
        assertNull(badge(master));
        assertStarted(shadowOf(app).getNextStartedActivity(), Notifications.class);
        controller.pause().resume();
        waitFor(() -> "1".equals(badge(master)));
        // Marking every notice read on the server is what clears the badge after the next resume.
        for (LoyaltyServer.Notice notice : server.user("+962791000002").notifications)
            notice.read = true;
        controller.pause().resume();
        waitFor(() -> badge(master) == null);
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        signIn("+962791000003", true);
        Master master = start(Master.class, null);
        Drawer drawer = drawer(master);
        Class<?>[] screens = {ProfileActivity.class, InviteFriends.class, GalleryActivity.class, Branches.class,
                ContactUs.class, ConnectWithUs.class, AboutUs.class, ChangeLanguageSettings.class};
        // Adapter positions 1 to 8 are clicked, so item i maps to screens[i - 1]; position 0 is
        // not clicked.
        for (int i = 1; i <= 8; i++) {
            drawer.getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
            advance(100);
            assertStarted(shadowOf(app).getNextStartedActivity(), screens[i - 1]);
        }
    }

    @Test
    public void backClosesTheDrawerThenReturnsToTheFirstTabThenHidesTheListThenLeaves() throws Exception {
        signIn("+962791000004", true);
        Master master = start(Master.class, null);
        Drawer drawer = drawer(master);
        // Starts on page 2, so the back press that restores page 0 can be told apart from the one
        // that closes the drawer.
        master.viewPager.setCurrentItem(2);
        // Home's branch list, as a check-in with several branches leaves it
        master.findViewById(R.id.branchesLayout).setVisibility(View.VISIBLE);
        hamburger(master).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen());
        // Each back undoes one thing in turn: the drawer closes with the page left at 2, then page
        // 0 is selected, then the branch list is made INVISIBLE, and only then does Master finish.
        master.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen());
        assertEquals(2, master.viewPager.getCurrentItem());
        master.onBackPressed();
        assertEquals(0, master.viewPager.getCurrentItem());
        master.onBackPressed();
        assertEquals(View.INVISIBLE, master.findViewById(R.id.branchesLayout).getVisibility());
        assertFalse(master.isFinishing());
        master.onBackPressed();
        assertTrue(master.isFinishing());
    }

    @Test
    public void theRateTheAppPromptFollowsTheLaunchCounter() throws Exception {
        signIn("+962791000005", true);
        // Every launch passes this same intent; only the stored count changes between them.
        Intent launch = new Intent(app, Master.class).putExtra("openAppCount", 0);
        start(Master.class, launch);
        assertEquals("6", storedCount());
        assertNull(latestDialog());
        // Writes 7 straight into the stored counter; the next launch stores 8 and still shows no
        // prompt.
        GlobalConstants.db.SetApp("openAppCount", "7", 0, null, new ApiHelper(app).App, null);
        start(Master.class, launch);
        assertEquals("8", storedCount());
        assertNull(latestDialog());
        // From a stored 8, the next launch shows the rate prompt and resets the stored count to 1.
        start(Master.class, launch);
        MaterialDialog dialog = latestDialog();
        assertEquals(string(R.string.RateAppTitle_st), dialog.getTitleView().getText().toString());
        assertEquals("1", storedCount());
        // Rate now opens a VIEW intent whose address ends with this package's id, and it dismisses
        // the prompt.
        dialog.getCustomView().findViewById(R.id.rateItNow).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aBranchVisitRatingReachesTheServer() throws Exception {
        signIn("+962791000006", true);
        // The push names branch 2 in GCMID and carries the question as GCMBody.
        start(Master.class, new Intent(app, Master.class).putExtra("GCM", "RateUs").putExtra("GCMID", "2").putExtra("GCMBody", "How was Mecca Mall?"));
        // The rating dialog is not shown at start, but it appears within the next 1000 ms.
        assertNull(latestDialog());
        advance(1000);
        MaterialDialog dialog = latestDialog();
        assertEquals(string(R.string.RateUs_st), dialog.getTitleView().getText().toString());
        View view = dialog.getCustomView();
        // The dialog text is the push body, a newline, then the fixed rating description.
        assertEquals("How was Mecca Mall?\n" + string(R.string.rateUsDesc_st), ((TextView) view.findViewById(R.id.rateUsDesc)).getText().toString());
        ((RatingBar) view.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) view.findViewById(R.id.FeedBackEdit)).setText(" Friendly staff ");
        int before = server.ratings().size();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> string(R.string.ThankyouforratingUs_st).equals(toast()));
        // Takes the first rating added after the click: 4 stars arrive as 4.0, and the feedback
        // arrives trimmed.
        java.util.Map<String, String> rating = server.ratings().get(before);
        assertEquals("2", rating.get("BranchId"));
        assertEquals("4.0", rating.get("RateValue"));
        assertEquals("Friendly staff", rating.get("FeedBack"));
        assertEquals("+962791000006", rating.get("MobileNumber"));
    }

    @Test
    public void anOpenedPushLeadsToItsScreen() throws Exception {
        signIn("+962791000007", true);
        // A GCM of Rewards opens MyRewards, and Notification alone opens Notifications;
        // Notification with Title and Body shows them in a dialog with an OK button and starts
        // nothing.
        start(Master.class, new Intent(app, Master.class).putExtra("GCM", "Rewards"));
        assertStarted(shadowOf(app).getNextStartedActivity(), MyRewards.class);
        start(Master.class, new Intent(app, Master.class).putExtra("GCM", "Notification"));
        assertStarted(shadowOf(app).getNextStartedActivity(), Notifications.class);
        start(Master.class, new Intent(app, Master.class).putExtra("GCM", "Notification").putExtra("Title", "Sale").putExtra("Body", "All week"));
        MaterialDialog dialog = latestDialog();
        assertEquals("Sale", dialog.getTitleView().getText().toString());
        assertEquals("All week", dialogText(dialog));
        assertEquals(string(R.string.oK_st), dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private String storedCount() {
        // One-element array so the anonymous callback can hand the value back; only GetApp_db
        // writes it.
        String[] value = new String[1];
        GlobalConstants.db.GetApp("openAppCount", 0, new DataBaseAble() {
            public void GetApp_db(String key, String val, int id) { value[0] = val; }
            public void SetApp_db(String key, int id) { }
            public void GetCache_db(String key, String val, int id) { }
            public void SetCache_db(String key, int id) { }
        }, new ApiHelper(app).App, null);
        // Read right after GetApp returns, so this relies on the callback having already run;
        // otherwise null is returned.
        return value[0];
    }

    private String badge(Master master) {
        // Searches the bell's siblings and returns the text of the first visible BadgeView, or
        // null when none is visible.
        ViewGroup parent = (ViewGroup) master.findViewById(R.id.notification).getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof BadgeView && child.getVisibility() == View.VISIBLE)
                return ((TextView) child).getText().toString();
        }
        return null;
    }

    private View hamburger(Master master) {
        // Takes the toolbar's first ImageButton child as the drawer toggle; returns null if there
        // is none.
        ViewGroup toolbar = master.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                return toolbar.getChildAt(i);
        return null;
    }

    /** Runs the drawer's slide frame by frame, as a device's drawing would. */
    private void settle(Drawer drawer) {
        // 40 steps of 20 ms cover 800 ms of the slide, with computeScroll run after each step.
        for (int i = 0; i < 40; i++) {
            advance(20);
            drawer.getDrawerLayout().computeScroll();
        }
    }

    private Drawer drawer(Master master) throws Exception {
        // Reads Master's private drawer field by reflection; renaming that field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = Master.class.getDeclaredField("drawer");
        field.setAccessible(true);
        return (Drawer) field.get(master);
    }
}
