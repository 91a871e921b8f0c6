// Stands in for Chinaums UPOS SDK's SdkException (POS terminal services, not here): a device
// service call failed.
package com.ums.upos.sdk.exception;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
