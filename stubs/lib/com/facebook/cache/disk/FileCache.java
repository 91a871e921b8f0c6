// Stand-in for Fresco's FileCache (Fresco's pipeline needs its native libimagepipeline.so, which can't
// run under Robolectric): a folder holding one file per cached image, named by its key's SHA-1.
package com.facebook.cache.disk;

import com.facebook.cache.common.CacheKey;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
        try {
            byte[] sha = MessageDigest.getInstance("SHA-1")
                    .digest(key.getUriString().getBytes(StandardCharsets.UTF_8));
            return new File(dir, String.format("%040x", new BigInteger(1, sha)) + ".cnt");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
