// Stand-in for the OneSignal 3.x SDK's OSSubscriptionState: the subscription (user) id, null until assigned.
package com.onesignal;

public class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /** No push provider stands behind this stand-in, so there is no token. */
    public String getPushToken() {
        return null;
    }
}
