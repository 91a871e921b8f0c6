/*
 * Runs a WeBank cloud OCR scan of an ID card side or a bank card and posts the recognized fields
 * to JavaScript as an OcrScanResultEvent, through the MainActivity held by MainApplication.
 * ocrScanHandle stores the request parameters in fields and initializes the SDK with them; only
 * after the SDK login succeeds does it start the scan activity. The scan listener reads results
 * back from the SDK singleton. Login failures are only logged, so no event reaches JavaScript in
 * that case. imagePathtoBase64 turns the scanned card images into Base64 strings for the event.
 */
package com.privono.eep;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.blankj.utilcode.util.LogUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.webank.mbank.ocr.WbCloudOcrSDK;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrScanUtils extends Activity {
    private String WBOCRSDKType;
    private String appId;
    private String nonceStr;
    private String orderNo;
    private String sign;
    /**
     * Read when the SDK login succeeds rather than when ocrScanHandle runs, so a second call on
     * the same instance before login completes replaces it.
     */
    private WbCloudOcrSDK.WBOCRTYPEMODE type;
    private String userId;

    /**
     * Fields are read in order; a missing key stops reading and ends the call without a scan.
     */
    public void ocrScanHandle(JSONObject params, final Context context) {
        try {
            this.nonceStr = params.getString("nonceStr");
            this.orderNo = params.getString("orderNo");
            this.appId = params.getString("wbappid");
            this.userId = params.getString("userId");
            this.sign = params.getString("sign");
            this.WBOCRSDKType = params.getString("WBOCRSDKType");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Maps the three accepted request strings to SDK modes. Matching is exact and
        // case-sensitive; any other string leaves type at its previous value, or null on a fresh
        // instance.
        if (this.WBOCRSDKType.equals("WBOCRSDKTypeIDCardFrontSide")) {
            this.type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide;
        } else if (this.WBOCRSDKType.equals("WBOCRSDKTypeIDCardBackSide")) {
            this.type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide;
        } else if (this.WBOCRSDKType.equals("WBOCRSDKTypeBankCard")) {
            this.type = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide;
        }
        Bundle extras = new Bundle();
        // InputData takes, in positional order, the order number, app id, a fixed version, nonce,
        // user id and signature, plus fixed ip and location strings. The remaining extras set
        // fixed UI text, color, scan_time and ocr_flag values for the SDK.
        extras.putSerializable("inputData", new WbCloudOcrSDK.InputData(this.orderNo, this.appId, "1.0.0", this.nonceStr, this.userId, this.sign, "ip=0.0.0.0", "lgt=0;lat=0"));
        extras.putString("title_bar_color", "#ffffff");
        extras.putString("title_bar_content", "是颠三倒四");
        extras.putString("water_mask_text", "仅供本次业务使用");
        extras.putLong("scan_time", 20000L);
        extras.putString("ocr_flag", "1");
        // init completes through this listener, and the scan is started only from onLoginSuccess,
        // so nothing is scanned if login fails.
        WbCloudOcrSDK.getInstance().init(context, extras, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {
                WbCloudOcrSDK.getInstance().startActivityForOcr(context, new WbCloudOcrSDK.IDCardScanResultListener() {
                    @Override
                    public void onFinish(String resultCode, String type) {
                        WritableMap eventParams = Arguments.createMap();
                        // A resultCode of "0" is treated as success. The branch is chosen from the
                        // SDK's own getModeType rather than this.type, and a mode matching none of
                        // the three sends no event.
                        if ("0".equals(resultCode)) {
                            EXIDCardResult mIDCardResult = WbCloudOcrSDK.getInstance().getResultReturn();
                            EXBankCardResult mBankCardResult = WbCloudOcrSDK.getInstance().getBankCardResult();
                            WbCloudOcrSDK.WBOCRTYPEMODE modeType = WbCloudOcrSDK.getInstance().getModeType();
                            if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide)) {
                                String bankcardNo = mBankCardResult.bankcardNo;
                                eventParams.putString("bankcardNo", bankcardNo);
                                eventParams.putString("WBOCRSDKType", "WBOCRSDKTypeBankCard");
                                MainApplication application = (MainApplication) context.getApplicationContext();
                                MainActivity mainActivity = application.getMainActivity();
                                mainActivity.sendEvent("OcrScanResultEvent", eventParams);
                            } else if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide)) {
                                // The front-side event carries the name, the card number and the
                                // front image as Base64. The back-side branch below carries the
                                // validity date and the back image, and the bank card branch above
                                // carries only the card number.
                                String frontName = mIDCardResult.name;
                                String frontCardNum = mIDCardResult.cardNum;
                                String frontImageFullSrc = mIDCardResult.frontFullImageSrc;
                                String frontImageBase64Str = OcrScanUtils.this.imagePathtoBase64(frontImageFullSrc);
                                eventParams.putString("name", frontName);
                                eventParams.putString("idcard", frontCardNum);
                                eventParams.putString("imgBase64Str", frontImageBase64Str);
                                eventParams.putString("WBOCRSDKType", "WBOCRSDKTypeIDCardFrontSide");
                                MainApplication application = (MainApplication) context.getApplicationContext();
                                MainActivity mainActivity = application.getMainActivity();
                                mainActivity.sendEvent("OcrScanResultEvent", eventParams);
                            } else if (modeType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)) {
                                String backValidDate = mIDCardResult.validDate;
                                String backImageFullSrc = mIDCardResult.backFullImageSrc;
                                String backImageBase64Str = OcrScanUtils.this.imagePathtoBase64(backImageFullSrc);
                                eventParams.putString("validDate", backValidDate);
                                eventParams.putString("imgBase64Str", backImageBase64Str);
                                eventParams.putString("WBOCRSDKType", "WBOCRSDKTypeIDCardBackSide");
                                MainApplication application = (MainApplication) context.getApplicationContext();
                                MainActivity mainActivity = application.getMainActivity();
                                mainActivity.sendEvent("OcrScanResultEvent", eventParams);
                            }
                        } else {
                            // On failure, the event holds only WBOCRSDKType, set to the type
                            // string the SDK passed to onFinish rather than one of the three
                            // request tags.
                            LogUtils.d("=====onLoginfail=====", type);
                            eventParams.putString("WBOCRSDKType", type);
                            MainApplication application = (MainApplication) context.getApplicationContext();
                            MainActivity mainActivity = application.getMainActivity();
                            mainActivity.sendEvent("OcrScanResultEvent", eventParams);
                        }
                    }
                }, OcrScanUtils.this.type);
            }

            @Override
            public void onLoginFailed(String errorCode, String errorMsg) {
                LogUtils.d("=====onLoginFailed------=====");
                // An errorCode of -20000 is logged separately as a parameter error; both branches
                // only log.
                if (errorCode.equals("-20000")) {
                    LogUtils.d("传入参数有误！" + errorMsg);
                } else {
                    LogUtils.d("登录OCR sdk失败！errorCode= " + errorCode + " ;errorMsg=" + errorMsg);
                }
            }
        });
    }

    /**
     * Serves both front and back image paths.
     */
    public String imagePathtoBase64(String imageSrc) {
        // Utils.getimage and Utils.getBitmapByte produce the bitmap and its bytes. The bitmap is
        // recycled only after encoding, since a recycled bitmap can no longer be used.
        Bitmap mBitmap = Utils.getimage(imageSrc);
        byte[] mBytes = Utils.getBitmapByte(mBitmap);
        // Base64.DEFAULT inserts line breaks into the output.
        String mImgBase64Str = Base64.encodeToString(mBytes, Base64.DEFAULT);
        mBitmap.recycle();
        return mImgBase64Str;
    }
}
