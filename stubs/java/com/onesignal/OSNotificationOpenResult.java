// Stand-in for the OneSignal 3.x SDK's OSNotificationOpenResult.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;

    OSNotificationOpenResult(OSNotification notification) {
        this.notification = notification;
    }
}
