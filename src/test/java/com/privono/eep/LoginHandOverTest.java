/*
 * Passes a login token between this app and a sister app. A token in the launch intent or in an
 * eepLoginQlg broadcast is emitted as eepLoginQlfEvent and can be read once through
 * checkEepLoginToken. openApp answers whether the target has a launcher entry and prepares it, and
 * openAppUrl then starts it with the token and broadcasts the token to that package.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import console.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginHandOverTest {

    @Test
    public void tokenFromLaunchAndBroadcastThenOpenSisterApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bridge js = new Bridge(null);
        js.start(new Intent(app, MainActivity.class).putExtra("token", "t1"));
        // The launch extra is both emitted as an event and kept for checkEepLoginToken.
        assertEquals("{\"result\":\"t1\"}", js.awaitEvent("eepLoginQlfEvent", 1000));
        assertEquals("{\"result\":\"t1\"}", js.call("UtilsModule.checkEepLoginToken").await(1000));
        // Reading consumes the token, so the second read returns an empty string.
        assertEquals("{\"result\":\"\"}", js.call("UtilsModule.checkEepLoginToken").await(1000));
        app.sendBroadcast(new Intent("eepLoginQlg"));
        // An eepLoginQlg broadcast without a token extra emits nothing.
        assertNull(js.awaitEvent("eepLoginQlfEvent", 200));
        app.sendBroadcast(new Intent("eepLoginQlg").putExtra("token", "t2"));
        assertEquals("{\"result\":\"t2\"}", js.awaitEvent("eepLoginQlfEvent", 1000));
        assertEquals("{\"result\":\"t2\"}", js.call("UtilsModule.checkEepLoginToken").await(1000));

        // The argument is a JSON string inside a JSON array, hence the double escaping. The
        // appName qlf resolves to the package of the qlf component below.
        String open = "OpenAppModule.openApp [\"{\\\"appName\\\":\\\"qlf\\\",\\\"token\\\":\\\"t3\\\"}\"]";
        // openApp answers false until the package manager knows a launcher activity for the
        // target.
        assertEquals("{\"data\":false}", js.call(open).await(1000));
        ComponentName qlf = new ComponentName("com.privono.app.circlecube", "com.privono.eep.MainActivity");
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(qlf);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(qlf, launcher);
        assertEquals("{\"data\":true}", js.call(open).await(1000));
        // This second openApp has no token, yet the start below still carries t3, so a missing
        // token does not replace the earlier one.
        assertNotNull(js.call("OpenAppModule.openApp [\"{\\\"appName\\\":\\\"qlf\\\"}\"]").await(1000));
        js.call("OpenAppModule.openAppUrl");
        ShadowApplication sa = Shadows.shadowOf(app);
        Intent started = sa.getNextStartedActivity();
        // The started intent names the exact component and carries the token.
        assertEquals(qlf, started.getComponent());
        assertEquals("t3", started.getStringExtra("token"));
        List<Intent> sent = sa.getBroadcastIntents();
        // The handover broadcast is the last one sent and is addressed to the sister package.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("eepLoginQlg", last.getAction());
        assertEquals("com.privono.app.circlecube", last.getPackage());
        assertEquals("t3", last.getStringExtra("token"));
    }
}
