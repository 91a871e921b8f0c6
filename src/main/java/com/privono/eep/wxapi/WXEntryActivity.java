/*
 * Receives the SDK's callback intent and passes it to the SDK handler held by the main activity,
 * then closes at once. The SDK delivers the result to onResp on this instance. Share and auth
 * responses become React bridge maps and go to the main activity as a "shareResult" or
 * "wxLoginResult" event.
 */
package com.privono.eep.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privono.eep.MainActivity;
import com.privono.eep.MainApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If there is no main activity, the intent is never handled and the activity just
        // finishes.
        final MainActivity mainActivity = ((MainApplication) getApplication()).getMainActivity();

        if (mainActivity != null) {
            // This activity is passed as the event handler, so the SDK's response arrives in
            // onResp below.
            mainActivity.wxApi.handleIntent(getIntent(), this);
        }

        // No content view is ever set; the activity exists only to take the callback, so it closes
        // right after dispatch.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only share and auth responses are reported; any other response type is ignored.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                WritableMap resultMap = Arguments.createMap();
                // The share result is 1 for ERR_OK and 2 for every other error code, user cancel
                // included.
                resultMap.putInt("result", 1);
                ((MainApplication) getApplication()).getMainActivity().sendEvent("shareResult", resultMap);
            } else {
                WritableMap resultMap = Arguments.createMap();
                resultMap.putInt("result", 2);
                ((MainApplication) getApplication()).getMainActivity().sendEvent("shareResult", resultMap);
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because COMMAND_SENDAUTH responses are SendAuth.Resp objects.
                String code = ((SendAuth.Resp) baseResp).code;
                WritableMap resultMap = Arguments.createMap();
                resultMap.putString("code", code);
                ((MainApplication) getApplication()).getMainActivity().sendEvent("wxLoginResult", resultMap);
            } else {
                WritableMap resultMap = Arguments.createMap();
                // On failure the same event is sent with an empty code string, so listeners tell
                // success from failure by the code alone.
                resultMap.putString("code", "");
                ((MainApplication) getApplication()).getMainActivity().sendEvent("wxLoginResult", resultMap);
            }
        }
    }
}
