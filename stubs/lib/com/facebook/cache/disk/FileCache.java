// Stand-in for Fresco's FileCache (Fresco's pipeline needs its native libimagepipeline.so, which can't
// run under Robolectric): a folder holding one file per cached image, named by its key's SHA-1.
package com.facebook.cache.disk;

import com.facebook.cache.common.CacheKey;

import java.io.File;

import okio.ByteString;

public class FileCache {
    private final File dir;

    public FileCache(File dir) {
        this.dir = dir;
    }

    public boolean hasKey(CacheKey key) {
        return getFile(key).isFile();
    }

    /** Where the image of that key is (or would be) stored. */
    public File getFile(CacheKey key) {
        return new File(dir, ByteString.encodeUtf8(key.getUriString()).sha1().hex() + ".cnt");
    }
}
