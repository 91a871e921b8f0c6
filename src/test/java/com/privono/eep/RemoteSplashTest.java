/*
 * Checks which splash image MainActivity shows, given the ads served as bootpages.json and whether
 * the ad image is already in Fresco's disk cache. The first start shows the default eep page, and
 * the test waits until the image is cached; the next start then shows the remote image. An ad
 * whose window has passed or lies in the future, or a null entry, falls back to the group's
 * default page. For the cpos group, each shown splash also sends a splashIsShow event.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ImageView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;

import console.Bridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class RemoteSplashTest {
    /**
     * The ad image is 8 pixels wide once decoded, which splash() uses to tell it apart from the
     * bundled pages.
     */
    private static final String IMG = HttpStandIn.BASE + "files/eep-splash.png";
    private Bridge js;

    @BeforeClass
    public static void server() {
        HttpStandIn.start();
    }

    // A new process: the splash flag is fresh, MainActivity starts; returns the splash shown.
    private String splash() throws Exception {
        // The previous latest dialog is kept so the wait below ends only once a new dialog
        // appears.
        Dialog before = ShadowDialog.getLatestDialog();
        // CAN_SHOW_SPLASH is set back to true through reflection before each start.
        ReflectionHelpers.setStaticField(MainActivity.class, "CAN_SHOW_SPLASH", true);
        if (js == null) {
            js = new Bridge(null);
            js.start(null);
        } else {
            Robolectric.buildActivity(MainActivity.class).setup();
        }
        // Polls up to 100 times at 20 ms each, about 2 s, first for a new dialog and then for its
        // image.
        for (int t = 0; t < 100 && ShadowDialog.getLatestDialog() == before; t++) {
            js.idle(20);
        }
        ImageView v = ShadowDialog.getLatestDialog().findViewById(R.id.simple_drawee_view);
        for (int t = 0; t < 100 && v.getDrawable() == null; t++) {
            js.idle(20);
        }
        // Bundled pages are told apart by resource id; any other drawable 8 pixels wide counts as
        // remote, and everything else gives "?".
        int res = Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
        return res == R.drawable.eepdefaultbootpage ? "eep" : res == R.drawable.cposdefaultbootpage ? "cpos"
                : v.getDrawable().getIntrinsicWidth() == 8 ? "remote" : "?";
    }

    private static void ads(String eep, String cpos) throws Exception {
        HttpStandIn.put("bootpages.json", "{\"eep\":" + eep + ",\"cpos\":" + cpos + "}");
    }

    /**
     * Builds one ad entry whose window runs from midnight of from to midnight of to, with playTime
     * 3.
     */
    private static String ad(String from, String to) {
        return "{\"imageUrl\":\"" + IMG + "\",\"effectiveTime\":\"" + from + " 00:00:00\",\"failureTime\":\"" + to
                + " 00:00:00\",\"playTime\":3}";
    }

    @Test
    public void remoteSplashWhenCachedAndInWindow() throws Exception {
        assertEquals("eep", splash());
        // Waits until Fresco's main disk cache holds the image URL as a key; the remote splash
        // only follows after that.
        for (int t = 0; t < 100 && !Fresco.getImagePipelineFactory().getMainFileCache().hasKey(new SimpleCacheKey(IMG)); t++) {
            js.idle(20);
        }
        assertEquals("remote", splash());
        // An eep ad whose window ended in the past is ignored, and so is a null eep entry.
        ads(ad("2020-01-01", "2021-01-01"), "null");
        assertEquals("eep", splash());
        ads("null", "null");
        assertEquals("eep", splash());

        // Switching GROUP_ID moves the lookup to the cpos entry, given here as an array holding
        // one ad.
        MainApplication.GROUP_ID = "cpos";
        ads("null", "[" + ad("2020-01-01", "2099-01-01") + "]");
        assertEquals("remote", splash());
        assertEquals("{}", js.awaitEvent("splashIsShow", 1000));
        ads("null", "[" + ad("2099-01-01", "2099-02-01") + "]");
        assertEquals("cpos", splash());
        assertEquals("{}", js.awaitEvent("splashIsShow", 1000));
    }
}
