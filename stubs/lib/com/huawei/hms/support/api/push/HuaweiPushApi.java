// Stands in for Huawei HMS 2.x's HuaweiPushApi (push service, not served): getToken on a
// connected client makes this device's token (random, kept in SharedPreferences "hms_push_stub")
// and sends it to the app's own package as the REGISTRATION broadcast (see PushReceiver).
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HuaweiPushApi {
    public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
        if (!client.isConnected() || !client.hasApi(HuaweiPush.PUSH_API)) {
            return new PendingResult<>(new TokenResult(-1, "client not connected to push"));
        }
        Context context = client.getContext();
        SharedPreferences prefs = context.getSharedPreferences("hms_push_stub", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, token.getBytes(StandardCharsets.UTF_8));
        context.sendBroadcast(intent);
        return new PendingResult<>(new TokenResult(0, "success"));
    }
}
