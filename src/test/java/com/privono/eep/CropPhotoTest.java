/*
 * Checks photoManagerWithCrop for the camera ("1") and the gallery ("2"). Each path ends in a crop
 * screen and a CropPhotoResult event that carries a base64 JPEG. The first camera run only covers
 * the permission grant, and after its screen is answered nothing else opens. The test then writes
 * camera_frame.jpg, a 1200x900 white image with black bars 150 wide at both sides, which both
 * later runs use. The result must be an 800 square cut from the middle.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import console.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropPhotoTest {

    @Test
    public void cameraAndGalleryPhotosComeBackCroppedSquare() throws Exception {
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        ShadowActivity screen = shadowOf(a);
        // First run: the write permission is asked, granted by hand, and the opened screen is
        // answered. Afterwards no further screen may be waiting.
        js.call("UtilsModule.photoManagerWithCrop [\"1\"]");
        ShadowActivity.PermissionsRequest ask = screen.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        screen.getNextStartedActivityForResult();
        shadowOf(a.getApplication()).grantPermissions(ask.requestedPermissions);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        answer(screen, open(screen));
        assertNull(screen.peekNextStartedActivityForResult());

        Bitmap frame = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.WHITE);
        Canvas c = new Canvas(frame);
        c.drawRect(0, 0, 150, 900, new Paint());
        c.drawRect(1050, 0, 1200, 900, new Paint());
        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/camera_frame.jpg")) {
            frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        js.call("UtilsModule.photoManagerWithCrop [\"1\"]");
        // Two screens are answered in turn, the camera and then the crop, before the event
        // arrives.
        answer(screen, open(screen));
        answer(screen, open(screen));
        assertCentredSquare(js.awaitEvent("CropPhotoResult", 1000));

        js.call("UtilsModule.photoManagerWithCrop [\"2\"]");
        Activity picker = open(screen);
        ViewGroup rows = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) rows.getChildAt(0);
        // The gallery lists only one entry, the frame written above.
        assertEquals(1, list.getCount());
        list.performItemClick(list, 0, 0);
        rows.getChildAt(1).performClick();
        answer(screen, picker);
        answer(screen, open(screen));
        assertCentredSquare(js.awaitEvent("CropPhotoResult", 1000));
    }

    private static void assertCentredSquare(String event) throws Exception {
        byte[] jpeg = Base64.decode(new JSONObject(event).getString("result"), Base64.DEFAULT);
        Bitmap crop = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The centred 900 square of a 1200-wide image spans x 150 to 1050, exactly between the
        // bars, and is scaled to 800. A crop that is a few pixels off centre would put black at
        // pixel 2 or 797, so the red check there would fail.
        assertEquals(800, crop.getWidth());
        assertEquals(800, crop.getHeight());
        assertTrue(Color.red(crop.getPixel(2, 400)) > 200 && Color.red(crop.getPixel(797, 400)) > 200);
    }

    /**
     * Builds and runs the screen that the last startActivityForResult asked for, and peeks rather
     * than pops, so answer() can still take the request.
     */
    private static Activity open(ShadowActivity screen) throws Exception {
        Intent i = screen.peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /**
     * Pops the pending request and returns the finished screen's result code and data to
     * MainActivity, as the system would on return.
     */
    private static void answer(ShadowActivity screen, Activity done) {
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
