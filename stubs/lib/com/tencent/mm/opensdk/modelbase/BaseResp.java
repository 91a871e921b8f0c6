// Stands in for WeChat OpenSDK's BaseResp (the WeChat app can't be had here): WeChat's answer, read
// from the extras of the intent the WeChat app sends back (keys: see openapi/WXApiImpl). A missing
// error code reads as ERR_COMM.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
    }

    public int errCode;

    public abstract int getType();

    public void fromBundle(Bundle b) {
        errCode = b.getInt("_wxapi_baseresp_errcode", ErrCode.ERR_COMM);
    }
}
