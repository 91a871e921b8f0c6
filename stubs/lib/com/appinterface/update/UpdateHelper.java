// Stands in for the UMS app store's UpdateHelper (terminal app-store updater, not here): the store
// has no newer version, so checks (and downloads) answer onCheckUpdateResult(0, null) on the main
// thread.
package com.appinterface.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UpdateHelper {
    public static final int NO_NEW_VERSION = 0;

    public static void checkUpdate(Context context, String packageName, final UpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCheckUpdateResult(NO_NEW_VERSION, null);
            }
        });
    }

    public static void download(Activity activity, String appKey, String packageName, boolean install,
                                boolean silent, UpdateListener listener) {
        checkUpdate(activity, packageName, listener);
    }
}
