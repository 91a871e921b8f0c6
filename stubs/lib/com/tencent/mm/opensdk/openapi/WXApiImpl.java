// Stands in for WeChat OpenSDK's IWXAPI implementation (the WeChat app, its sign-in, sharing and
// pay can't be had here). WeChat counts as installed iff package com.tencent.mm is installed.
// sendReq hands the request to it: startActivity(Intent action "com.tencent.mm.opensdk.SEND",
// package com.tencent.mm, NEW_TASK) with the extras
//   _wxapi_command_type (int, ConstantsAPI.COMMAND_*), _wxapi_basereq_transaction,
//   _wxapi_appid, _wxapi_package (this app's package: WeChat answers to <package>.wxapi.WXEntryActivity,
//   pay answers to <package>.wxapi.WXPayEntryActivity),
//   SendAuth.Req: _wxapi_sendauth_req_scope, _wxapi_sendauth_req_state;
//   SendMessageToWX.Req: _wxapi_sendmessagetowx_req_scene (int), _wxobject_title, _wxobject_description,
//     _wxobject_thumbdata (byte[]), _wxobject_identifier_ (media object class: WXWebpageObject,
//     WXMiniProgramObject, WXImageObject), _wxwebpageobject_webpageUrl, _wxminiprogram_webpageurl,
//     _wxminiprogram_username, _wxminiprogram_path, _wximageobject_imageData (byte[], JPEG);
//   PayReq: _wxapi_payreq_appid, _partnerid, _prepayid, _packagevalue, _noncestr, _timestamp, _sign.
// handleIntent reads WeChat's answer intent: _wxapi_command_type (int), _wxapi_baseresp_errcode (int;
// missing = -1 ERR_COMM), SendAuth: _wxapi_sendauth_resp_token (the auth code).
// Nothing here ever answers paid: only a (test) WeChat app can.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

final class WXApiImpl implements IWXAPI {
    static final String WX_PACKAGE = "com.tencent.mm";
    static final String ACTION_SEND = "com.tencent.mm.opensdk.SEND";
    static final String KEY_COMMAND_TYPE = "_wxapi_command_type";

    private final Context context;
    private String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return isWXAppInstalled();
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !isWXAppInstalled()) {
            return false;
        }
        Bundle b = new Bundle();
        req.toBundle(b);
        Intent intent = new Intent(ACTION_SEND).setPackage(WX_PACKAGE).putExtras(b)
                .putExtra("_wxapi_appid", appId)
                .putExtra("_wxapi_package", context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(KEY_COMMAND_TYPE)) {
            return false;
        }
        Bundle b = intent.getExtras();
        BaseResp resp;
        switch (b.getInt(KEY_COMMAND_TYPE)) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp();
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp();
                break;
            default:
                return false;
        }
        resp.fromBundle(b);
        handler.onResp(resp);
        return true;
    }
}
