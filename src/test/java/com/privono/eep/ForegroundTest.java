/*
 * Checks that MainActivity's stop and start tell IMService whether the app is in the foreground.
 * With no lock saved, a return starts nothing. With a glock value in the fseep preferences, a
 * return opens GestureLockActivity with UnlockType openAPP and leaves the app marked as not in the
 * foreground.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;

import com.privono.im.imcore.IMService;

import console.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

    @Test
    public void leavingAndComingBackWithAndWithoutGestureLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Instrumentation ins = new Instrumentation();
        MainActivity a = new Bridge(null).start(null);
        // The service comes from the activity's bound connection, so start must already have bound
        // it.
        IMService im = a.imServiceConnection.getService();
        assertTrue(im.getAppIsForeground());
        ins.callActivityOnStop(a);
        assertFalse(im.getAppIsForeground());
        ins.callActivityOnStart(a);
        assertTrue(im.getAppIsForeground());
        // No lock saved yet, so coming back starts no activity.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        app.getSharedPreferences("fseep", Context.MODE_PRIVATE).edit().putString("glock", "0124").commit();
        ins.callActivityOnStop(a);
        ins.callActivityOnStart(a);
        // Still false after start, unlike the first round, because the lock screen was opened
        // instead.
        assertFalse(im.getAppIsForeground());
        assertEquals(GestureLockActivity.class.getName(), Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("openAPP", GestureLockActivity.UnlockType);
    }
}
