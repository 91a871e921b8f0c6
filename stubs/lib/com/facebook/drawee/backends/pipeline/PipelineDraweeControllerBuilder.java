// Stand-in for Fresco's PipelineDraweeControllerBuilder (Fresco's pipeline needs its native
// libimagepipeline.so, which can't run under Robolectric): builds a controller that loads a URI through
// the pipeline, sets the bitmap on the main thread and tells its listener.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;

import java.util.concurrent.atomic.AtomicInteger;

public class PipelineDraweeControllerBuilder {
    private static final AtomicInteger IDS = new AtomicInteger();

    private ControllerListener listener;
    private Uri uri;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener listener) {
        this.listener = listener;
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    @SuppressWarnings("unchecked")
    public DraweeController build() {
        final String id = String.valueOf(IDS.getAndIncrement());
        final Uri uri = this.uri;
        final ControllerListener listener = this.listener;
        final Handler main = new Handler(Looper.getMainLooper());
        return view -> Fresco.getImagePipeline().fetchDecodedImage(uri, (bitmap, error) -> main.post(() -> {
            if (error != null) {
                if (listener != null) {
                    listener.onFailure(id, error);
                }
                return;
            }
            view.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onFinalImageSet(id, null, null);
            }
        }));
    }
}
