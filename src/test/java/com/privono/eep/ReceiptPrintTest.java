/*
 * Prints receipts and base64 images through UmsPayModule and checks the files written to the app's
 * ums_printed folder. Each print needs storage permission, requested with code 11010 through a
 * permission activity whose result answer() feeds back. A denial starts nothing. A grant opens
 * ResultActivity, which fills in the receipt, saves it as a numbered PNG that carries a QR code,
 * shows "打印成功" and finishes. Files count up from 1.png, so each step asserts the running total;
 * printTips2screen prints directly while the permission is held and asks again after it is
 * revoked.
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
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import console.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptPrintTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The folder the prints land in; printed.list().length is the running count of printed files.
     */
    private final File printed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ums_printed");
    private MainActivity main;

    @Test
    public void receiptsAndImagesPrintOnceStorageIsGranted() throws Exception {
        Bridge js = new Bridge(null);
        main = js.start(null);
        // The product list holds one real item and the string "bad"; the receipt shows a single
        // row, so the non-object entry is skipped.
        String order = "[" + JSONObject.quote("{\"orderNo\":\"NO42\",\"cashierName\":\"Ann\",\"cashierNo\":\"7\",\"productList\":"
                + "[{\"productName\":\"Tea\",\"quantity\":2,\"salesPrice\":\"4.95\",\"amount\":\"9.90\"},\"bad\"]}") + "]";
        js.call("UmsPayModule.printTips " + order);
        answer(PackageManager.PERMISSION_DENIED);
        assertNull(shadowOf(main).getNextStartedActivity());
        js.call("UmsPayModule.printTips " + order);
        answer(PackageManager.PERMISSION_GRANTED);
        // An empty type marks a plain printTips print, and it becomes the first file.
        ResultActivity receipt = print("", 1);
        assertEquals("NO42 7-Ann", ((TextView) receipt.findViewById(R.id.texdfteeView61wee)).getText() + " "
                + ((TextView) receipt.findViewById(R.id.texdftsseeView61wee)).getText());
        assertEquals(1, ((ViewGroup) receipt.findViewById(R.id.ddddxxxx)).getChildCount());
        ViewGroup shown = receipt.findViewById(R.id.scrollViewwwwww);
        Bitmap png = BitmapFactory.decodeFile(new File(printed, "1.png").getPath());
        // The PNG takes the scroll view's width and its first child's height, so the whole receipt
        // content is captured, not only the visible part.
        assertEquals(shown.getWidth() + "x" + shown.getChildAt(0).getHeight(), png.getWidth() + "x" + png.getHeight());
        int[] px = new int[png.getWidth() * png.getHeight()];
        png.getPixels(px, 0, png.getWidth(), 0, 0, png.getWidth(), png.getHeight());
        // The QR code decodes to the order number and source, wrapped in single quotes exactly as
        // produced.
        assertEquals("'{\"orderCode\":\"NO42\",\"sourceFrom\":\"tips\"}'", new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(png.getWidth(), png.getHeight(), px)))).getText());

        // The permission is still held, so this call opens ResultActivity with type "2screen"
        // without asking.
        js.call("UmsPayModule.printTips2screen " + order);
        print("2screen", 2);
        // Revoking storage makes the next call ask again before it prints file 3.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        js.call("UmsPayModule.printTips2screen " + order);
        answer(PackageManager.PERMISSION_GRANTED);
        print("2screen", 3);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        String image = "UmsPayModule.printBase64Image [\"" + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP) + "\"]";
        // The first image prints while the permission is held (file 4). After the revoke the
        // second one waits, so the count stays at 4 until the grant, and then 5.png holds the
        // 8-pixel-wide image.
        js.call(image);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        js.call(image);
        assertEquals(4, printed.list().length);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(8, BitmapFactory.decodeFile(new File(printed, "5.png").getPath()).getWidth());
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that the last request used code 11010 and takes the activity started for it. When
     * granting, it grants on the application first, then returns a result holding the permission
     * names and grant codes.
     */
    private void answer(int grant) {
        assertEquals(11010, shadowOf(main).getLastRequestedPermission().requestCode);
        Intent ask = shadowOf(main).getNextStartedActivity();
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant}));
    }

    private ResultActivity print(String type, int n) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(type, started.getStringExtra("type"));
        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, started).setup().get();
        // Idling the main looper for 600 ms lets the posted save, toast and finish run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(shown.isFinishing());
        assertEquals("打印成功", ShadowToast.getTextOfLatestToast());
        assertEquals(n, printed.list().length);
        return shown;
    }
}
