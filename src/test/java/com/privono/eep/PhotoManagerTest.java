/*
 * Exercises the photo picker bridge call, with and without upload tokens, against the HttpStandIn
 * server. Without tokens, the chosen pictures come back as a photoNum count event and a
 * photoDataEvent of encoded images. With tokens, each picture is uploaded under the url plus its
 * token's key, and a takePhotoResult event carries that URL, or "0" when uploads are cancelled or
 * the token is refused. Picker answers the system picker right after each call, so photo() must
 * run before the events are awaited.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import console.Bridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class PhotoManagerTest {
    /**
     * Upload destination: a successful upload result equals FILES followed by the token's key.
     */
    private static final String FILES = HttpStandIn.BASE + "files/";
    private final Bridge js = new Bridge(null);

    @BeforeClass
    public static void server() {
        HttpStandIn.start();
    }

    /**
     * Builds the options JSON and passes it quoted as the only argument; url and tokens are added
     * only when tokens are given, so type "1" with none gives {"type":"1","limit":"9"}.
     */
    private void photo(String type, Object tokens, String... rows) throws Exception {
        String args = "{\"type\":\"" + type + "\",\"limit\":\"9\""
                + (tokens == null ? "}" : ",\"url\":\"" + FILES + "\",\"tokens\":" + tokens + "}");
        js.call("UtilsModule.photoManager [" + JSONObject.quote(args) + "]");
        // Calls with no rows tap nothing, and the picker takes a camera shot instead.
        Picker.answer(js, rows);
    }

    private String uploaded() throws Exception {
        return new JSONObject(js.awaitEvent("takePhotoResult", 3000)).getString("result");
    }

    @Test
    public void photosComeBackOrUploadWithTokens() throws Exception {
        js.start(null);
        shadowOf(js.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File png = new File(HttpStandIn.files, "eep-splash.png");
        // a.png and b.png are the gallery rows the picker taps, and camera_frame.jpg in the
        // storage root is placed for the calls that pass no rows.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.copy(png.toPath(), new File(pictures, "a.png").toPath());
        Files.copy(png.toPath(), new File(pictures, "b.png").toPath());
        Files.copy(png.toPath(), new File(Environment.getExternalStorageDirectory(), "camera_frame.jpg").toPath());

        photo("2", null, "a.png", "b.png");
        assertEquals("{\"result\":2}", js.awaitEvent("photoNum", 1000));
        JSONArray photos = new JSONArray(new JSONObject(js.awaitEvent("photoDataEvent", 1000)).getString("data"));
        assertEquals(2, photos.length());
        assertTrue(photos.getJSONObject(1).getString("imageData").length() > 10);

        // Two tokens are fetched from upload/token with count=2, one per picked picture; the
        // response nests them under data.tokens.
        String body = new OkHttpClient().newCall(new Request.Builder().url(HttpStandIn.BASE + "upload/token?count=2")
                .header("Authorization", "Bearer js").build()).execute().body().string();
        JSONArray tokens = new JSONObject(body).getJSONObject("data").getJSONArray("tokens");
        String key = tokens.getJSONObject(0).getString("key");
        photo("2", tokens, "a.png", "b.png");
        // The two result events are joined into one string so each key is checked whichever event
        // came first.
        String urls = uploaded() + " " + uploaded();
        assertTrue(urls, urls.contains(FILES + key) && urls.contains(FILES + tokens.getJSONObject(1).getString("key")));
        // The server stored a non-empty file under the first key.
        assertTrue(new File(HttpStandIn.files, key).length() > 0);

        // After cancelUploadImage a one-picture upload answers "0"; recoverUploadImage restores
        // uploading, and a token the server never issued also answers "0".
        js.call("UtilsModule.cancelUploadImage");
        photo("1", tokens);
        assertEquals("0", uploaded());
        js.call("UtilsModule.recoverUploadImage");
        photo("1", tokens);
        assertEquals(FILES + key, uploaded());
        photo("1", "[{\"token\":\"forged\",\"key\":\"" + key + "\"}]");
        assertEquals("0", uploaded());
        // Without tokens, the single camera picture comes back as data with one entry.
        photo("1", null);
        assertEquals(1, new JSONArray(new JSONObject(js.awaitEvent("photoDataEvent", 1000)).getString("data")).length());
    }
}
