// Stands in for Huawei HMS 2.x's PushReceiver (push service, not served): a BroadcastReceiver that
// turns the HMS 2.x broadcasts into the callbacks a subclass overrides. Broadcasts (all extras are
// also passed on as the callbacks' Bundle):
//   "com.huawei.android.push.intent.REGISTRATION"  extra "device_token" (byte[] UTF-8) -> onToken
//   "com.huawei.android.push.intent.RECEIVE"       extra "msg_data" (byte[])           -> onPushMsg
//   "com.huawei.android.push.intent.CLICK"                                             -> onEvent(NOTIFICATION_OPENED)
//   "com.huawei.intent.action.PUSH_STATE"          extra "push_state" (boolean)        -> onPushState
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_REGISTRATION.equals(action)) {
            byte[] token = extras.getByteArray(EXTRA_DEVICE_TOKEN);
            if (token != null) {
                onToken(context, new String(token, StandardCharsets.UTF_8), extras);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            byte[] msg = extras.getByteArray("msg_data");
            if (msg != null) {
                onPushMsg(context, msg, extras);
            }
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, extras.getBoolean("push_state"));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
