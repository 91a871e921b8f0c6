// Stand-in for Fresco's entry point: the real pipeline keeps image bytes in native memory through its
// libimagepipeline.so, which can't run under Robolectric, so every load failed; this one does the same
// jobs over BitmapFactory, a cache folder and HttpURLConnection.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class Fresco {
    private static volatile ImagePipelineFactory factory;

    public static void initialize(Context context) {
        factory = new ImagePipelineFactory(context);
    }

    public static ImagePipelineFactory getImagePipelineFactory() {
        if (factory == null) {
            throw new IllegalStateException("Fresco was not initialized");
        }
        return factory;
    }

    public static ImagePipeline getImagePipeline() {
        return getImagePipelineFactory().getImagePipeline();
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
