// Stand-in for the OneSignal 3.x SDK's OSSubscriptionStateChanges: the state after a change.
package com.onesignal;

public class OSSubscriptionStateChanges {

    private final OSSubscriptionState to;

    OSSubscriptionStateChanges(OSSubscriptionState to) {
        this.to = to;
    }

    public OSSubscriptionState getTo() {
        return to;
    }
}
