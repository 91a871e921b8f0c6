// Stand-in for Fresco's ImagePipelineConfig (Fresco's pipeline needs its native libimagepipeline.so,
// which can't run under Robolectric): the pipeline settings, as set.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimmableRegistry;

public class ImagePipelineConfig {
    private final MemoryTrimmableRegistry memoryTrimmableRegistry;
    private final DiskCacheConfig mainDiskCacheConfig;

    private ImagePipelineConfig(Builder b) {
        memoryTrimmableRegistry = b.memoryTrimmableRegistry;
        mainDiskCacheConfig = b.mainDiskCacheConfig;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private MemoryTrimmableRegistry memoryTrimmableRegistry;
        private DiskCacheConfig mainDiskCacheConfig;

        public Builder setMemoryTrimmableRegistry(MemoryTrimmableRegistry registry) {
            memoryTrimmableRegistry = registry;
            return this;
        }

        public Builder setMainDiskCacheConfig(DiskCacheConfig config) {
            mainDiskCacheConfig = config;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
