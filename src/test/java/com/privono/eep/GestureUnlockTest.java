/*
 * Checks the unlock screen against a pattern stored beforehand under "fseep"/"glock", covering
 * success, failing too often and switching to password login. MainApplication.hasGestureLock is
 * true while the screen is up and false once it closes through success or password login.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import console.Bridge;
import console.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureUnlockTest {
    private GestureLockActivity open(Bridge js, String type) throws Exception {
        js.call("UtilsModule.openGestureLock [\"" + type + "\"]");
        return Robolectric.buildActivity(GestureLockActivity.class, Shadows.shadowOf(js.activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void unlockFailAndPasswordLogin() throws Exception {
        Bridge js = new Bridge(null);
        // commit() writes synchronously, so the pattern is readable before the unlock screen
        // opens.
        js.start(null).getSharedPreferences("fseep", 0).edit().putString("glock", "0124").commit();
        GestureLockActivity g = open(js, "screenOn");
        assertTrue(MainApplication.hasGestureLock);
        // A three-point drawing counts as an ordinary wrong attempt and gets the retry toast.
        Device.draw(g.findViewById(R.id.glv), "048");
        assertEquals("手势错误，请重试", ShadowToast.getTextOfLatestToast());
        Device.draw(g.findViewById(R.id.glv), "0124");
        // The success event echoes the type passed to openGestureLock.
        assertEquals("{\"type\":\"screenOn\"}", js.awaitEvent("onReceiveGlockSuccess", 200));
        assertTrue(g.isFinishing());
        assertFalse(MainApplication.hasGestureLock);

        g = open(js, "openAPP");
        Device.draw(g.findViewById(R.id.glv), "048");
        Device.draw(g.findViewById(R.id.glv), "3456");
        // Within this opening, two wrong drawings leave the screen open, and the third sends the
        // login-fallback event and closes it.
        assertFalse(g.isFinishing());
        Device.draw(g.findViewById(R.id.glv), "048");
        assertEquals("{}", js.awaitEvent("onReceiveGlockFailGotoLogin", 200));
        assertTrue(g.isFinishing());
        // A timeout of 0 returns null when nothing is queued, which shows that a failed unlock
        // does not also report success.
        assertNull(js.awaitEvent("onReceiveGlockSuccess", 0));

        g = open(js, "openAPP");
        g.findViewById(R.id.setting_glock_password_login_text).performClick();
        assertEquals("{}", js.awaitEvent("onReceiveGlockGotoLogin", 200));
        assertTrue(g.isFinishing());
        assertFalse(MainApplication.hasGestureLock);
    }
}
