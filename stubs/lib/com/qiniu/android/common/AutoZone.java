// Stands in for Qiniu's AutoZone (asks Qiniu's servers for the bucket's region, which must not be
// called): a Zone marker only.
package com.qiniu.android.common;

public class AutoZone extends Zone {
    public static final AutoZone autoZone = new AutoZone();
}
