// Stands in for Alipay's PayTask (Alipay payment is a billing service that can't be had here): every
// payment answers unpaid, resultStatus "6001" (cancelled) with an empty result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "no Alipay service here: not paid");
        result.put("result", "");
        return result;
    }
}
