package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.privono.eep.wxapi.WXEntryActivity;

import console.Bridge;
import server.HttpStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThirdShareTest {
    /**
     * Its shadow records every activity started through the application, which is where the WeChat
     * requests and the "nothing started" checks are read from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned inside the test before share() and sentToWechat() run, so both helpers rely on that
     * assignment having happened.
     */
    private Bridge js;

    @Test
    public void sharesReachWechatAndQqAndTheirAnswersComeBack() throws Exception {
        // Random gray noise barely compresses, which gives the thumbnail size limits checked in
        // sentToWechat something real to enforce.
        Bitmap noise = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        // A fixed seed keeps the pixels, and so the encoded sizes, the same on every run.
        Random r = new Random(1);
        for (int i = 0; i < 500 * 500; i++) {
            // Index i maps to x = i % 500 and y = i / 500, so i = 501 is pixel (1,1). nextInt(256)
            // * 0x010101 copies one byte into R, G and B, so 0x80 gives 0x808080, and the OR adds
            // full alpha.
            noise.setPixel(i % 500, i / 500, 0xff000000 | r.nextInt(256) * 0x010101);
        }
        String image = HttpStandIn.start() + "files/c1-noise.png";
        try (FileOutputStream out = new FileOutputStream(new File(HttpStandIn.files, "c1-noise.png"))) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        noise.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // NO_WRAP keeps the base64 on one line so it can sit inside a JSON string literal.
        String imageData = "\"imageData\":\"" + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP) + "\"";
        String page = "\"title\":\"t\",\"summary\":\"s\",\"url\":\"http://127.0.0.1:8090/p\",\"image\":\"" + image + "\"";
        js = new Bridge(null);
        MainActivity main = js.start(null);

        // The mini-program share is sent while no WeChat package is installed, so no activity may
        // be started.
        share("1", page + ",\"userName\":\"gh_1\",\"path\":\"pages/a\"");
        assertNull(shadowOf(app).getNextStartedActivity());
        // Share type 3 without the QQ package answers at once with result 4.
        share("3", page);
        assertEquals("{\"result\":4}", js.awaitEvent("shareResult", 300));

        // Registering a PackageInfo under each package name makes the package manager report both
        // apps as installed.
        for (String p : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        share("1", page + ",\"userName\":\"gh_1\",\"path\":\"pages/a\"");
        // Type 1 becomes a mini-program object in scene 0 with a thumbnail under 128 KB.
        assertEquals("gh_1", sentToWechat("WXMiniProgramObject", 0, 128).getStringExtra("_wxminiprogram_username"));
        // Type 5 with this target becomes a web page in scene 1 with a thumbnail under 32 KB.
        share("5", page + ",\"target\":\"FreindCircle\"");
        assertEquals("http://127.0.0.1:8090/p", sentToWechat("WXWebpageObject", 1, 32).getStringExtra("_wxwebpageobject_webpageUrl"));
        // Passing both imageData and an image URL for type 2 yields an image object in scene 1
        // with a 100 px wide thumbnail.
        share("2", imageData + ",\"image\":\"" + image + "\"");
        assertTrue(sentToWechat("WXImageObject", 1, 0).getByteArrayExtra("_wximageobject_imageData").length > 0);
        // Type 6 with only imageData goes to scene 0.
        share("6", imageData);
        sentToWechat("WXImageObject", 0, 0);
        // A 100x100 copy is served under the thumb name, and its thumbnail must still decode 100
        // px wide.
        try (FileOutputStream out = new FileOutputStream(new File(HttpStandIn.files, "c1-thumb.png"))) {
            Bitmap.createScaledBitmap(noise, 100, 100, true).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        share("2", imageData + ",\"image\":\"" + image.replace("noise", "thumb") + "\"");
        sentToWechat("WXImageObject", 1, 0);
        for (int code : new int[]{0, -2}) {
            // Command type 2 carries a WeChat reply: errcode 0 must map to result 1 and -2 to
            // result 2.
            Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 2)
                    .putExtra("_wxapi_baseresp_errcode", code)).setup();
            assertEquals(code == 0 ? "{\"result\":1}" : "{\"result\":2}", js.awaitEvent("shareResult", 300));
        }

        // Two QQ-side shares are queued. The first Intent popped is taken as the type 4 request
        // and the second as the type 3 request.
        share("3", page);
        share("4", page);
        Intent qzone = shadowOf(main).getNextStartedActivity();
        Intent qq = shadowOf(main).getNextStartedActivity();
        // The type 3 Intent carries the image URL as a string; the type 4 Intent carries it as a
        // list.
        assertEquals(image, qq.getStringExtra("imageUrl"));
        assertEquals(image, qzone.getStringArrayListExtra("imageUrl").get(0));
        // An OK result with error code 0 answers result 3, while a cancelled result answers result
        // 4.
        shadowOf(main).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra("key_error_code", 0).putExtra("key_response", "{}"));
        assertEquals("{\"result\":3}", js.awaitEvent("shareResult", 300));
        shadowOf(main).receiveResult(qzone, Activity.RESULT_CANCELED, null);
        assertEquals("{\"result\":4}", js.awaitEvent("shareResult", 300));

        // A share without data and a non-JSON argument must both be ignored.
        js.call("UtilsModule.doThirdShare [\"{\\\"shareType\\\":\\\"1\\\"}\"]");
        js.call("UtilsModule.doThirdShare [\"not json\"]");
        // Idling lets any asynchronous share work finish before the final check.
        js.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void share(String type, String data) throws Exception {
        // Wraps data in the share envelope, then quotes it into one JS string argument. For
        // example, type "3" and "title":"t" become {"shareType":"3","data":{"title":"t"}} quoted.
        js.call("UtilsModule.doThirdShare [" + JSONObject.quote("{\"shareType\":\"" + type + "\",\"data\":{" + data + "}}") + "]");
    }

    /** The request WeChat got; its thumbnail under thumbKb, or 100 px wide when thumbKb is 0. */
    private Intent sentToWechat(String object, int scene, int thumbKb) {
        Intent sent = null;
        // Polls up to 100 steps of 20 ms, because the share starts WeChat asynchronously. If
        // nothing arrives, sent stays null and the test fails on the next line.
        for (int t = 0; t < 100 && sent == null; t++) {
            js.idle(20);
            sent = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(object, sent.getStringExtra("_wxobject_identifier_"));
        // The -1 default distinguishes a missing scene extra from scene 0.
        assertEquals(scene, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
        if (thumbKb > 0) {
            // thumbKb is in kilobytes, so 32 requires fewer than 32768 bytes.
            assertTrue(thumb.length + " bytes", thumb.length < thumbKb * 1024);
        } else {
            assertEquals(100, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        }
        return sent;
    }
}
