// Stands in for Huawei HMS 2.x's TokenResult (push service, not served): the status of a token
// request; the token itself reaches PushReceiver.onToken as a broadcast.
package com.huawei.hms.support.api.push;

public class TokenResult {
    private final int statusCode;
    private final String statusMessage;

    public TokenResult(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "TokenResult{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
    }
}
