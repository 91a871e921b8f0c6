// Stands in for QQ Connect's Tencent (the QQ app, its sign-in and sharing can't be had here). QQ
// counts as installed iff package com.tencent.mobileqq is installed; without it, login and shares
// tell the listener onError at once. Requests are handed to QQ by startActivityForResult with
// Intent(action, package com.tencent.mobileqq): login action "com.tencent.mobileqq.opensdk.LOGIN",
// request 11101, extras client_id (app id), scope, pkg_name; shares actions
// "com.tencent.mobileqq.opensdk.SHARE_TO_QQ" (10103) / "...SHARE_TO_QZONE" (10104), extras the
// share Bundle plus client_id and pkg_name. QQ's answer intent, read by onActivityResultData:
// RESULT_CANCELED = onCancel; RESULT_OK with key_error_code (int, 0 = done; missing = -6),
// key_error_msg, key_error_detail, key_response (JSON text, told to onComplete as a JSONObject,
// e.g. {"access_token","openid"} for a login).
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.mobileqq.opensdk.LOGIN";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.opensdk.SHARE_TO_QQ";
    public static final String ACTION_SHARE_TO_QZONE = "com.tencent.mobileqq.opensdk.SHARE_TO_QZONE";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    /** Error code of a request made while QQ is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -4;
    /** Error code of an answer whose response is not JSON, or that has no error code. */
    public static final int ERROR_UNKNOWN = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle extras = new Bundle();
        extras.putString("scope", scope);
        return hand(activity, ACTION_LOGIN, REQUEST_LOGIN, extras, listener) ? 0 : -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        hand(activity, ACTION_SHARE_TO_QQ, REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        hand(activity, ACTION_SHARE_TO_QZONE, REQUEST_QZONE_SHARE, params, listener);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE
                && requestCode != REQUEST_QZONE_SHARE)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        int code = data.getIntExtra("key_error_code", ERROR_UNKNOWN);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        try {
            listener.onComplete(new JSONObject(response == null ? "{}" : response));
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_UNKNOWN, "response is not JSON", response));
        }
        return true;
    }

    private boolean hand(Activity activity, String action, int requestCode, Bundle extras, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            }
            return false;
        }
        Intent intent = new Intent(action).setPackage(QQ_PACKAGE)
                .putExtra("client_id", appId)
                .putExtra("pkg_name", activity.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ cannot take the request", e.toString()));
            }
            return false;
        }
    }
}
