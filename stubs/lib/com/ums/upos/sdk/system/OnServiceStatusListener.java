// Stands in for Chinaums UPOS SDK's OnServiceStatusListener (POS terminal services, not here):
// the device service login status (0 logged in, 2 already logged in).
package com.ums.upos.sdk.system;

public interface OnServiceStatusListener {
    void onStatus(int status);
}
