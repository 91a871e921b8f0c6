// Stands in for WeBank's cloud OCR SDK (camera and recognition service, not here). init checks the
// "inputData" (WbCloudOcrSDK.InputData) in the Bundle: a missing one or an empty orderNo, appId,
// version, nonce, userId or sign fails login with "-20000"; else login succeeds (no WeBank server).
// startActivityForOcr "scans" the card in <external storage>/wbocr_card.json, a JSON object with
// the result fields: name, cardNum, frontFullImageSrc (front side); validDate, backFullImageSrc
// (back side); bankcardNo (bank card). The fields of the mode asked must be there and non-empty,
// else onFinish gets "-1" (no card file, or not that side); success is onFinish("0", ...).
// Callbacks come on the main thread.
package com.webank.mbank.ocr;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * init checks the InputData and sets loggedIn, which startActivityForOcr reads before it opens the
 * card file. Each scan stores its mode and replaces both result objects, so the three getters give
 * the last scan's data, with at most the fields of its mode filled. One shared instance holds this
 * state, and the outcome is worked out at once but told to the listener by posting to the main
 * looper. The ip and gps constructor arguments are not stored.
 */
public class WbCloudOcrSDK {

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeFrontSide,
        WBOCRSDKTypeBackSide,
        WBOCRSDKTypeBankSide
    }

    public static class InputData implements Serializable {
        private static final long serialVersionUID = 1L;

        public final String orderNo;
        public final String openApiAppId;
        public final String openApiAppVersion;
        public final String openApiNonce;
        public final String openApiUserId;
        public final String openApiSign;

        public InputData(String orderNo, String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String openApiUserId, String openApiSign, String ip, String gps) {
            this.orderNo = orderNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
        }
    }

    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String errorCode, String errorMsg);
    }

    public interface IDCardScanResultListener {
        void onFinish(String resultCode, String resultMsg);
    }

    public static final String LOGIN_PARAM_ERROR = "-20000";
    public static final String SCAN_FAILED = "-1";

    private static final WbCloudOcrSDK INSTANCE = new WbCloudOcrSDK();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loggedIn;
    private WBOCRTYPEMODE modeType;
    private EXIDCardResult idCardResult;
    private EXBankCardResult bankCardResult;

    public static WbCloudOcrSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Bundle data, final OcrLoginListener listener) {
        Object input = data.getSerializable("inputData");
        InputData in = input instanceof InputData ? (InputData) input : null;
        final boolean ok = in != null && !TextUtils.isEmpty(in.orderNo) && !TextUtils.isEmpty(in.openApiAppId)
                && !TextUtils.isEmpty(in.openApiAppVersion) && !TextUtils.isEmpty(in.openApiNonce)
                && !TextUtils.isEmpty(in.openApiUserId) && !TextUtils.isEmpty(in.openApiSign);
        loggedIn = ok;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onLoginSuccess();
                } else {
                    listener.onLoginFailed(LOGIN_PARAM_ERROR, "传入参数有误");
                }
            }
        });
    }

    public void startActivityForOcr(Context context, final IDCardScanResultListener listener, WBOCRTYPEMODE mode) {
        modeType = mode;
        idCardResult = new EXIDCardResult();
        bankCardResult = new EXBankCardResult();
        final String code;
        final String msg;
        if (!loggedIn) {
            code = LOGIN_PARAM_ERROR;
            msg = "未登录";
        } else if (mode == null) {
            code = LOGIN_PARAM_ERROR;
            msg = "识别类型为空";
        } else if (readCard(mode)) {
            code = "0";
            msg = "识别成功";
        } else {
            code = SCAN_FAILED;
            msg = "未识别到" + (mode == WBOCRTYPEMODE.WBOCRSDKTypeBankSide ? "银行卡" : "身份证");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(code, msg);
            }
        });
    }

    private boolean readCard(WBOCRTYPEMODE mode) {
        File file = new File(Environment.getExternalStorageDirectory(), "wbocr_card.json");
        JSONObject card;
        try {
            card = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return false;
        }
        if (mode == WBOCRTYPEMODE.WBOCRSDKTypeBankSide) {
            bankCardResult.bankcardNo = card.optString("bankcardNo", null);
            return !TextUtils.isEmpty(bankCardResult.bankcardNo);
        }
        if (mode == WBOCRTYPEMODE.WBOCRSDKTypeFrontSide) {
            idCardResult.name = card.optString("name", null);
            idCardResult.cardNum = card.optString("cardNum", null);
            idCardResult.frontFullImageSrc = card.optString("frontFullImageSrc", null);
            return !TextUtils.isEmpty(idCardResult.name) && !TextUtils.isEmpty(idCardResult.cardNum)
                    && !TextUtils.isEmpty(idCardResult.frontFullImageSrc);
        }
        idCardResult.validDate = card.optString("validDate", null);
        idCardResult.backFullImageSrc = card.optString("backFullImageSrc", null);
        return !TextUtils.isEmpty(idCardResult.validDate) && !TextUtils.isEmpty(idCardResult.backFullImageSrc);
    }

    public WBOCRTYPEMODE getModeType() {
        return modeType;
    }

    public EXIDCardResult getResultReturn() {
        return idCardResult;
    }

    public EXBankCardResult getBankCardResult() {
        return bankCardResult;
    }
}
