/*
 * Bridges OneSignal push notifications to uni-app JavaScript, with answers returned through JS
 * callbacks. init starts the SDK with an app ID and ties the device to an external ID. The
 * initSuccess flag is set only by a successful init and gates the click listener, so init must be
 * called before addListenerNoticeClick.
 */
package com.nornefen.onesignal;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class OneSignalModule extends UniModule {
    String TAG = "OneSignalModule";
    /**
     * Stays false until every call in init has returned without throwing, and nothing resets it
     * afterwards.
     */
    protected Boolean initSuccess = false;

    @UniJSMethod(uiThread = true)
    public void init(final JSONObject options, UniJSCallback callback) {
        try {
            Context context = this.mUniSDKInstance.getContext();
            final String appid = options.getString("appid");
            OneSignal.initWithContext(context);
            OneSignal.setAppId(appid);
            // The same eid value is passed both as the email and as the external user ID.
            final String eid = options.getString("eid");
            OneSignal.setEmail(eid);
            OneSignal.setExternalUserId(eid);
            this.initSuccess = true;
            callback.invoke(new JSONObject() {
                {
                    put("status", "success");
                    put("appid", appid);
                    put("externalUserId", eid);
                }
            });
        } catch (Exception e) {
            // Any exception from reading the options or from the SDK calls is reported as status
            // "error" with its message, and initSuccess keeps its previous value.
            callback.invoke(new JSONObject() {
                {
                    put("status", "error");
                    put("msg", e.getMessage());
                }
            });
        }
    }

    @UniJSMethod(uiThread = true)
    public void addListenerNoticeClick(final UniJSCallback callback) {
        if (!this.initSuccess) {
            callback.invoke(new JSONObject() {
                {
                    put("status", "error");
                    put("msg", "OneSignal未初始化完成");
                }
            });
        } else {
            // Each opened notification is forwarded to the JS callback given in this call, as the
            // result's JSON text.
            OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
                @Override
                public void notificationOpened(OSNotificationOpenedResult result) {
                    OneSignalModule.onNotificationOpened(callback, result);
                }
            });
        }
    }

    static void onNotificationOpened(UniJSCallback callback, OSNotificationOpenedResult result) {
        Log.d("result", result.toJSONObject().toString());
        callback.invoke(result.toJSONObject().toString());
    }

    @UniJSMethod(uiThread = true)
    public void getUserId(UniJSCallback callback) {
        callback.invoke(OneSignal.getDeviceState().getUserId());
    }
}
