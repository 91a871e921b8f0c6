/*
 * Checks that each app start fetches a newer JS bundle from the HTTP server started before the
 * class. The bundle is written to the cache as index.android.bundle, and its version goes to
 * hotReloadJsBundleInfo.json. Entries that are not newer, or that name a different app version,
 * are ignored. Downloads finish off the test thread, so cached polls the files, and each onCreate
 * call is one start that reads whatever the server currently answers.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class HotReloadTest {

    @BeforeClass
    public static void server() {
        HttpStandIn.start();
    }

    private static String cached(String name, String expected) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Polls up to 100 times, 50 ms apart, so about 5 seconds, until the file exists and
        // contains expected. An empty expected only waits for the file to exist. It returns
        // whatever is there afterwards, or "" when there is no file, so a timeout fails the
        // assertion rather than throwing.
        for (int t = 0; t < 100 && !(f.isFile() && new String(Files.readAllBytes(f.toPath()), "UTF-8").contains(expected)); t++) {
            Thread.sleep(50);
        }
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    // The server's answer to the next start: version for app, its package text.
    private static void serve(String app, String version, String bundle) throws Exception {
        // Replaces both hotreload.json and the b.js file it names on each call.
        HttpStandIn.put("hotreload.json", "{\"12\":{\"app\":\"" + app + "\",\"version\":\"" + version
                + "\",\"package\":\"b.js\"}}");
        Files.write(new File(HttpStandIn.files, "b.js").toPath(), bundle.getBytes("UTF-8"));
    }

    @Test
    public void newerVersionIsFetchedOnce() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Before any serve call, the bundle is whatever startup left there. A second later there
        // is still no info file and the bundle is unchanged, so nothing is fetched without a
        // descriptor.
        String asset = cached("index.android.bundle", "");
        Thread.sleep(1000);
        assertFalse(new File(app.getCacheDir(), "hotReloadJsBundleInfo.json").exists());
        assertEquals(asset, cached("index.android.bundle", ""));

        serve("1.0.0", "1.0.1", "bundle 1.0.1");
        app.onCreate();
        assertEquals("bundle 1.0.1", cached("index.android.bundle", "1.0.1"));
        assertEquals("{\"version\":\"1.0.1\"}", cached("hotReloadJsBundleInfo.json", "1.0.1"));

        // The same version 1.0.1 with new content is not fetched again. An entry for app 9.9.9 is
        // skipped even though 2.0.0 is higher. Fixed sleeps stand in for polling because no new
        // content is expected to appear.
        serve("1.0.0", "1.0.1", "same version, changed");
        app.onCreate();
        Thread.sleep(1000);
        serve("9.9.9", "2.0.0", "for another app version");
        app.onCreate();
        Thread.sleep(1000);
        assertEquals("bundle 1.0.1", cached("index.android.bundle", ""));

        // A higher version for the matching app replaces both cached files again.
        serve("1.0.0", "1.0.2", "bundle 1.0.2");
        app.onCreate();
        assertEquals("bundle 1.0.2", cached("index.android.bundle", "1.0.2"));
        assertEquals("{\"version\":\"1.0.2\"}", cached("hotReloadJsBundleInfo.json", "1.0.2"));
    }
}
