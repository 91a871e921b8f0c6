// Stand-in for Fresco's ImagePipelineFactory (Fresco's pipeline needs its native libimagepipeline.so,
// which can't run under Robolectric): holds the pipeline and its main disk cache (the app's cache folder).
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.cache.disk.FileCache;

import java.io.File;

public class ImagePipelineFactory {
    private final FileCache mainFileCache;
    private final ImagePipeline imagePipeline;

    public ImagePipelineFactory(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "image_cache");
        dir.mkdirs();
        mainFileCache = new FileCache(dir);
        imagePipeline = new ImagePipeline(context.getApplicationContext(), mainFileCache);
    }

    public FileCache getMainFileCache() {
        return mainFileCache;
    }

    public ImagePipeline getImagePipeline() {
        return imagePipeline;
    }
}
