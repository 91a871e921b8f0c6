/*
 * Takes the binder handed over when the service connects, pulls the IMService out of it and gives
 * that service the IMClient passed in at construction. getService returns null until
 * onServiceConnected has run.
 */
package com.privono.im.imcore;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class IMServiceConnection implements ServiceConnection {

    private static String LogTag = "FS=====IMServiceConnection=====";
    private IMService imService = null;
    private IMClient imClient = null;

    public IMServiceConnection(IMClient imClient) {
        this.imClient = imClient;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d(LogTag, "onServiceConnected");
        // The cast throws ClassCastException unless the binder is an IMService.ServiceBinder, as
        // it would be for a binder from another process.
        IMService.ServiceBinder serviceBinder = (IMService.ServiceBinder) binder;
        imService = serviceBinder.getService();
        imService.setIMClient(this.imClient);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(LogTag, "onServiceDisconnected");
    }

    public IMService getService() {
        Log.d(LogTag, "getService" + imService);
        return imService;
    }

}
