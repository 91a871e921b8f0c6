// Stand-in for Fresco's PipelineDraweeControllerBuilder (Fresco's pipeline needs its native
// libimagepipeline.so, which can't run under Robolectric): builds a controller that loads a URI through
// the pipeline, sets the bitmap on the main thread and tells its listener.
package com.facebook.drawee.backends.pipeline;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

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

    public DraweeController build() {
        return new Controller(String.valueOf(IDS.getAndIncrement()), uri, listener);
    }

    private static class Controller implements DraweeController {
        private final String id;
        private final Uri uri;
        private final ControllerListener listener;

        Controller(String id, Uri uri, ControllerListener listener) {
            this.id = id;
            this.uri = uri;
            this.listener = listener;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void loadInto(final ImageView view) {
            final Handler main = new Handler(Looper.getMainLooper());
            Fresco.getImagePipeline().fetchDecodedImage(uri, (bitmap, error) -> main.post(() -> {
                if (error != null) {
                    if (listener != null) {
                        listener.onFailure(id, error);
                    }
                    return;
                }
                view.setImageBitmap(bitmap);
                if (listener != null) {
                    listener.onFinalImageSet(id, info(bitmap), null);
                }
            }));
        }

        private static ImageInfo info(final Bitmap bitmap) {
            return new ImageInfo() {
                @Override
                public int getWidth() {
                    return bitmap.getWidth();
                }

                @Override
                public int getHeight() {
                    return bitmap.getHeight();
                }
            };
        }
    }
}
