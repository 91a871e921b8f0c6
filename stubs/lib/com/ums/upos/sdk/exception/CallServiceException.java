// Stands in for Chinaums UPOS SDK's CallServiceException (POS terminal services, not here): the
// device service could not be called.
package com.ums.upos.sdk.exception;

public class CallServiceException extends Exception {
    public CallServiceException(String message) {
        super(message);
    }
}
