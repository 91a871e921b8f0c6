// Stands in for Huawei HMS 2.x's HuaweiApiAvailability (push service, not served): no HMS app can
// be installed or updated here, so no connection error is resolvable by the user.
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** Nothing to offer the user (no HMS installer here); starts no activity. */
    public boolean resolveError(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
