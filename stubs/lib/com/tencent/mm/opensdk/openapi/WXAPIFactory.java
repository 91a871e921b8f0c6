// Stands in for WeChat OpenSDK's WXAPIFactory (the WeChat app can't be had here): makes the
// intent-based IWXAPI of WXApiImpl.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
