// Stand-in for Fresco's ImagePipelineConfig (Fresco's pipeline needs its native libimagepipeline.so,
// which can't run under Robolectric): nothing reads the pipeline settings here, so the builder keeps none.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class ImagePipelineConfig {
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setMemoryTrimmableRegistry(MemoryTrimmableRegistry registry) {
            return this;
        }

        public Builder setBitmapMemoryCacheParamsSupplier(Supplier<MemoryCacheParams> supplier) {
            return this;
        }

        public Builder setMainDiskCacheConfig(DiskCacheConfig config) {
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig();
        }
    }
}
