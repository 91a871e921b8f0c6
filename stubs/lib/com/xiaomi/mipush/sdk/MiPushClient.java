// Stands in for Xiaomi MiPush's MiPushClient (push service, not served): registerPush makes this
// app's reg id (random, kept in SharedPreferences "mipush_stub" per app id) and delivers the
// "register" command result to the app's own package as a broadcast (see PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    /** Result code of a register command without an app id or app key. */
    public static final long ERROR_INVALID_APP = 1;

    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            intent = new Intent(PushMessageReceiver.ACTION_ERROR);
            intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                    new MiPushCommandMessage(COMMAND_REGISTER, Collections.<String>emptyList(), ERROR_INVALID_APP));
        } else {
            SharedPreferences prefs = context.getSharedPreferences("mipush_stub", Context.MODE_PRIVATE);
            String regId = prefs.getString("regid_" + appId, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("regid_" + appId, regId).commit();
            }
            intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
            intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                    new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0));
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
