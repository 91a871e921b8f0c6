/*
 * Drives gesture-lock setup, reset, the forgotten-pattern exit and clearing through the JS bridge
 * in one test. Each screen is opened by a UtilsModule call, and the started intent is then built
 * into a real activity. The stored pattern lives in the "fseep" preferences under "glock", so each
 * stage depends on what the one before left there. Setup stores 0125, reset replaces it with 3678
 * only after 0125 is drawn, and the clean call empties it, so the stages must run in this order.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import console.Bridge;
import console.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureSettingTest {
    /**
     * Bridge calls start an activity rather than return one, so open fires the call, takes the
     * next intent started from js.activity, and runs it through setup() to a resumed activity. The
     * call must have started an intent, or buildActivity gets null.
     */
    private <T extends Activity> T open(Bridge js, String call, Class<T> c) throws Exception {
        js.call(call);
        return Robolectric.buildActivity(c, Shadows.shadowOf(js.activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void setResetForgetAndClean() throws Exception {
        Bridge js = new Bridge(null);
        SharedPreferences prefs = js.start(null).getSharedPreferences("fseep", 0);
        Activity s = open(js, "UtilsModule.openSettingGestureLock [\"mine\"]", SettingGestureLockActivity.class);
        View v = s.findViewById(R.id.glv);
        // A three-point drawing is rejected with a toast and leaves the screen on its first step,
        // so four points is the shortest accepted pattern.
        Device.draw(v, "012");
        assertEquals("请设置至少三条连接线", ShadowToast.getTextOfLatestToast());
        Device.draw(v, "0125");
        assertEquals("请再次绘制手势密码", ((TextView) s.findViewById(R.id.setting_glock_tip_text)).getText().toString());
        // A confirmation that differs from the first drawing ("0124" against "0125") is rejected
        // with a toast, and the next matching drawing still completes the setup.
        Device.draw(v, "0124");
        assertEquals("与上一次手势录入不一致", ShadowToast.getTextOfLatestToast());
        Device.draw(v, "0125");
        // routerType echoes the argument given to openSettingGestureLock.
        JSONObject result = new JSONObject(js.awaitEvent("onReceiveSettingGlockResult", 200));
        assertEquals("1", result.getString("settingGlockResult"));
        assertEquals("mine", result.getString("routerType"));
        assertEquals("0125", prefs.getString("glock", null));
        assertTrue(s.isFinishing());

        Activity r = open(js, "UtilsModule.openResettingGestureLock", ResettingGestureLockActivity.class);
        v = r.findViewById(R.id.glv);
        // Reset first asks for the stored pattern, and a wrong one only gives a toast. After the
        // right one ("0125"), the new pattern must be drawn twice, so the screen is still open
        // after the first 3678.
        Device.draw(v, "3678");
        assertEquals("手势错误", ShadowToast.getTextOfLatestToast());
        Device.draw(v, "0125");
        Device.draw(v, "3678");
        assertFalse(r.isFinishing());
        Device.draw(v, "3678");
        assertEquals("3678", prefs.getString("glock", null));
        assertTrue(r.isFinishing());

        r = open(js, "UtilsModule.openResettingGestureLock", ResettingGestureLockActivity.class);
        // Tapping the sub-text reports a forgotten pattern as an empty JSON object and closes the
        // screen.
        r.findViewById(R.id.resetting_glock_sub_text).performClick();
        assertEquals("{}", js.awaitEvent("onReceiveGlockForgotten", 200));
        assertTrue(r.isFinishing());

        js.call("UtilsModule.cleanGestureLock");
        // Cleaning stores an empty string rather than removing the key, so the null default is not
        // what comes back.
        assertEquals("", prefs.getString("glock", null));
    }
}
