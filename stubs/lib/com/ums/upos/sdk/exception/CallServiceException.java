// Stands in for Chinaums UPOS SDK's CallServiceException (POS terminal services, not here): the
// device service could not be called; the stand-in service never fails so.
package com.ums.upos.sdk.exception;

public class CallServiceException extends Exception {
}
