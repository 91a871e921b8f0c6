// Stand-in for OkGo 3.x's FileCallback (not served): writes the response body to destFileDir/destFileName
// (name from the URL's last segment when null), posting download progress to the main thread.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The stub names the file only from the URL's last path segment, or "download", never from a
 * Content-Disposition header as OkGo does, and fills in only currentSize of each Progress, while
 * OkGo's Progress also carries the total size and fraction.
 */
public abstract class FileCallback implements Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        String name = destFileName;
        if (name == null || name.isEmpty()) {
            List<String> segments = response.request().url().pathSegments();
            name = segments.get(segments.size() - 1);
            if (name.isEmpty()) {
                name = "download";
            }
        }
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name);
        long current = 0;
        long lastPost = 0;
        Handler main = new Handler(Looper.getMainLooper());
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastPost >= 300) {
                    lastPost = now;
                    postProgress(main, current);
                }
            }
        }
        postProgress(main, current);
        return file;
    }

    private void postProgress(Handler main, long current) {
        Progress progress = new Progress();
        progress.currentSize = current;
        main.post(() -> downloadProgress(progress));
    }
}
