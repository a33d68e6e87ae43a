/*
 * Hooks into application start-up and only logs that onCreate ran, doing no other setup.
 */
package com.nornefen.onesignal;

import android.app.Application;
import android.util.Log;

import io.dcloud.weex.AppHookProxy;

public class OneSignalModuleAppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application application) {
        Log.d("初始化", "on created");
    }
}
