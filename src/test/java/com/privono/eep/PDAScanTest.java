/*
 * Checks the PDA scan screen. A decoded code is sent as scanResult and closes the screen, a camera
 * failure shows a toast, and the search button answers with a route that depends on searchTitle.
 * Here the camera frame comes from camera_frame.png in external storage, so writing or deleting
 * that file decides between a successful scan and a camera error.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import console.Bridge;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PDAScanTest {
    private Activity open(Bridge js, String title) throws Exception {
        js.call("UtilsModule.openPDAScanActivity [{\"searchTitle\":\"" + title + "\"}]");
        return Robolectric.buildActivity(PDAScanActivity.class, Shadows.shadowOf(js.activity).getNextStartedActivity()).setup().get();
    }

    @Test
    public void scanAndSearch() throws Exception {
        Bridge js = new Bridge(null);
        js.start(null);
        // the device's notification sound, played on a scan
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo());
        // Copies the QR module matrix into a 200x200 bitmap pixel by pixel: opaque black for set
        // modules, opaque white elsewhere.
        BitMatrix m = new QRCodeWriter().encode("6901234567892", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File frame = new File(Environment.getExternalStorageDirectory(), "camera_frame.png");
        // Creates the storage directory if it is missing so the PNG can be written.
        frame.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(frame)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity a = open(js, "输入顾客姓名/手机号码");
        // Waits up to 3 s for the decoded digits, longer than the other event waits.
        assertEquals("{\"scanResult\":\"6901234567892\"}", js.awaitEvent("PDAScanSearchEvent", 3000));
        assertTrue(a.isFinishing());

        frame.delete();
        a = open(js, "输入顾客姓名/手机号码");
        assertEquals("打开相机出错", ShadowToast.getTextOfLatestToast());
        // With the first title, search answers goCaseierSearchRoute and closes the screen. The
        // other title answers goMakeOrder.
        a.findViewById(R.id.pdaScanSearch).performClick();
        assertEquals("{\"result\":\"goCaseierSearchRoute\"}", js.awaitEvent("PDAScanSearchEvent", 200));
        assertTrue(a.isFinishing());
        open(js, "商品条码").findViewById(R.id.pdaScanSearch).performClick();
        assertEquals("{\"result\":\"goMakeOrder\"}", js.awaitEvent("PDAScanSearchEvent", 200));
    }
}
