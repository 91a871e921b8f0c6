/*
 * Checks cache size text, cache clearing and cookie clearing. The total counts the internal cache,
 * plus the external cache only while external storage is mounted, and is shown as megabytes with
 * two decimals, or 0K when empty. Clearing likewise leaves the external cache alone while storage
 * is unmounted.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.webkit.CookieManager;

import console.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Setting the length makes a file of exactly 1 << 20 = 1048576 bytes, so the totals are exact:
     * two files read 2.00M.
     */
    private static File mib(File dir, String name) throws Exception {
        File f = new File(dir, name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(1 << 20);
        }
        return f;
    }

    @Test
    public void cacheSizeClearingAndWebViewCookies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bridge js = new Bridge(null);
        js.start(null);
        // Mounted, so both the size and the clearing include getExternalCacheDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mib(app.getCacheDir(), "a");
        mib(app.getExternalCacheDir(), "b");
        assertEquals("2.00M", js.call("UtilsModule.getTotalCacheSize").await(1000));
        assertEquals("{\"data\":\"success\"}", js.call("UtilsModule.clearAllCache").await(1000));
        assertEquals("0K", js.call("UtilsModule.getTotalCacheSize").await(1000));

        mib(app.getCacheDir(), "a");
        File kept = mib(app.getExternalCacheDir(), "b");
        // Unmounted: only file a counts (1.00M), and b survives clearing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("1.00M", js.call("UtilsModule.getTotalCacheSize").await(1000));
        assertEquals("{\"data\":\"success\"}", js.call("UtilsModule.clearAllCache").await(1000));
        assertTrue(kept.exists());
        // Runs onCreate again after the cache was cleared, to check that it writes
        // index.android.bundle back into the cache dir.
        app.onCreate();
        assertTrue(new File(app.getCacheDir(), "index.android.bundle").isFile());

        CookieManager.getInstance().setCookie("http://127.0.0.1/", "sid=1");
        js.call("UtilsModule.clearWebViewCache");
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
    }
}
