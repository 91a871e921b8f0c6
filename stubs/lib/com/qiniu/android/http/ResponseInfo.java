// Stands in for Qiniu's ResponseInfo (the SDK calls Qiniu's servers): the outcome of one upload to
// the stand-in storage server. statusCode is the HTTP status, or one of the negative codes below.
package com.qiniu.android.http;

public final class ResponseInfo {
    public static final int ZERO_SIZE = -6;
    public static final int CANCELLED = -2;
    public static final int NETWORK_ERROR = -1;

    public final int statusCode;
    public final String error;
    public final String host;
    public final double duration;

    public ResponseInfo(int statusCode, String error, String host, double duration) {
        this.statusCode = statusCode;
        this.error = error;
        this.host = host;
        this.duration = duration;
    }

    public boolean isOK() {
        return statusCode == 200;
    }

    @Override
    public String toString() {
        return "{ResponseInfo status:" + statusCode + ", error:" + error + ", host:" + host
                + ", duration:" + duration + " s}";
    }
}
