// Stand-in for Fresco's ImagePipeline (Fresco's pipeline needs its native libimagepipeline.so, which
// can't run under Robolectric): fetches images (http(s) into the disk cache, other URIs through the
// ContentResolver) off the main thread, decodes them with BitmapFactory and keeps them in a memory cache.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImagePipeline {
    /** Gets the decoded image, or the reason there is none; called on a worker thread. */
    public interface Callback {
        void onResult(Bitmap bitmap, Throwable error);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ImagePipeline");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final FileCache fileCache;
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    ImagePipeline(Context context, FileCache fileCache) {
        this.context = context;
        this.fileCache = fileCache;
    }

    public void clearMemoryCaches() {
        memoryCache.evictAll();
    }

    /** Network images only; local ones are read from their source each time. */
    public void prefetchToDiskCache(final ImageRequest request, Object callerContext) {
        if (!isNetwork(request.getSourceUri())) {
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                toDiskCache(request.getSourceUri());
            } catch (IOException e) {
                Log.w("ImagePipeline", "prefetch of " + request.getSourceUri() + " failed", e);
            }
        });
    }

    /** Loads the image at uri (memory cache, disk cache, then its source) and hands it to callback. */
    public void fetchDecodedImage(final Uri uri, final Callback callback) {
        EXECUTOR.execute(() -> {
            try {
                Bitmap bitmap = memoryCache.get(uri.toString());
                if (bitmap == null) {
                    bitmap = decode(uri);
                    memoryCache.put(uri.toString(), bitmap);
                }
                callback.onResult(bitmap, null);
            } catch (IOException e) {
                callback.onResult(null, e);
            }
        });
    }

    private Bitmap decode(Uri uri) throws IOException {
        Bitmap bitmap;
        if (isNetwork(uri)) {
            bitmap = BitmapFactory.decodeFile(toDiskCache(uri).getPath());
        } else {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        if (bitmap == null) {
            throw new IOException("not an image: " + uri);
        }
        return bitmap;
    }

    private static boolean isNetwork(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /** Downloads a network image into the disk cache unless it is there; returns its file. */
    private File toDiskCache(Uri uri) throws IOException {
        File file = fileCache.getFile(new SimpleCacheKey(uri.toString()));
        if (file.isFile()) {
            return file;
        }
        File part = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
            }
            try (InputStream in = conn.getInputStream()) {
                Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            conn.disconnect();
        }
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }
}
