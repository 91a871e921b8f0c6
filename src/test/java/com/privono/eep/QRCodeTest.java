/*
 * Checks a round trip from the QR code generator to the scanner. createQRCodeImage returns a
 * 400x400 JPEG as a data URL, and those bytes are written to camera_frame.jpg, which the scanner
 * reads. openQRCode first asks for the camera permission: a denial starts no activity and shows an
 * AlertDialog, while a grant starts PDAScanActivity. The scanner sends the decoded text in
 * PDAScanSearchEvent and finishes. A second openQRCode after the grant starts the scanner again.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import console.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {

    @Test
    public void createdCodeIsReadBackByTheScannerAfterTheCameraGrant() throws Exception {
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        ShadowActivity screen = shadowOf(a);
        // The text mixes a query string with non-ASCII characters, so the round trip covers both.
        js.call("UtilsModule.createQRCodeImage [\"https://pay.example/o/42?n=订单\", 400]");
        String image = new JSONObject(js.awaitEvent("CreateQRCodeImageEvent", 1000)).getString("image");
        assertTrue(image.startsWith("data:image/jpeg;base64,"));
        // Everything after the first comma of the data URL is the base64 payload.
        byte[] jpeg = Base64.decode(image.substring(image.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap code = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(400, code.getWidth());
        assertEquals(400, code.getHeight());
        Files.write(new File(Environment.getExternalStorageDirectory(), "camera_frame.jpg").toPath(), jpeg);

        js.call("UtilsModule.openQRCode");
        ShadowActivity.PermissionsRequest ask = screen.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // Drains any activity started before the answer, so the null check below sees only what
        // the denial starts.
        screen.getNextStartedActivity();
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(screen.getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The permission is granted on the application before the callback repeats the same
        // request code with a grant result.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scanner = screen.getNextStartedActivity();
        assertEquals(PDAScanActivity.class.getName(), scanner.getComponent().getClassName());
        PDAScanActivity scan = Robolectric.buildActivity(PDAScanActivity.class, scanner).setup().get();
        assertEquals("https://pay.example/o/42?n=订单", new JSONObject(js.awaitEvent("PDAScanSearchEvent", 3000)).getString("scanResult"));
        assertTrue(scan.isFinishing());

        js.call("UtilsModule.openQRCode");
        assertEquals(PDAScanActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }
}
