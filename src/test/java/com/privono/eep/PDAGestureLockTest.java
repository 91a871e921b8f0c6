/*
 * Covers the PDA gesture screens: setting or modifying a pattern, and logging in with a pattern.
 * Set and modify report the confirmed pattern through different events. Login reports each
 * drawing, then reacts to the code JS sends back through loginGestureLockResultCallBack: an error
 * message, a dialog that leads to password login, or going home.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import console.Bridge;
import console.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PDAGestureLockTest {
    /**
     * Fires the call, then builds the intent it started from js.activity into a resumed activity.
     */
    private <T extends Activity> T open(Bridge js, String call, Class<T> c) throws Exception {
        js.call(call);
        return Robolectric.buildActivity(c, Shadows.shadowOf(js.activity).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingModifyAndLogin() throws Exception {
        Bridge js = new Bridge(null);
        js.start(null);
        Activity s = open(js, "UtilsModule.openPDASettingGestureLock [{\"type\":\"set\"}]", PDASettingGestureLockActivity.class);
        View v = s.findViewById(R.id.gestureView1);
        // A three-point drawing is rejected as too short, shown in errorMsg.
        Device.draw(v, "123");
        assertEquals("密码太短，请重新输入", text(s, R.id.errorMsg));
        Device.draw(v, "1235");
        assertEquals("两次绘制需一致", text(s, R.id.tipMsg));
        // A confirmation that differs from the first drawing is rejected, and the message shows
        // the attempts left, 2 after the first mismatch.
        Device.draw(v, "1236");
        assertEquals("与首次输入不一致，请重新输入,还可尝试 2 次", text(s, R.id.errorMsg));
        Device.draw(v, "1235");
        assertEquals("{\"gestureLock\":\"1235\"}", js.awaitEvent("PDASettingGestureLockResult", 200));
        // The screen closes after a delay, so the looper is idled 900 ms before the check.
        js.idle(900);
        assertTrue(s.isFinishing());

        s = open(js, "UtilsModule.openPDASettingGestureLock [{\"type\":\"modify\"}]", PDASettingGestureLockActivity.class);
        assertEquals("修改手势密码", text(s, R.id.title));
        // With type modify, two equal drawings finish and report on the modify event rather than
        // the set event.
        Device.draw(s.findViewById(R.id.gestureView1), "7415");
        Device.draw(s.findViewById(R.id.gestureView1), "7415");
        assertEquals("{\"gestureLock\":\"7415\"}", js.awaitEvent("PDAModifyGestureLockResult", 200));

        String login = "UtilsModule.openPDALoginGestureLock [{\"type\":\"login\",\"userInfo\":{\"name\":\"王五\",\"headImage\":\"\"}}]";
        Activity l = open(js, login, PDALoginGestureLockActivity.class);
        assertEquals("王五", text(l, R.id.gestureName));
        // Calling login again while its screen is open starts no second activity.
        js.call(login);
        assertNull(Shadows.shadowOf(js.activity).getNextStartedActivity());
        Device.draw(l.findViewById(R.id.gestureView2), "1478");
        // The drawing is sent with type gesture and the request's type as toGestureLockType, and
        // the screen then waits for the reply.
        assertEquals("{\"type\":\"gesture\",\"gestureLock\":\"1478\",\"toGestureLockType\":\"login\"}", js.awaitEvent("PDALoginGestureLockResult", 200));
        String answer = "UtilsModule.loginGestureLockResultCallBack [{\"code\":\"gesture_password_%s\",\"message\":\"手势密码错误\"}]";
        // An invalid code shows the reply's message in tipAndErrorMsg and keeps the screen open.
        js.call(String.format(answer, "invalid"));
        js.idle(50);
        assertEquals("手势密码错误", text(l, R.id.tipAndErrorMsg));
        // The upper-limit code opens a dialog whose first bottom button sends goLogin and closes
        // the screen.
        js.call(String.format(answer, "invalid_upper_limit"));
        ShadowDialog.getLatestDialog().findViewById(R.id.bottomButton1).performClick();
        assertEquals("{\"type\":\"goLogin\"}", js.awaitEvent("PDALoginGestureLockResult", 200));
        assertTrue(l.isFinishing());

        l = open(js, login, PDALoginGestureLockActivity.class);
        // A success code sends goHomeView, and the screen closes after the same delay as in
        // setting.
        js.call(String.format(answer, "success"));
        assertEquals("{\"type\":\"goHomeView\"}", js.awaitEvent("PDALoginGestureLockResult", 200));
        js.idle(900);
        assertTrue(l.isFinishing());
    }
}
