/*
 * Shows images on a second display through SecondScreenModule. With a single display,
 * initSecondScreen shows no DifferentDisplay dialog. Once a second display is added,
 * initSecondScreen opens the overlay permission settings, and the answer is read when MainActivity
 * resumes and sent as requestOverlayResult. On a grant, a DifferentDisplay dialog appears on that
 * display, and setImageUrl puts either a fetched URL image or a raw base64 image into its first
 * content child. A denied overlay finishes MainActivity.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import console.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import server.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondScreenTest {

    @Test
    public void secondDisplayShowsUrlAndBase64ImagesOnceOverlayIsGranted() throws Exception {
        String base = HttpStandIn.start();
        try (FileOutputStream out = new FileOutputStream(new File(HttpStandIn.files, "e10.png"))) {
            Bitmap.createBitmap(70, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        // checkOverlayRequest answers the plain string "false" before any grant.
        assertEquals("false", js.call("SecondScreenModule.checkOverlayRequest").await(100));
        js.call("SecondScreenModule.initSecondScreen");
        js.call("SecondScreenModule.setImageUrl [\"" + base + "files/e10.png\"]");
        // Without a second display nothing is presented, even after setImageUrl.
        assertEquals(null, presentation());

        // The qualifiers string sets the added display's size, and the returned id is matched
        // against the dialog's display.
        int second = ShadowDisplayManager.addDisplay("w480dp-h800dp");
        js.call("SecondScreenModule.initSecondScreen");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        returnTo(a);
        assertEquals("{\"result\":true}", js.awaitEvent("requestOverlayResult", 500));
        Dialog screen = presentation();
        assertEquals(second, ((DifferentDisplay) screen).getDisplay().getDisplayId());
        assertEquals("true", js.call("SecondScreenModule.checkOverlayRequest").await(100));
        js.call("SecondScreenModule.setImageUrl [\"" + base + "files/e10.png\"]");
        // 70 is the width of e10.png as fetched from the server.
        assertEquals(70, shown(js, screen).getWidth());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The base64 is sent without line breaks and without a data: prefix, and it replaces the
        // earlier image.
        js.call("SecondScreenModule.setImageUrl [\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"]");
        js.idle(100);
        assertEquals(24, shown(js, screen).getWidth());

        // With the overlay revoked, asking again answers false and finishes MainActivity.
        ShadowSettings.setCanDrawOverlays(false);
        js.call("SecondScreenModule.initSecondScreen");
        returnTo(a);
        assertEquals("{\"result\":false}", js.awaitEvent("requestOverlayResult", 500));
        assertTrue(a.isFinishing());
    }

    /**
     * Pauses and resumes the same activity, as on returning from the settings screen, without
     * recreating it.
     */
    private static void returnTo(MainActivity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    /**
     * Returns the first showing DifferentDisplay among all shown dialogs, or null if there is
     * none.
     */
    private static Dialog presentation() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DifferentDisplay && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    /**
     * Polls up to 100 times at 30 ms, about 3 s, for the image to load and then returns its
     * bitmap; the cast expects a BitmapDrawable.
     */
    private static Bitmap shown(Bridge js, Dialog screen) {
        ImageView image = (ImageView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int t = 0; t < 100 && image.getDrawable() == null; t++) {
            js.idle(30);
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }
}
