// Stands in for WeChat OpenSDK's PayResp (WeChat Pay, a billing service, can't be had here):
// WeChat's pay answer; without an error code in the answer it reads as unpaid (ERR_COMM).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
