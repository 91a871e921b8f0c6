/*
 * Starts card, instalment and scanner-based payments through AppHelper.callTrans and relays each
 * outcome to JavaScript through MainActivity.sendEvent. Every payment method builds the same
 * request JSON: amount in hundredths, app id, no receipt, and a fresh random order number. Each
 * also builds an IOnTransEndListener that parses the response string. When a response has
 * resultCode "0" and transData, the whole transData is sent as the event's result whether or not
 * the inner resCode means success. Other result codes only show resultMsg as a toast and send no
 * event.
 */
package com.privono.eep;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.ums.AppHelper;
import com.ums.anypay.service.IOnTransEndListener;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class UMSPayMethod {
    /**
     * Name and id constants passed to callTrans to pick the transaction. The card methods use
     * transAppName with either transAppId or transAppIdByStatges; the scan method uses the POS
     * pair.
     */
    public static final String transAppName = "银行卡收款";
    public static final String transAppId = "消费";
    public static final String transAppId_POS = "POS通";
    public static final String transAppIdByStatges = "分期消费";
    public static final String transAppName_Pos = "POS 通";

    /**
     * Filled from the ums_app_id and ums_app_key meta-data entries. Only APPID is sent with
     * requests.
     */
    private String APPID = "";
    private String APPKey = "";

    /**
     * Activity used both to launch the transaction and to emit the result events.
     */
    private MainActivity mMainActivity = null;

    public UMSPayMethod(MainActivity mainActivity){
        mMainActivity = mainActivity;

        // Read from the application's manifest meta-data each time an instance is constructed.
        APPID = MetaDataUtils.getMetaDataInApp("ums_app_id");
        APPKey = MetaDataUtils.getMetaDataInApp("ums_app_key");

    }

    /**
     * 银行卡支付
     */
    @ReactMethod
    public void bankCardPay(final Double amount){
        // Runs when the transaction finishes. The response is parsed as JSON with required
        // resultCode and resultMsg fields, so a missing field throws JSONException and ends in the
        // catch, with no event and no toast.
        IOnTransEndListener transEndListener = new IOnTransEndListener() {
            @Override
            public void onEnd(String response) {
                super.onEnd(response);

                try{
                    JSONObject responseJSONObject = new JSONObject(response);
                    String resultCode  = responseJSONObject.getString("resultCode");
                    String resultMsg  = responseJSONObject.getString("resultMsg");
                    // Writes the full response to the log file under the 银行卡 tag. The scan method
                    // writes no such log.
                    LogUtils.file("银行卡", responseJSONObject.toString());
                    // Outer code "0" means the transaction ran. The result of the payment itself
                    // is in transData.resCode.
                    if ("0".equals(resultCode)) {
                        JSONObject  resultJSONObject  = responseJSONObject.getJSONObject("transData");
                        if(resultJSONObject != null) {
                            String resDesc  = resultJSONObject.getString("resDesc");
                            String resCode  = resultJSONObject.getString("resCode");

                            WritableMap params = Arguments.createMap();
                            params.putString("result", resultJSONObject.toString());

                            // Both branches send the same bankPayResult event with the whole
                            // transData string, so JavaScript must check resCode ("00" for
                            // success) itself.
                            if("00".equals(resCode)){   //交易成功
                                mMainActivity.sendEvent("bankPayResult", params);

                                ToastUtils.showShort(resDesc);
                            }else{                      //交易失败
                                mMainActivity.sendEvent("bankPayResult", params);

                                ToastUtils.showShort(resDesc);
                            }
                        }
                    } else {
                        // Outer failure: the user sees resultMsg, but no bankPayResult event is
                        // sent, so JavaScript gets no callback.
                        ToastUtils.showShort(resultMsg);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        };

        JSONObject data = new JSONObject();
        try {
            // The amount becomes a whole number of hundredths. Rounding absorbs binary error:
            // 19.99 * 100 is 1998.9999999999998, and Math.round gives 1999 where a cast would give
            // 1998.
            data.put("amt", Math.round(amount * 100));
            data.put("appId", APPID);
            data.put("isNeedPrintReceipt", false); // 不使用小票打印，true表示需要使用
            // A new random UUID is made per call, so a retry creates a new order number rather
            // than reusing the previous one.
            data.put("extOrderNo", UUID.randomUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Hands off to the transaction; the result arrives later through transEndListener.
        AppHelper.callTrans(mMainActivity, transAppName, transAppId, data, transEndListener);
    }

    /**
     * 银行卡分期支付
     */
    @ReactMethod
    public void bankCardPayByStages(final Double amount){

        // Same handling as bankCardPay, but it logs under 银行卡分期 and emits bankPayByStagesResult.
        IOnTransEndListener transEndListener = new IOnTransEndListener() {
            @Override
            public void onEnd(String response) {
                super.onEnd(response);

                try{
                    JSONObject responseJSONObject = new JSONObject(response);
                    String resultCode  = responseJSONObject.getString("resultCode");
                    String resultMsg  = responseJSONObject.getString("resultMsg");
                    LogUtils.file("银行卡分期", responseJSONObject.toString());
                    if ("0".equals(resultCode)) {
                        JSONObject  resultJSONObject  = responseJSONObject.getJSONObject("transData");
                        if(resultJSONObject != null) {
                            String resDesc  = resultJSONObject.getString("resDesc");
                            String resCode  = resultJSONObject.getString("resCode");

                            WritableMap params = Arguments.createMap();
                            params.putString("result", resultJSONObject.toString());

                            if("00".equals(resCode)){   //交易成功
                                mMainActivity.sendEvent("bankPayByStagesResult", params);

                                ToastUtils.showShort(resDesc);
                            }else{                      //交易失败
                                mMainActivity.sendEvent("bankPayByStagesResult", params);

                                ToastUtils.showShort(resDesc);
                            }
                        }
                    } else {
                        ToastUtils.showShort(resultMsg);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        };
        JSONObject data = new JSONObject();
        try {
            data.put("amt", Math.round(amount * 100));
            data.put("appId", APPID);
            data.put("isNeedPrintReceipt", false); // 不使用小票打印，true表示需要使用
            data.put("extOrderNo", UUID.randomUUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same request as bankCardPay; only the transaction id transAppIdByStatges selects
        // instalments.
        AppHelper.callTrans(mMainActivity, transAppName, transAppIdByStatges, data, transEndListener);
    }

    /**
     * 扫码枪扫码支付
     */
    @ReactMethod
    public void scanQrcode(Double amount){

        // Same parsing as the card methods, without the log file write, and it emits
        // scanQrcodePayResult.
        IOnTransEndListener transEndListener = new IOnTransEndListener() {
            @Override
            public void onEnd(String response) {
                super.onEnd(response);

                try{
                    JSONObject responseJSONObject = new JSONObject(response);
                    String resultCode  = responseJSONObject.getString("resultCode");
                    String resultMsg  = responseJSONObject.getString("resultMsg");
                    if ("0".equals(resultCode)) {
                        JSONObject  resultJSONObject  = responseJSONObject.getJSONObject("transData");
                        if(resultJSONObject != null) {
                            String resDesc  = resultJSONObject.getString("resDesc");
                            String resCode  = resultJSONObject.getString("resCode");

                            WritableMap params = Arguments.createMap();
                            params.putString("result", resultJSONObject.toString());

                            if("00".equals(resCode)){   //交易成功
                                mMainActivity.sendEvent("scanQrcodePayResult", params);

                                ToastUtils.showShort(resDesc);
                            }else{                      //交易失败
                                mMainActivity.sendEvent("scanQrcodePayResult", params);

                                ToastUtils.showShort(resDesc);
                            }
                        }
                    } else {
                        ToastUtils.showShort(resultMsg);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        };
        JSONObject data = new JSONObject();
        try {
            data.put("amt", Math.round(amount * 100));
            data.put("appId", APPID);
            data.put("isNeedPrintReceipt", false); // 不使用小票打印，true表示需要使用
            data.put("extOrderNo", UUID.randomUUID());

            // The only field beyond the card requests; it asks the transaction to use the scanner.
            data.put("tradeType", "useScan");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the POS name and id pair instead of the card transaction pair.
        AppHelper.callTrans(mMainActivity, transAppName_Pos, transAppId_POS, data, transEndListener);
    }

}
