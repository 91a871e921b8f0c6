/*
 * Starts an Alipay payment for an order string and maps the returned resultStatus to one of four
 * callback methods. doPay runs the blocking PayTask.payV2 on a new thread and posts its status to
 * the main looper, so the callback always runs on the main thread.
 */
package com.privono.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay payment: runs PayTask on a worker thread and reports its resultStatus to the callback on
 * the main thread (9000 success; 8000 and 6004 still being processed; 6001 cancelled; 6002
 * network error; any other status failed; no status at all: unparsable result).
 */
public class Alipay {

    /**
     * Codes given to onError: ERROR_RESULT when no status came back, ERROR_NETWORK for status
     * 6002, and ERROR_PAY for any other status not matched in handleResult.
     */
    public static final int ERROR_RESULT = 1;
    public static final int ERROR_PAY = 2;
    public static final int ERROR_NETWORK = 3;

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }

    private final Activity mContext;
    private final String mParams;
    private final AlipayResultCallBack mCallback;

    public Alipay(Activity context, String params, AlipayResultCallBack callback) {
        mContext = context;
        mParams = params;
        mCallback = callback;
    }

    public void doPay() {
        // The handler is built on the calling thread but bound to the main looper, so doPay may be
        // called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment screen is left, which is why it runs here and not
                // on the main thread.
                final Map<String, String> result = new PayTask(mContext).payV2(mParams, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null map and a missing resultStatus both reach handleResult as null,
                        // and both end as ERROR_RESULT.
                        handleResult(result == null ? null : result.get("resultStatus"));
                    }
                });
            }
        }).start();
    }

    private void handleResult(String status) {
        // With no callback the result is dropped.
        if (mCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(status)) {
            mCallback.onError(ERROR_RESULT);
        } else if ("9000".equals(status)) {
            mCallback.onSuccess();
        } else if ("8000".equals(status) || "6004".equals(status)) {
            mCallback.onDealing();
        } else if ("6001".equals(status)) {
            mCallback.onCancel();
        } else if ("6002".equals(status)) {
            mCallback.onError(ERROR_NETWORK);
        } else {
            mCallback.onError(ERROR_PAY);
        }
    }
}
