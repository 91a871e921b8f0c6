// Stands in for Chinaums UPOS SDK's ScannerManager (POS barcode scanner, not here): the "scanned"
// barcode is the text of <external storage>/ums_scan.txt (trailing line break dropped). startScan
// looks for it every half second until the timeout, then answers -3; results on the main thread.
package com.ums.upos.sdk.scanner;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ums.upos.sdk.exception.CallServiceException;
import com.ums.upos.sdk.exception.SdkException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class ScannerManager {
    public static final int RESULT_OK = 0;
    public static final int RESULT_TIMEOUT = -3;
    private static final long POLL_MS = 500;

    private Context context;

    public void initContext(Context context) {
        this.context = context;
    }

    /**
     * Does nothing in this stub, so the bundle's scanner settings are ignored, unlike the SDK,
     * which sets the scanner up from them.
     */
    public void initScanner(Bundle bundle) throws SdkException, CallServiceException {
    }

    public void startScan(int timeoutSec, final OnScanListener listener) throws SdkException, CallServiceException {
        if (context == null) {
            throw new SdkException("initContext was not called");
        }
        final long end = SystemClock.uptimeMillis() + timeoutSec * 1000L;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                byte[] code = readCode();
                if (code != null) {
                    listener.onScanResult(RESULT_OK, code);
                } else if (SystemClock.uptimeMillis() >= end) {
                    listener.onScanResult(RESULT_TIMEOUT, null);
                } else {
                    handler.postDelayed(this, POLL_MS);
                }
            }
        });
    }

    private static byte[] readCode() {
        try {
            byte[] data = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "ums_scan.txt").toPath());
            int n = data.length;
            while (n > 0 && (data[n - 1] == '\n' || data[n - 1] == '\r')) {
                n--;
            }
            return n > 0 ? Arrays.copyOf(data, n) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
