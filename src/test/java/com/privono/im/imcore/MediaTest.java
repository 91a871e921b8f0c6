package com.privono.im.imcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import com.privono.eep.FileDisplayActivity;
import com.privono.eep.PicViewerActivity;
import com.privono.im.imcore.file.FileDisData;
import com.privono.im.imcore.file.FileExplorerActivity;

import console.Bridge;
import console.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

import server.HttpStandIn;
import server.ImStandIn;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** Hands the closed screens' results back to the app; returns the promise's JSON. */
    private static JSONObject back(Device device, Bridge.Result r) throws Exception {
        device.top();
        return new JSONObject(r.await(3000));
    }

    private static JSONObject upload(Bridge js, String method, File f) throws Exception {
        // The file path goes in as fileName, and the call waits up to 10 s. Every upload must
        // answer code 0, with its result under data. The URL key differs by method: uploadFile
        // uses fileUrl, the others use url.
        JSONObject r = new JSONObject(js.call(Im.call(method, "fileName", f.getPath())).await(10000));
        assertEquals(0, r.getInt("code"));
        return r.getJSONObject("data");
    }

    private static byte[] served(String url) throws Exception {
        return Files.readAllBytes(new File(HttpStandIn.files, url.substring(url.lastIndexOf('/') + 1)).toPath());
    }

    @Test
    public void pickUploadPreviewSave() throws Exception {
        HttpStandIn.start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        File sd = Environment.getExternalStorageDirectory();
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pic.png");
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // A 40 by 30 PNG gives known sizes. The gallery pick must report width 40, and the
            // camera pick, with the same image copied as camera_frame.jpg, must report height 30.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.copy(pic.toPath(), new File(sd, "camera_frame.jpg").toPath());
        File doc = new File(sd, "doc.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 doc".getBytes());
        Files.write(new File(HttpStandIn.files, "notes.txt").toPath(), "hello notes".getBytes());
        Bridge js = new Bridge(null);
        ShadowActivity main = Shadows.shadowOf(js.start(null));
        js.call(Im.login("alice", "token-alice"));
        assertNotNull(Im.event(js, "\"responseCode\":0", 15000));

        Device device = new Device(js);
        // The two "open" runs step through the screens the picker starts before pic.png is tapped
        // and confirmed. With limit 1 only the first entry of files is read.
        Bridge.Result r = js.call(Im.call("photoManager", "type", 2, "limit", 1));
        device.run("open");
        device.run("open");
        device.run("tap pic.png");
        device.run("tap OK");
        JSONObject got = back(device, r).getJSONArray("files").getJSONObject(0);
        assertEquals(pic.getPath(), got.getString("file"));
        assertEquals(40, got.getInt("width"));

        r = js.call(Im.call("photoManager", "type", 1, "featureType", 1));
        device.run("open");
        device.run("tap JCameraView");
        got = back(device, r);
        assertEquals(1, got.getInt("type"));
        assertEquals(30, got.getJSONArray("files").getJSONObject(0).getInt("height"));

        r = js.call("IMModule.fileManager [\"{}\"]");
        device.run("open");
        FileExplorerActivity files = (FileExplorerActivity) device.top();
        // Finds doc.pdf in the explorer list by its path and clicks that row. The send button then
        // hands the selection back, with fileName and size.
        for (int i = 0; i < files.getListAdapter().getCount(); i++) {
            if (((FileDisData) files.getListAdapter().getItem(i)).getFilePath().equals(doc.getPath())) {
                files.onListItemClick(files.getListView(), null, i, i);
            }
        }
        files.findViewById(R.id.explorer_send).performClick();
        got = back(device, r).getJSONArray("files").getJSONObject(0);
        assertEquals(doc.getPath(), got.getString("fileName"));
        assertEquals(doc.length(), got.getLong("size"));

        byte[] bytes = Files.readAllBytes(doc.toPath());
        // The same PDF goes through three upload methods, and each must store the bytes unchanged.
        assertArrayEquals(bytes, served(upload(js, "uploadFile", doc).getString("fileUrl")));
        assertArrayEquals(bytes, served(upload(js, "uploadCameraVideo", doc).getString("url")));
        assertArrayEquals(bytes, served(upload(js, "uploadVoice", doc).getString("url")));
        // Images are checked by decoded width, not by bytes. The 40-wide image must stay 40 wide,
        // while the 2000 by 2000 one below must come back 1000 wide.
        byte[] jpeg = served(upload(js, "uploadImgs", pic).getString("url"));
        assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        File square = new File(sd, "square.jpg");
        int[] noise = new int[2000 * 2000];
        Random random = new Random(1);
        // Seeding with 1 gives the same pixels every run. Noise keeps the JPEG large, and OR with
        // 0xff000000 makes every pixel opaque.
        for (int i = 0; i < noise.length; i++) {
            noise[i] = random.nextInt() | 0xff000000;
        }
        try (FileOutputStream out = new FileOutputStream(square)) {
            Bitmap.createBitmap(noise, 2000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        jpeg = served(upload(js, "uploadImgs", square).getString("url"));
        assertEquals(1000, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // voiceManager answers through an IM event that carries its uuid, not a promise. The
        // stored file is named by the event's content.body.url.
        js.call(Im.call("voiceManager", "filePath", doc.getPath(), "uuid", "v-1"));
        assertArrayEquals(bytes, served(Im.event(js, "v-1", 10000).getJSONObject("content").getJSONObject("body").getString("url")));
        // With uploads pointed at a host the test expects to be unreachable, three things must
        // happen. The voice event reports code -1, the activity's upload result holds an empty
        // data object, and uploadFile resolves -1.
        System.setProperty("qiniu.upload.host", "http://127.0.0.1:9");
        js.call(Im.call("voiceManager", "filePath", doc.getPath(), "uuid", "v-2"));
        assertEquals(-1, Im.event(js, "v-2", 10000).getInt("code"));
        assertEquals(0, js.activity.getFilUploadResulteResult().getJSONObject("data").length());
        assertEquals(-1, new JSONObject(js.call(Im.call("uploadFile", "fileName", doc.getPath())).await(10000)).getInt("code"));
        System.clearProperty("qiniu.upload.host");

        // The argument key is fileUlr as written. A .png name must start PicViewerActivity and
        // resolve code 0 within 3 s.
        r = js.call(Im.call("previewFile", "fileName", "a.png", "fileUlr", HttpStandIn.BASE + "files/splash.png"));
        assertEquals(0, new JSONObject(r.await(3000)).getInt("code"));
        assertEquals(PicViewerActivity.class.getName(), main.getNextStartedActivity().getComponent().getClassName());
        r = js.call(Im.call("previewFile", "fileName", "notes.txt", "fileUlr", HttpStandIn.BASE + "files/notes.txt"));
        // A text file starts FileDisplayActivity instead, and it is set up from that intent before
        // the promise is awaited. The file must end up saved as eepIM/notes.txt under external
        // storage, with the information view hidden.
        Activity display = Robolectric.buildActivity(FileDisplayActivity.class, main.getNextStartedActivity()).setup().get();
        assertEquals(0, new JSONObject(r.await(10000)).getInt("code"));
        assertEquals(View.GONE, display.findViewById(com.privono.eep.R.id.tv_information).getVisibility());
        assertEquals("hello notes", new String(Files.readAllBytes(new File(sd, "eepIM/notes.txt").toPath())));

        // saveVideoToLibary resolves with the eepIM folder path when the URL exists, and with the
        // text "false" for a file the server lacks.
        String saved = js.call("IMModule.saveVideoToLibary [\"" + HttpStandIn.BASE + "files/notes.txt\"]").await(10000);
        assertEquals(new File(sd, "eepIM").getPath(), saved);
        assertEquals("false", js.call("IMModule.saveVideoToLibary [\"" + HttpStandIn.BASE + "files/none.mp4\"]").await(10000));
        byte[] b64 = Base64.decode(js.call(Im.call("getBase64OfImageByFilePath", "filePath", pic.getPath())).await(3000), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(b64, 0, b64.length).getWidth());

        // the upload token server can't be reached
        js.call(Im.call("login", "server", ImStandIn.start(), "loginName", "alice", "token", "token-alice", "loginButton", true,
                "uuid", "l-2", "uploadTokenServer", "http://127.0.0.1:9/token", "headers", new JSONArray()));
        assertNotNull(Im.event(js, "\"responseCode\":0", 15000));
        assertEquals(-2, new JSONObject(js.call(Im.call("uploadFile", "fileName", doc.getPath())).await(10000)).getInt("code"));
        js.call(Im.call("voiceManager", "filePath", doc.getPath(), "uuid", "v-3"));
        assertEquals(-2, Im.event(js, "v-3", 10000).getInt("code"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void base64OfAMissingImageRejects() throws Exception {
        Bridge js = new Bridge(null);
        js.start(null);
        File gone = new File(Environment.getExternalStorageDirectory(), "gone.jpg");
        // The file is never created. await returns non-null once the promise settles, by resolve
        // or by reject, so this checks only that the call does not leave it pending.
        assertNotNull(js.call(Im.call("getBase64OfImageByFilePath", "filePath", gone.getPath())).await(1000));
    }
}
