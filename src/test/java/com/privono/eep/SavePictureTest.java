/*
 * Saves pictures to the gallery from base64 data and from URLs served by HttpStandIn. It checks
 * the result events and the media-scanner broadcast that names each saved file. Without storage
 * permission, a data save asks for WRITE_EXTERNAL_STORAGE and finishes only after the grant
 * arrives through onRequestPermissionsResult. With the permission held, the one-share and URL
 * saves answer result 1. Data that is not an image, or a URL with no file behind it, answers
 * result 0.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import console.Bridge;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import server.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavePictureTest {

    @Test
    public void picturesFromDataAndUrlLandInTheGallery() throws Exception {
        String base = HttpStandIn.start();
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        ShadowActivity screen = shadowOf(a);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The data argument is a one-element JSON array holding the base64 of a 60x40 PNG; the URL
        // image is 90x30, so the width tells the two sources apart.
        String data = new JSONArray().put(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)).toString();
        try (FileOutputStream out = new FileOutputStream(new File(HttpStandIn.files, "e5.png"))) {
            Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // checkStoragePermission answers through await, and it answers false before any grant.
        assertEquals("{\"permission\":false}", js.call("UtilsModule.checkStoragePermission").await(100));
        js.call("UtilsModule.savePictureToPhotoWithData " + data);
        ShadowActivity.PermissionsRequest ask = screen.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // The grant is applied on the application before the callback, so later permission checks
        // also see it.
        shadowOf(a.getApplication()).grantPermissions(ask.requestedPermissions);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("{\"result\":1}", js.awaitEvent("savePictureResult", 500));
        assertEquals(60, lastSaved(a).getWidth());
        assertEquals("{\"permission\":true}", js.call("UtilsModule.checkStoragePermission").await(100));
        js.call("UtilsModule.requestStoragePermission");
        // requestStoragePermission asks again even though the permission is held, and the last
        // request now carries code 11009.
        assertEquals(11009, screen.getLastRequestedPermission().requestCode);

        js.call("UtilsModule.oneShareSavePictureToPhotoWithData " + data);
        // The one-share variant saves straight away, because the permission is already held, and
        // answers on its own event.
        assertEquals("{\"result\":1}", js.awaitEvent("oneShareSavePictureResult", 500));
        js.call("UtilsModule.savePictureToPhotoWithUrl [\"" + base + "files/e5.png\"]");
        // The URL save also answers on oneShareSavePictureResult; the 3000 ms wait leaves room for
        // the download.
        assertEquals("{\"result\":1}", js.awaitEvent("oneShareSavePictureResult", 3000));
        assertEquals(90, lastSaved(a).getWidth());

        // A payload that yields no picture answers 0.
        js.call("UtilsModule.savePictureToPhotoWithData [\"bm90IGFuIGltYWdl\"]");
        assertEquals("{\"result\":0}", js.awaitEvent("savePictureResult", 500));
        // A URL the server has no file for answers 0 on the one-share event.
        js.call("UtilsModule.savePictureToPhotoWithUrl [\"" + base + "files/none.png\"]");
        assertEquals("{\"result\":0}", js.awaitEvent("oneShareSavePictureResult", 3000));
    }

    /**
     * Takes the newest broadcast, which must be a media-scanner scan, and decodes the file its
     * data URI points to, so it returns the last saved picture.
     */
    private static Bitmap lastSaved(MainActivity a) {
        List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        return BitmapFactory.decodeFile(scan.getData().getPath());
    }
}
