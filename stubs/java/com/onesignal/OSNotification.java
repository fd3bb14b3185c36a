// Stand-in for the OneSignal 3.x SDK's OSNotification.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
    public int androidNotificationId;

    OSNotification(int androidNotificationId, OSNotificationPayload payload) {
        this.androidNotificationId = androidNotificationId;
        this.payload = payload;
    }
}
