// Stand-in for the OneSignal SDK: its push service (Google Play services, Firebase Cloud Messaging
// and OneSignal's servers) is not to be had here. tapNotification stands for the user tapping a
// delivered notification on the device.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

public class OneSignal {
    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    private static final String DEVICE_ID = UUID.randomUUID().toString();
    static String appId;
    static String email;
    static String externalUserId;
    private static OSNotificationOpenedHandler openedHandler;

    /**
     * The body is empty here, unlike the SDK, which starts its push service on this call.
     */
    public static void initWithContext(Context context) {
    }

    /** Registers this device for the app: from then on the device state has a user id. */
    public static void setAppId(String newAppId) {
        appId = newAppId;
    }

    public static void setEmail(String newEmail) {
        email = newEmail;
    }

    public static void setExternalUserId(String newExternalUserId) {
        externalUserId = newExternalUserId;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static OSDeviceState getDeviceState() {
        return new OSDeviceState(appId == null ? null : DEVICE_ID);
    }

    /** The device's part: a delivered notification is tapped. */
    public static void tapNotification(JSONObject notification) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
        }
    }
}
