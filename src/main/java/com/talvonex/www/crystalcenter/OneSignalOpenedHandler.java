/*
 * Handles a tap on a OneSignal push notification. It reads the notification's title, body and
 * custom data into fields, then starts Master with extras naming the screen to open. The custom
 * key trg picks the target in startApp, while tid, bri, msg and sub supply the id, branch and text
 * passed along. A notification with no custom data starts nothing from here.
 */
package com.talvonex.www.crystalcenter;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalOpenedHandler implements OneSignal.NotificationOpenedHandler {

    private Application application;
    /**
     * These fields persist between calls. A key absent from a later notification keeps the value
     * from the previous one, except trg, which each notification sets afresh.
     */
    private String trg, Body, Sub, tid, branchId, serverDate, ImageURL;
    private long time;
    /**
     * Created on each rate-us tap that finds Master.master set, bound to the main looper.
     */
    private Handler mHandler;

    public OneSignalOpenedHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(final OSNotificationOpenResult result) {
        // The payload title and body are defaults, and "sub" and "msg" in the custom data replace
        // them.
        Sub = result.notification.payload.title;
        Body = result.notification.payload.body;
        // Cleared on each open so that a notification without "trg" never reuses an earlier
        // target.
        trg = null;

        JSONObject data = result.notification.payload.additionalData;

        // startApp is called only inside this branch, so without custom data nothing is launched.
        if (data != null) {
            try {
                if (data.has("trg"))
                    trg = data.getString("trg");

                if (data.has("tid"))
                    tid = data.getString("tid");

                if (data.has("bri"))
                    branchId = data.getString("bri");

                if (data.has("time"))
                    serverDate = data.getString("time");

                if (data.has("msg"))
                    Body = data.getString("msg");

                if (data.has("sub"))
                    Sub = data.getString("sub");

                if (data.has("ImageURL"))
                    ImageURL = data.getString("ImageURL");

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                if (serverDate == null) {
                    time = System.currentTimeMillis();
                }
                else {
                    try {
                        time = simpleDateFormat.parse(serverDate.trim()).getTime();
                        TimeZone sourceTimeZone = TimeZone.getDefault();
                        int newOffset = sourceTimeZone.getRawOffset();
                        time = time + newOffset;
                    } catch (ParseException e) {
                        time = System.currentTimeMillis();
                    }
                }
            }
            catch (JSONException e) {

            }

            // Runs even after a JSONException, using whichever fields were read before the error.
            startApp();
        }
    }

    /**
     * Builds the Master launch intent from trg. Cases fall through in groups: "1" and "2" mean
     * rate-us, "3" to "6" mean rewards, "7" means a notification and "11" to "13" mean an order.
     * Any other value launches Master with no extras.
     */
    private void startApp() {
        Intent intent = new Intent(application, Master.class);

        // A missing trigger opens the app without extras
        switch (trg == null ? "" : trg) {
            case "1":

            case "2":
                // When Master.master is set, the rate-us dialog is posted to it on the main thread
                // and no activity is started.
                if (Master.master != null) {
                    mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Master.master.showRateUsDialog(branchId, Body);
                        }
                    });
                    return;
                }
                else {
                    intent.putExtra("GCM", "RateUs");
                    intent.putExtra("GCMID", branchId);
                    intent.putExtra("GCMBody", Body);
                }
                break;

            case "3":

            case "4":

            case "5":

            case "6":
                intent.putExtra("GCM", "Rewards");
                intent.putExtra("GCMID", tid);
                break;

            case "7":
                intent.putExtra("GCM", "Notification");
                intent.putExtra("GCMID", tid);
                intent.putExtra("Body", Body);
                intent.putExtra("Title", Sub);
                break;

            case "11":

            case "12":

            case "13":
                intent.putExtra("GCM", "Order");
                intent.putExtra("GCMID", tid);
                break;
        }

        // NEW_TASK is required when an activity is started from an Application context rather than
        // an Activity. CLEAR_TOP and REORDER_TO_FRONT are added alongside it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        application.startActivity(intent);
    }
}
