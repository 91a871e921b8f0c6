// Stand-in for Fresco's SimpleCacheKey (Fresco's pipeline needs its native libimagepipeline.so, which
// can't run under Robolectric): a cache key made from a string.
package com.facebook.cache.common;

public class SimpleCacheKey implements CacheKey {
    private final String key;

    public SimpleCacheKey(String key) {
        this.key = key;
    }

    @Override
    public String getUriString() {
        return key;
    }
}
