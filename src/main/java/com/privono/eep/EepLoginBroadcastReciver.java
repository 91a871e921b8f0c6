package com.privono.eep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

/**
 * Receives the "eepLoginQlg" broadcast of a sister app and, like MainActivity.getEepLoginToken for
 * a launch intent, stores its "token" and sends it to JS as "eepLoginQlfEvent".
 */
public class EepLoginBroadcastReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("token");
        MainActivity mainActivity = ((MainApplication) context.getApplicationContext()).getMainActivity();
        if (token != null && mainActivity != null) {
            mainActivity.setEepToken(token);
            WritableMap params = Arguments.createMap();
            params.putString("result", token);
            mainActivity.sendEvent("eepLoginQlfEvent", params);
        }
    }
}
