/*
 * Turns two broadcasts into events on MainActivity. PUSH_MSG_ACTION forwards the "message" extra
 * as "pushMessageArgs" in NotificationeEvent after 2000 ms, and ACTION_SCREEN_ON sends
 * screenOnEvent with result "SCREEN_ON".
 */
package com.privono.eep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class FsPushMessageReceiver extends BroadcastReceiver {
    private Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // Looked up once per broadcast, before the delay, so the delayed event goes to the
        // MainActivity present on arrival; any other action is ignored.
        final MainActivity mainActivity = ((MainApplication) this.context.getApplicationContext()).getMainActivity();
        String action = intent.getAction();
        final WritableMap params = Arguments.createMap();
        if (MainActivity.PUSH_MSG_ACTION.equals(action)) {
            final String message = intent.getStringExtra("message");
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    // 延迟2秒后发送推送事件
                    params.putString("pushMessageArgs", message);
                    mainActivity.sendEvent("NotificationeEvent", params);
                }
            }, 2000);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            params.putString("result","SCREEN_ON");
            mainActivity.sendEvent("screenOnEvent", params);
        }
    }
}
