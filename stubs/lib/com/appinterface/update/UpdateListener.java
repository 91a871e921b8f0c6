// Stands in for the UMS app store's UpdateListener (terminal app-store updater, not here): the app
// subclasses it; ret 1 would mean a new version, 0 means none.
package com.appinterface.update;

public class UpdateListener {
    public void onCheckUpdateResult(int ret, AppJson appJson) {
    }

    public void onProgress(int progress) {
    }
}
