/*
 * Drives the payment bridge calls from the JS side and checks the result event each one answers.
 * Alipay answers "取消", and WeChat pay answers "未安装" until a com.tencent.mm package is installed.
 * Once it is installed, an order with only a prepay id answers "失败". A full order starts an intent
 * at that package carrying the app id and prepay id. The reply is fed back by starting
 * WXPayEntryActivity with a chosen error code, which JS receives as "成功" for 0, "取消" for -2 and
 * "失败" for -1.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.privono.eep.wxapi.WXPayEntryActivity;

import console.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * ORDER is a JSON array whose single element is the order as a quoted JSON string, with no
     * closing bracket, so each call appends either "]" alone or a further ", \"wx9\"]" app id
     * argument.
     */
    private static final String ORDER = "[\"{\\\"partnerid\\\":\\\"p1\\\",\\\"prepayid\\\":\\\"wx42\\\",\\\"package\\\":\\\"Sign=WXPay\\\","
            + "\\\"noncestr\\\":\\\"n\\\",\\\"timestamp\\\":\\\"1700000000\\\",\\\"sign\\\":\\\"s\\\"}\"";

    @Test
    public void alipayAndWechatPayAnswerUnpaidUnlessWechatPays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bridge js = new Bridge(null);
        js.start(null);
        js.call("PayModule.doAlipay [\"app_id=1&total_amount=0.01\"]");
        assertEquals("{\"result\":\"取消\"}", js.awaitEvent("AlipayResult", 3000));
        // Before any com.tencent.mm package exists, the WeChat path answers the not-installed text
        // instead of starting an activity.
        js.call("PayModule.doWXpayWithoutAppId " + ORDER + "]");
        assertEquals("{\"result\":\"未安装\"}", js.awaitEvent("WXpayResult", 500));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // This order carries a prepay id and nothing else, and the call answers the failure text.
        js.call("PayModule.doWXpay [\"{\\\"prepayid\\\":\\\"wx42\\\"}\", \"wx9\"]");
        assertEquals("{\"result\":\"失败\"}", js.awaitEvent("WXpayResult", 500));
        for (int answer : new int[]{-1, -2, 0}) {
            js.call("PayModule.doWXpay " + ORDER + ", \"wx9\"]");
            Intent sent = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", sent.getPackage());
            assertEquals("wx9", sent.getStringExtra("_wxapi_payreq_appid"));
            assertEquals("wx42", sent.getStringExtra("_wxapi_payreq_prepayid"));
            // The reply carries command type 5 and the error code under test; setup() runs
            // WXPayEntryActivity through its start, and that is when the code reaches JS.
            Intent back = new Intent().putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", answer);
            Robolectric.buildActivity(WXPayEntryActivity.class, back).setup();
            assertEquals(answer == 0 ? "{\"result\":\"成功\"}" : answer == -2 ? "{\"result\":\"取消\"}" : "{\"result\":\"失败\"}",
                    js.awaitEvent("WXpayResult", 500));
        }
    }
}
