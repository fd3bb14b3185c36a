package com.talvonex.www.crystalcenter;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the fields of the last notification; a key missing from a later payload leaves its earlier
 * value in place, except the trigger, which each notification sets afresh.
 */
public class OneSignalReceivedHandler implements OneSignal.NotificationReceivedHandler {
    private int notificationID;
    private String Sub;
    private String Body;
    private String serverDate;
    private String trg;
    private String tid;
    private String branchId;
    private String ImageURL;
    private long time = 0;
    private Application application;


    public OneSignalReceivedHandler(Application application) {
        this.application = application;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        Sub = notification.payload.title;
        Body = notification.payload.body;
        trg = null;

        // With no additional data, time is not touched, and with no trigger nothing is done.
        JSONObject data = notification.payload.additionalData;
        notificationID = notification.androidNotificationId;
        if (data != null) {
            serverDate = "";
            // A JSONException from any key stops reading the keys after it and skips the time
            // parse.
            try {

                if (data.has("trg")) {
                    trg = data.getString("trg");
                }

                if (data.has("tid")) {
                    tid = data.getString("tid");
                }
                if (data.has("bri")) {
                    branchId = data.getString("bri");
                }

                if (data.has("time")) {
                    serverDate = data.getString("time");
                }

                if (data.has("msg")) {
                    Body = data.getString("msg");
                }
                if (data.has("sub")) {
                    Sub = data.getString("sub");
                }


                if (data.has("ImageURL")) {
                    ImageURL = data.getString("ImageURL");
                }

                // Server time is parsed as local time and shifted by the raw offset; falls back to now
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    time = format.parse(serverDate.trim()).getTime();
                    TimeZone timezone = TimeZone.getDefault();
                    time = time + timezone.getRawOffset();
                } catch (ParseException ex) {
                    // An absent "time" leaves serverDate empty, which fails to parse and lands
                    // here.
                    time = System.currentTimeMillis();
                }

            } catch (JSONException e) {
            }

        }
        handleNotification();

    }


    private void handleNotification() {
        Intent intent = new Intent(application, Master.class);
        if (trg == null) {
            return;
        }
        // Only triggers "1" and "2" act; any other value is ignored.
        switch (trg) {
            case "1":
            case "2":
                // Both triggers show the rate-us dialog on the main thread
                if (Master.master != null) {
                    // The dialog is posted to the main looper because Android views may only be
                    // touched on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Master.master.showRateUsDialog(branchId, Body);
                        }
                    });
                }
                break;
        }
    }
}
