/*
 * Receives Tencent QQ SDK callbacks and forwards them to JavaScript through
 * MainActivity.sendEvent. Each callback emits both a shareResult and a loginResult event, so one
 * listener serves either flow. Completion yields share 3 and login 0, error yields 4 and 1001, and
 * cancel yields 1002 and 4.
 */
package com.privono.eep;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class MyIuiListener implements IUiListener {
    private MainActivity mainActivity;

    public MyIuiListener(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void onComplete(Object response) {
        shareResult(3);
        loginResult(0, response);
    }

    @Override
    public void onError(UiError uiError) {
        shareResult(4);
        loginResult(1001, null);
    }

    @Override
    public void onCancel() {
        loginResult(1002, null);
        shareResult(4);
    }

    private void shareResult(int result) {
        WritableMap params = Arguments.createMap();
        params.putInt("result", result);
        this.mainActivity.sendEvent("shareResult", params);
    }

    /**
     * A non-null response is cast to JSONObject, and its access_token and openid are copied along
     * with the QQ app id. If a key is missing, the code becomes 1001 and the partial result is
     * still sent. A null response yields only a fixed msg entry. The JSON is sent as a string
     * under result.
     */
    private void loginResult(int code, Object response) {
        JSONObject result = new JSONObject();
        if (response != null) {
            JSONObject responseNew = (JSONObject) response;
            try {
                result.put("appId", MainApplication.QQ_APP_ID);
                result.put("token", responseNew.getString("access_token"));
                result.put("openId", responseNew.getString("openid"));
                result.put("thirdPartyType", "2");
            } catch (JSONException e) {
                e.printStackTrace();
                code = 1001;
            }
        } else {
            try {
                result.put("msg", "登录异常");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        WritableMap params = Arguments.createMap();
        params.putInt("code", code);
        params.putString("result", result.toString());
        this.mainActivity.sendEvent("loginResult", params);
    }
}
