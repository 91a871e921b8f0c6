// Stands in for Huawei HMS 2.x's ConnectionResult (push service, not served): why a
// HuaweiApiClient could not connect.
package com.huawei.hms.api;

public class ConnectionResult {
    /** HMS is not on this device (it is not a Huawei/Honor device). */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
