// Stand-in for Fresco's DiskCacheConfig (Fresco's pipeline needs its native libimagepipeline.so, which
// can't run under Robolectric): the stand-in pipeline keeps no size limits, so the builder keeps nothing.
package com.facebook.cache.disk;

import android.content.Context;

public class DiskCacheConfig {
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setMaxCacheSize(long size) {
            return this;
        }

        public Builder setMaxCacheSizeOnLowDiskSpace(long size) {
            return this;
        }

        public Builder setMaxCacheSizeOnVeryLowDiskSpace(long size) {
            return this;
        }

        public DiskCacheConfig build() {
            return new DiskCacheConfig();
        }
    }
}
