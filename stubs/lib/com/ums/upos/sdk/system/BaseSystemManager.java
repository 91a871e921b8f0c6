// Stands in for Chinaums UPOS SDK's BaseSystemManager (POS terminal services, not here): the
// stand-in device service (scanner reading from a file, see ScannerManager) is always there, so
// login answers 0 the first time and 2 (already logged in) after, on the main thread.
package com.ums.upos.sdk.system;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ums.upos.sdk.exception.SdkException;

public class BaseSystemManager {
    private static final BaseSystemManager INSTANCE = new BaseSystemManager();
    private boolean loggedIn;

    public static BaseSystemManager getInstance() {
        return INSTANCE;
    }

    public void deviceServiceLogin(Context context, Bundle bundle, String password,
                                   final OnServiceStatusListener listener) throws SdkException {
        final int status = loggedIn ? 2 : 0;
        loggedIn = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStatus(status);
            }
        });
    }
}
