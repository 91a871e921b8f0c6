// Stands in for Chinaums UPOS SDK's OnScanListener (POS barcode scanner, not here): a scan's
// outcome (0 with the code's bytes, -3 timeout).
package com.ums.upos.sdk.scanner;

public interface OnScanListener {
    void onScanResult(int code, byte[] data);
}
