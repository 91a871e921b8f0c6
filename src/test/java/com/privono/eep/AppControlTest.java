/*
 * Drives UtilsModule through the bridge and checks the activities it starts: a dial screen for a
 * number, the app's page in system settings, and the package installer after a download. A failed
 * download must start nothing and show a toast. Finally, exit finishes the activity and kills the
 * process. Downloads are served from the base URL that HttpStandIn.start returns.
 */
package com.privono.eep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import console.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppControlTest {

    /**
     * Activities started from async work show up late, so this checks up to 150 times, calling
     * js.idle(20) between tries, and returns null if nothing was started.
     */
    private static Intent started(Bridge js, ShadowApplication app) {
        for (int i = 0; i < 150; i++) {
            Intent intent = app.getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            js.idle(20);
        }
        return null;
    }

    @Test
    public void dialSettingsDownloadInstallAndExit() throws Exception {
        String base = HttpStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication sa = Shadows.shadowOf(app);
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        js.call("UtilsModule.callPhone [\"10086\"]");
        Intent dial = started(js, sa);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        js.call("UtilsModule.goSysSetting");
        Intent settings = started(js, sa);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.privono.eep", settings.getDataString());

        js.call("UtilsModule.download [\"" + base + "files/app.apk\", \"2.0\"]");
        // The download first asks for WRITE_EXTERNAL_STORAGE, and nothing is fetched until the
        // result below reports it granted.
        ShadowActivity.PermissionsRequest ask = Shadows.shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // Discards whatever started activity the request left queued, so started() below sees the
        // installer intent.
        sa.getNextStartedActivity();
        sa.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting alone does nothing here: the activity's result callback must be called by hand,
        // as the system would call it.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent install = started(js, sa);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = Files.readAllBytes(new File(HttpStandIn.files, "app.apk").toPath());
        // The installer gets a content URI from the app's FileProvider. The file is saved in
        // external files under the version argument, here 2.0.apk, and must match the served
        // bytes.
        assertEquals("com.privono.eep.fileprovider", install.getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getExternalFilesDir(null), "2.0.apk").toPath()));
        js.call("UtilsModule.download [\"" + base + "files/missing.apk\", \"2.1\"]");
        // Gives the failed fetch time to finish. No installer may start, and the toast names the
        // version, 2.1.
        js.idle(300);
        assertNull(sa.getNextStartedActivity());
        assertEquals("下载失败: 2.1", ShadowToast.getTextOfLatestToast());

        js.call("UtilsModule.exit");
        assertTrue(a.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
