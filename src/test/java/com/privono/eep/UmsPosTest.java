/*
 * Exercises the UmsPayModule bridge calls and the POS update checks. Before the AppHelper.payApp
 * hook is replaced, a card payment posts no bankPayResult and only shows a cancel toast. The
 * replacement lambda records each payment request and answers with a resCode the test can change
 * between calls. Scanning returns the code read from a text file on external storage, or an empty
 * result plus a timeout toast when the file is missing.
 */
package com.privono.eep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ums.AppHelper;

import console.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UmsPosTest {
    @Test
    public void cardAndScanPaymentsScannerAndUpdates() throws Exception {
        Bridge js = new Bridge(null);
        js.start(null);
        js.call("UmsPayModule.bankCardPay [12.34]");
        assertNull(js.awaitEvent("bankPayResult", 300));
        assertEquals("用户取消", ShadowToast.getTextOfLatestToast());

        List<String> asked = new ArrayList<>();
        // A one-element array lets the lambda see later changes to the result code.
        String[] resCode = {"00"};
        AppHelper.payApp = (name, id, data) -> {
            // Each entry records name/id/amount/tradeType, so the order and routing of all three
            // payments can be checked at the end.
            asked.add(name + "/" + id + "/" + data.opt("amt") + "/" + data.opt("tradeType"));
            return "{\"resultCode\":\"0\",\"resultMsg\":\"成功\",\"transData\":{\"resCode\":\"" + resCode[0]
                    + "\",\"resDesc\":\"d" + resCode[0] + "\",\"amt\":" + data.opt("amt") + "}}";
        };
        js.call("UmsPayModule.bankCardPay [12.34]");
        // The amount is sent in cents: 12.34 becomes 1234, echoed back inside the result, which is
        // itself a JSON string.
        assertEquals(1234, new JSONObject(new JSONObject(js.awaitEvent("bankPayResult", 300)).getString("result")).getInt("amt"));
        js.call("UmsPayModule.bankCardPayByStages [0.5]");
        assertEquals(50, new JSONObject(new JSONObject(js.awaitEvent("bankPayByStagesResult", 300)).getString("result")).getInt("amt"));
        // A non-"00" code still posts the result event, and its resDesc ("d51") is shown as a
        // toast.
        resCode[0] = "51";
        js.call("UmsPayModule.scanQrcode [2.5]");
        assertEquals("51", new JSONObject(new JSONObject(js.awaitEvent("scanQrcodePayResult", 300)).getString("result")).getString("resCode"));
        assertEquals("d51", ShadowToast.getTextOfLatestToast());
        // Only the QR-code payment is routed to the second app with tradeType useScan, and 2.5
        // becomes 250.
        assertEquals(List.of("银行卡收款/消费/1234/null", "银行卡收款/分期消费/50/null", "POS 通/POS通/250/useScan"), asked);

        File code = new File(Environment.getExternalStorageDirectory(), "ums_scan.txt");
        Files.write(code.toPath(), "6901234567892\n".getBytes());
        // The scan answers with the first line of the file.
        js.call("UmsPayModule.scan");
        assertEquals("{\"result\":\"6901234567892\"}", js.awaitEvent("scanResult", 1000));
        code.delete();
        js.call("UmsPayModule.scan");
        // With the file gone, advancing the main looper 31 seconds triggers the empty answer and
        // the timeout toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("{\"result\":\"\"}", js.awaitEvent("scanResult", 100));
        assertEquals("扫码超时", ShadowToast.getTextOfLatestToast());

        js.call("UtilsModule.checkCposUpdate");
        js.call("UtilsModule.checkCposxUpdate");
        assertNull(js.awaitEvent("newUmsCposVersion", 200));
        // Zero wait is enough, because the previous call already idled 200 ms for both checks.
        assertNull(js.awaitEvent("newUmsCposxVersion", 0));
    }
}
