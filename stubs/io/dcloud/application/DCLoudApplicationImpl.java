// Stand-in for the host app framework's application holder: the host hands it the application at start.
package io.dcloud.application;

import android.content.Context;

public class DCLoudApplicationImpl {
    private static final DCLoudApplicationImpl INSTANCE = new DCLoudApplicationImpl();
    private Context context;

    public static DCLoudApplicationImpl self() {
        return INSTANCE;
    }

    public void onCreate(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
