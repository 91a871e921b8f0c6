// Stands in for Alipay's PayTask (Alipay payment is a billing service that can't be had here): every
// payment answers unpaid, resultStatus "6001" (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        return Collections.singletonMap("resultStatus", "6001");
    }
}
