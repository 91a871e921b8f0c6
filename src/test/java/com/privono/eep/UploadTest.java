package com.privono.eep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import console.Bridge;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * Serves both as the upload target and as the prefix of every stored file URL.
     */
    private static final String FILES = HttpStandIn.BASE + "files/";
    /**
     * JUnit creates a new instance per test, so each test starts its own Bridge.
     */
    private final Bridge js = new Bridge(null);

    @BeforeClass
    public static void server() {
        HttpStandIn.start();
    }

    /**
     * Sends a bearer header and returns the raw body; it is used both to request tokens and to
     * download stored files.
     */
    private static byte[] get(String url) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url).header("Authorization", "Bearer js").build())
                .execute().body().bytes();
    }

    private JSONObject upload(String token, String key, File file) throws Exception {
        // The File value is serialized as its path string.
        String args = new JSONObject().put("url", FILES).put("token", token).put("key", key).put("file", file).toString();
        return new JSONObject(js.call("UtilsModule.uploadManager [" + JSONObject.quote(args) + "]").await(3000));
    }

    private String chooseFile(String params) throws Exception {
        js.call("UploadFileModule.setUploadNeedParams [" + JSONObject.quote(params) + "]");
        // Type "2" with limit "1" asks the picker for a single file, which Picker.answer then
        // supplies as a.png.
        js.call("UploadFileModule.chooseFile [\"{\\\"type\\\":\\\"2\\\",\\\"limit\\\":\\\"1\\\"}\"]");
        Picker.answer(js, "a.png");
        return new JSONObject(js.awaitEvent("takePhotoResult", 3000)).getString("result");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void filesGoToStorageUnderIssuedTokens() throws Exception {
        js.start(null);
        // Storage permission is granted before any picking, since the photo is read from shared
        // storage.
        shadowOf(js.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.png");
        photo.getParentFile().mkdirs();
        // A real PNG from the server's files is used as the photo.
        Files.copy(new File(HttpStandIn.files, "eep-splash.png").toPath(), photo.toPath());

        JSONObject t = new JSONObject(new String(get(HttpStandIn.BASE + "upload/token?count=1")))
                .getJSONObject("data").getJSONArray("tokens").getJSONObject(0);
        JSONObject done = upload(t.getString("token"), t.getString("key"), photo);
        assertEquals(0, done.getInt("code"));
        // The returned URL is FILES followed by the token's key, and downloading it yields the
        // exact bytes uploaded.
        assertEquals(FILES + t.getString("key"), done.getString("data"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(done.getString("data")));
        // A token the server did not issue answers code -1.
        assertEquals(-1, upload("forged", t.getString("key"), photo).getInt("code"));

        // An empty count makes the token fetch fail, which answers the token-failure message.
        assertEquals("七牛token获取失败", chooseFile("{\"uploadTokenServer\":\"" + HttpStandIn.BASE + "upload/token?count=\"}"));
        String url = chooseFile("{\"accessToken\":\"js\"}");
        // With only an access token, the token comes from the default server, and the URL must
        // point at a non-empty stored file.
        assertTrue(url, url.startsWith(FILES) && new File(HttpStandIn.files, url.substring(FILES.length())).length() > 0);
        Files.write(photo.toPath(), "not a picture".getBytes());
        // Content that is not an image answers "0" instead of a URL.
        assertEquals("0", chooseFile("{\"accessToken\":\"js\"}"));
        // An unreachable token server answers the same failure message as a bad request.
        assertEquals("七牛token获取失败", chooseFile("{\"uploadTokenServer\":\"http://127.0.0.1:1/?count=\"}"));
    }

    @Test
    public void uploadWithoutKeyAnswersFailure() throws Exception {
        js.start(null);
        String args = new JSONObject().put("url", FILES).put("token", "t").put("file", "a.png").toString();
        // Arguments without a key answer code -1.
        assertEquals(-1, new JSONObject(js.call("UtilsModule.uploadManager [" + JSONObject.quote(args) + "]").await(1000)).getInt("code"));
    }
}
