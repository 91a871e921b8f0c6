// Stand-in for Fresco's CacheKey (Fresco's pipeline needs its native libimagepipeline.so, which can't
// run under Robolectric): the key of a cached image, its URI text.
package com.facebook.cache.common;

public interface CacheKey {
    String getUriString();
}
