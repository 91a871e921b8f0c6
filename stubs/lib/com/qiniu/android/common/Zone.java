// Stands in for Qiniu's Zone (an upload region; Qiniu's regions can't be had): a marker only, every
// upload goes to the stand-in storage server (see storage/Configuration).
package com.qiniu.android.common;

public class Zone {
}
