/*
 * Checks how MainApplication keeps the JS bundle copied from assets into the cache folder. On
 * first start it copies the bundle, a drawable-xxxhdpi image and appInfo.json holding the version.
 * Running onCreate again at the same version keeps a changed bundle. A new versionName copies
 * everything again and rewrites the version, and an unreadable appInfo.json also forces the copy.
 * Starting MainActivity binds the IM service and registers one receiver each for eepLoginQlg and
 * PUSH_MSG_ACTION.
 */
package com.privono.eep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;

import console.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void bundleCopiedOnInstallKeptOnSameVersionRecopiedOnUpgrade() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Robolectric runs onCreate once when it creates the application, so the copied files
        // already exist before any explicit call.
        File cache = app.getCacheDir();
        File bundle = new File(cache, "index.android.bundle");
        File png = new File(cache, "drawable-xxxhdpi/assets_images_placeholder.png");
        File info = new File(cache, "appInfo.json");
        byte[] asset;
        try (InputStream in = app.getAssets().open("index.android.bundle")) {
            asset = in.readAllBytes();
        }
        assertArrayEquals(asset, Files.readAllBytes(bundle.toPath()));
        assertTrue(png.isFile());
        assertEquals("{\"version\":\"1.0.0\"}", new String(Files.readAllBytes(info.toPath())));

        // A bundle rewritten at the same version is kept across a restart.
        Files.write(bundle.toPath(), "hot".getBytes());
        app.onCreate();
        assertEquals("hot", new String(Files.readAllBytes(bundle.toPath())));

        // Changing versionName in the package manager's record marks an upgrade; the deleted image
        // shows the copy covers more than the bundle.
        PackageInfo pi = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pi.versionName = "2.0";
        png.delete();
        app.onCreate();
        assertArrayEquals(asset, Files.readAllBytes(bundle.toPath()));
        assertTrue(png.isFile());
        assertEquals("2.0", new JSONObject(new String(Files.readAllBytes(info.toPath()))).getString("version"));

        // Broken JSON in appInfo.json is handled like a version change, and the bundle is copied
        // again.
        Files.write(info.toPath(), "{broken".getBytes());
        Files.write(bundle.toPath(), "hot".getBytes());
        app.onCreate();
        assertArrayEquals(asset, Files.readAllBytes(bundle.toPath()));

        MainActivity a = new Bridge(null).start(null);
        assertNotNull(a.imServiceConnection.getService());
        // Exactly one receiver for each action shows that each is registered once.
        assertEquals(1, Shadows.shadowOf(app).getReceiversForIntent(new Intent("eepLoginQlg")).size());
        assertEquals(1, Shadows.shadowOf(app).getReceiversForIntent(new Intent(MainActivity.PUSH_MSG_ACTION)).size());
    }
}
