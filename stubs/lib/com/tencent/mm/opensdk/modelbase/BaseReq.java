// Stands in for WeChat OpenSDK's BaseReq (the WeChat app can't be had here): a request to WeChat,
// written into the extras of the intent that hands it to the WeChat app (keys: see
// openapi/WXApiImpl).
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle b) {
        b.putInt("_wxapi_command_type", getType());
        b.putString("_wxapi_basereq_transaction", transaction);
    }
}
