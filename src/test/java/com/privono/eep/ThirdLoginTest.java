/*
 * Checks WeChat and QQ sign-in from the JS side. checkInstallThirdApp with "1" or "2" reports
 * through isInstallWx or isInstallQQ whether com.tencent.mm or com.tencent.mobileqq is installed.
 * Before install, sign-in with "1" starts nothing and "2" answers code 1001. After install, WeChat
 * sign-in starts an intent at com.tencent.mm, and its reply reaches JS through WXEntryActivity as
 * the auth code or an empty code. QQ sign-in starts a login activity for result, which answers
 * code 0 with token, open id, type and app id, or code 1002 on cancel.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.privono.eep.wxapi.WXEntryActivity;

import console.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    @Test
    public void wechatAndQqSignInAnswersReachJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bridge js = new Bridge(null);
        MainActivity main = js.start(null);
        js.call("UtilsModule.checkInstallThirdApp [\"1\"]");
        js.call("UtilsModule.checkInstallThirdApp [\"2\"]");
        // The answers are already queued when the calls return, so they are read with a 0 ms wait.
        assertEquals("{\"isInstall\":false}", js.awaitEvent("isInstallWx", 0));
        assertEquals("{\"isInstall\":false}", js.awaitEvent("isInstallQQ", 0));
        js.call("UtilsModule.doThirdLogin [\"1\"]");
        // With WeChat missing, the sign-in call starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        js.call("UtilsModule.doThirdLogin [\"2\"]");
        assertEquals(1001, new JSONObject(js.awaitEvent("loginResult", 100)).getInt("code"));

        for (String p : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        js.call("UtilsModule.checkInstallThirdApp [\"1\"]");
        js.call("UtilsModule.checkInstallThirdApp [\"2\"]");
        assertEquals("{\"isInstall\":true}", js.awaitEvent("isInstallWx", 0));
        assertEquals("{\"isInstall\":true}", js.awaitEvent("isInstallQQ", 0));

        // Error code 0 forwards the token as the code, and -2 gives an empty code.
        for (int code : new int[]{0, -2}) {
            js.call("UtilsModule.doThirdLogin [\"1\"]");
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getPackage());
            // The outgoing request carries command type 1, the same type as the reply built below.
            assertEquals(1, sent.getIntExtra("_wxapi_command_type", 0));
            Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 1)
                    .putExtra("_wxapi_baseresp_errcode", code).putExtra("_wxapi_sendauth_resp_token", "c0de")).setup();
            assertEquals(code == 0 ? "{\"code\":\"c0de\"}" : "{\"code\":\"\"}", js.awaitEvent("wxLoginResult", 100));
        }

        js.call("UtilsModule.doThirdLogin [\"2\"]");
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq.opensdk.LOGIN", login.getAction());
        // The result carries error code 0 and a JSON response holding access_token and openid.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("key_error_code", 0)
                .putExtra("key_response", "{\"access_token\":\"tok\",\"openid\":\"oid\"}"));
        JSONObject done = new JSONObject(js.awaitEvent("loginResult", 100));
        assertEquals(0, done.getInt("code"));
        JSONObject result = new JSONObject(done.getString("result"));
        // The four fields are joined into one string to compare them at once; the module reports
        // type 2 and app id 1000000001.
        assertEquals("tok oid 2 1000000001", result.getString("token") + " " + result.getString("openId") + " "
                + result.getString("thirdPartyType") + " " + result.getString("appId"));
        js.call("UtilsModule.doThirdLogin [\"2\"]");
        // A cancelled result with no data answers code 1002.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1002, new JSONObject(js.awaitEvent("loginResult", 100)).getInt("code"));
    }
}
