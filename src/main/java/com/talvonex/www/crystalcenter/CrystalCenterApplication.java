/*
 * Starts the OneSignal SDK once per process, with handlers for opened and received notifications
 * that both get the Application as their context.
 */
package com.talvonex.www.crystalcenter;

import android.app.Application;

import com.onesignal.OneSignal;

/**
 * Registers the push handlers when the process starts.
 */
public class CrystalCenterApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the handlers exist even for
        // a notification that launches the app.
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignalOpenedHandler(this))
                .setNotificationReceivedHandler(new OneSignalReceivedHandler(this))
                .init();
    }
}
