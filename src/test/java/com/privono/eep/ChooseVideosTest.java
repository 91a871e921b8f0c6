/*
 * Checks picking videos with UtilsModule.chooseSource type 2. The request must carry a limit,
 * storage permission is asked before the picker opens, and the answer lists each chosen file with
 * width, height, duration and a thumbnail file. The two mp4 files have their duration and frame
 * registered with ShadowMediaMetadataRetriever, and the expected numbers come from there. The last
 * pick goes through the Picker helper.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import console.Bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooseVideosTest {

    @Test
    public void pickedVideosResolveWithThumbnailSizeAndDuration() throws Exception {
        Bridge js = new Bridge(null);
        MainActivity a = js.start(null);
        ShadowActivity screen = shadowOf(a);
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        for (int i = 1; i <= 2; i++) {
            String path = movies + "/v" + i + ".mp4";
            // Four bytes are enough, because the checked values come from the metadata and frame
            // registered for this path, not from the file's content.
            Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24});
            // Duration i*5000 and a frame of 320*i by 180: v1 gives 320x180 and 5000, v2 gives
            // 640x180 and 10000.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, i * 5000 + "");
            ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(320 * i, 180, Bitmap.Config.ARGB_8888));
        }
        // Without limit, reading the JSON throws before anything else happens, so no permission is
        // requested either.
        try {
            js.call("UtilsModule.chooseSource [\"{\\\"type\\\":2}\"]");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
        assertNull(screen.getLastRequestedPermission());

        Bridge.Result files = js.call("UtilsModule.chooseSource [\"{\\\"type\\\":2,\\\"limit\\\":2}\"]");
        ShadowActivity.PermissionsRequest ask = screen.getLastRequestedPermission();
        // Drops the intent left by the permission request, so the next one taken is the picker.
        screen.getNextStartedActivityForResult();
        shadowOf(a.getApplication()).grantPermissions(ask.requestedPermissions);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = screen.getNextStartedActivityForResult().intent;
        // Builds the picker from the intent's component and runs it up to resumed. Its content
        // root holds the list first and the confirm view second.
        Activity picker = Robolectric.buildActivity(Class.forName(pick.getComponent().getClassName()).asSubclass(Activity.class), pick).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) rows.getChildAt(0);
        // Selects both rows, then clicks confirm. The picker's result is passed back to
        // MainActivity by hand.
        list.performItemClick(list, 0, 0);
        list.performItemClick(list, 1, 1);
        rows.getChildAt(1).performClick();
        screen.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        JSONArray got = new JSONObject(files.await(1000)).getJSONArray("files");
        assertEquals(2, got.length());
        for (int k = 0; k < 2; k++) {
            JSONObject f = got.getJSONObject(k);
            // The test does not rely on the order of the answer, so each entry is matched by its
            // file name.
            int i = f.getString("filePath").endsWith("v1.mp4") ? 1 : 2;
            assertEquals(movies + "/v" + i + ".mp4", f.getString("filePath"));
            assertEquals((320 * i) + "x180 " + (i * 5000), f.getString("width") + "x" + f.getString("height") + " " + f.getString("duration"));
            // The thumbnail file decodes at the height of the registered frame, 180.
            assertEquals(180, BitmapFactory.decodeFile(f.getString("breviaryImagePath")).getHeight());
        }

        // A third file. With permission already granted, Picker.answer picks v3.mp4, and limit 1
        // yields just that file.
        Files.write(new File(movies, "v3.mp4").toPath(), new byte[]{0, 0, 0, 24});
        files = js.call("UtilsModule.chooseSource [\"{\\\"type\\\":2,\\\"limit\\\":1}\"]");
        Picker.answer(js, "v3.mp4");
        assertEquals(movies + "/v3.mp4", new JSONObject(files.await(1000)).getJSONArray("files").getJSONObject(0).getString("filePath"));
    }
}
