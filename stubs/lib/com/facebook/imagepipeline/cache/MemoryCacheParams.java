// Stand-in for Fresco's MemoryCacheParams (Fresco's pipeline needs its native libimagepipeline.so, which
// can't run under Robolectric): the limits of a memory cache; the app builds them but nothing reads them.
package com.facebook.imagepipeline.cache;

public class MemoryCacheParams {
    public MemoryCacheParams(int maxCacheSize, int maxCacheEntries, int maxEvictionQueueSize,
            int maxEvictionQueueEntries, int maxCacheEntrySize) {
    }
}
