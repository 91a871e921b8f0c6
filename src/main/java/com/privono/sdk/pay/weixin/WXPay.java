/*
 * Keeps one WeChat API handle per app id in a static instance. init replaces the instance,
 * getInstance returns it (null before the first init), and WeChat's answer is passed to onResp of
 * whichever instance is current. doPay stores the callback, then either fails at once through
 * finish or sends the request. The first of finish or onResp clears the stored callback, so each
 * payment reports at most once. An init between doPay and onResp makes a new instance without a
 * callback, and the answer is then dropped.
 */
package com.privono.sdk.pay.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat payment: builds a PayReq from the order JSON (WeChat's own field names: appid, partnerid,
 * prepayid, package, noncestr, timestamp, sign) and sends it to WeChat. WeChat answers through
 * com.privono.eep.wxapi.WXPayEntryActivity, which hands the errCode to onResp.
 */
public class WXPay {

    public static final int NO_OR_LOW_WX = 1;
    public static final int ERROR_PAY_PARAM = 2;
    public static final int ERROR_PAY = 3;

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }

    private static WXPay mWXPay;
    private final IWXAPI mWXApi;
    private final String mAppId;
    private WXPayResultCallBack mCallback;

    private WXPay(Context context, String appId) {
        mAppId = appId;
        // The application context keeps the static instance from holding an activity.
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        mWXApi.registerApp(appId);
    }

    /** Called before every payment, so each payment may use another app id. */
    public static void init(Context context, String appId) {
        mWXPay = new WXPay(context, appId);
    }

    public static WXPay getInstance() {
        return mWXPay;
    }

    public IWXAPI getWXApi() {
        return mWXApi;
    }

    public void doPay(String payParams, WXPayResultCallBack callback) {
        // Stored before any check, so the early failures below also reach this callback through
        // finish.
        mCallback = callback;
        if (!mWXApi.isWXAppInstalled()) {
            finish(NO_OR_LOW_WX);
            return;
        }
        PayReq req = new PayReq();
        try {
            JSONObject param = new JSONObject(payParams);
            // appid falls back to the id given to init. The other six fields are required: a
            // missing one, or text that is not JSON, throws JSONException and is reported as
            // ERROR_PAY_PARAM.
            req.appId = param.optString("appid", mAppId);
            req.partnerId = param.getString("partnerid");
            req.prepayId = param.getString("prepayid");
            req.packageValue = param.getString("package");
            req.nonceStr = param.getString("noncestr");
            req.timeStamp = param.getString("timestamp");
            req.sign = param.getString("sign");
        } catch (JSONException e) {
            finish(ERROR_PAY_PARAM);
            return;
        }
        // false means WeChat did not take the request. true only means it was handed over, and the
        // outcome arrives later in onResp.
        if (!mWXApi.sendReq(req)) {
            finish(ERROR_PAY);
        }
    }

    /** WeChat's answer: errCode 0 paid, -2 cancelled, anything else failed. */
    public void onResp(int errCode) {
        if (mCallback == null) {
            return;
        }
        // Cleared before the call, so a repeated answer, or a callback that starts another
        // payment, never sees the old callback.
        WXPayResultCallBack callback = mCallback;
        mCallback = null;
        if (errCode == 0) {
            callback.onSuccess();
        } else if (errCode == -2) {
            callback.onCancel();
        } else {
            callback.onError(ERROR_PAY);
        }
    }

    private void finish(int errorCode) {
        WXPayResultCallBack callback = mCallback;
        mCallback = null;
        if (callback != null) {
            callback.onError(errorCode);
        }
    }
}
