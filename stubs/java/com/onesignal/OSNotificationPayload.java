// Stand-in for the OneSignal 3.x SDK's OSNotificationPayload: title, body and additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public JSONObject additionalData;
    public String title;
    public String body;

    OSNotificationPayload(JSONObject additionalData, String title, String body) {
        this.additionalData = additionalData;
        this.title = title;
        this.body = body;
    }
}
