/*
 * Runs ocrScan for an ID card front, an ID card back and a bank card, with recognition results
 * read from wbocr_card.json in external storage. Each answer arrives as OcrScanResultEvent, and
 * the ID card sides also carry their image as Base64 JPEG. Native graphics mode gives the bitmaps
 * real pixels, so the JPEG written here can be decoded again and its width checked.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import console.Bridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrScanTest {

    @Test
    public void idFrontBackAndBankCardComeBackWithTheirFields() throws Exception {
        Bridge js = new Bridge(null);
        js.start(null);
        File dir = Environment.getExternalStorageDirectory();
        File photo = new File(dir, "card.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 640x400 JPEG serves as both card images, and only its width is checked
            // later.
            Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File card = new File(dir, "wbocr_card.json");
        // One result file holds the fields for all three card types, and each scan type picks out
        // its own.
        Files.write(card.toPath(), new JSONObject().put("name", "张三").put("cardNum", "110101199001011234")
                .put("frontFullImageSrc", photo.getPath()).put("validDate", "2015.01.01-2035.01.01")
                .put("backFullImageSrc", photo.getPath()).put("bankcardNo", "6222020200112233445").toString().getBytes("UTF-8"));
        // The request is changed in place, so every scan reuses these fields and only the
        // card-type field differs.
        JSONObject in = new JSONObject().put("nonceStr", "n1").put("orderNo", "o1").put("wbappid", "app").put("userId", "u1").put("sign", "s1");

        JSONObject front = scan(js, in.put("WBOCRSDKType", "WBOCRSDKTypeIDCardFrontSide"));
        // The front side returns the name, the card number renamed to idcard, and the requested
        // type echoed back.
        assertEquals("张三 110101199001011234 WBOCRSDKTypeIDCardFrontSide", front.getString("name") + " " + front.getString("idcard") + " " + front.getString("WBOCRSDKType"));
        byte[] jpeg = Base64.decode(front.getString("imgBase64Str"), Base64.DEFAULT);
        assertEquals(640, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        JSONObject back = scan(js, in.put("WBOCRSDKType", "WBOCRSDKTypeIDCardBackSide"));
        assertEquals("2015.01.01-2035.01.01 WBOCRSDKTypeIDCardBackSide", back.getString("validDate") + " " + back.getString("WBOCRSDKType"));
        // Both sides point at the same photo, so their Base64 strings are equal.
        assertEquals(front.getString("imgBase64Str"), back.getString("imgBase64Str"));
        // A bank card result carries only the card number and the type, with no image.
        assertEquals("{\"bankcardNo\":\"6222020200112233445\",\"WBOCRSDKType\":\"WBOCRSDKTypeBankCard\"}",
                scan(js, in.put("WBOCRSDKType", "WBOCRSDKTypeBankCard")).toString());

        card.delete();
        // Without the result file, the type field holds a recognition-failure message instead of a
        // card type.
        assertEquals("{\"WBOCRSDKType\":\"未识别到银行卡\"}", scan(js, in).toString());
        js.call("UtilsModule.ocrScan " + new JSONArray().put(in.put("sign", "").toString()));
        // An empty sign produces no event at all within 300 ms.
        assertNull(js.awaitEvent("OcrScanResultEvent", 300));
    }

    private static JSONObject scan(Bridge js, JSONObject in) throws Exception {
        js.call("UtilsModule.ocrScan " + new JSONArray().put(in.toString()));
        return new JSONObject(js.awaitEvent("OcrScanResultEvent", 2000));
    }
}
