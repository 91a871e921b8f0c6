// Stands in for WeChat OpenSDK's IWXAPIEventHandler (the WeChat app can't be had here): told the
// requests and responses that IWXAPI.handleIntent reads from WeChat's intents.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
