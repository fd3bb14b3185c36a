// Stand-in for the OneSignal 3.x SDK's OSPermissionSubscriptionState.
package com.onesignal;

public class OSPermissionSubscriptionState {

    /**
     * This state's getEnabled is always true, whatever the device's notification setting.
     */
    private final OSPermissionState permissionStatus = new OSPermissionState();
    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSPermissionState getPermissionStatus() {
        return permissionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
