// Stand-in for the OneSignal SDK (its push service is not to be had here).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationOpenedResult {
    private final JSONObject notification;

    OSNotificationOpenedResult(JSONObject notification) {
        this.notification = notification;
    }

    public JSONObject toJSONObject() {
        return notification;
    }
}
