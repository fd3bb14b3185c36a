// Stand-in for the OneSignal 3.x SDK's OSPermissionState: notifications are always permitted.
package com.onesignal;

public class OSPermissionState {

    OSPermissionState() {
    }

    public boolean getEnabled() {
        return true;
    }
}
