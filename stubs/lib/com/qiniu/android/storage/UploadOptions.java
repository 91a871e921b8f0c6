// Stands in for Qiniu's UploadOptions (the SDK calls Qiniu's servers): the options of one upload.
// Only the cancellation signal is used (the app passes no params, MIME type or progress handler).
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.cancellationSignal = cancellationSignal;
    }
}
