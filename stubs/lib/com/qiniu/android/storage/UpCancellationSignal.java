// Stands in for Qiniu's UpCancellationSignal (the SDK calls Qiniu's servers): asked before and
// while an upload is sent; true aborts it.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
