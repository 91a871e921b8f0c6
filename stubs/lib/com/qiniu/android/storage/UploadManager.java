// Stands in for Qiniu's UploadManager (it calls Qiniu's fixed region and DNS servers, which can't be
// had and must not be called): put sends the data with okhttp as a multipart POST to
// <Configuration.upHost>/ with the form fields key, token and file; the server's JSON answer and
// HTTP status come back to the handler on the main thread. The cancellation signal is asked before
// sending and between chunks (abort: statusCode -2 "cancelled"). No progress is told (the app
// passes no progress handler).
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public final class UploadManager {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final int CHUNK = 16 * 1024;

    private final Configuration config;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        this.config = config;
    }

    public void put(final byte[] data, final String key, String token,
                    final UpCompletionHandler handler, UploadOptions options) {
        final UpCancellationSignal signal = options != null ? options.cancellationSignal : null;
        final String host = config.upHost;
        final long start = System.currentTimeMillis();
        if (data == null || data.length == 0) {
            finish(handler, key, new ResponseInfo(ResponseInfo.ZERO_SIZE, "file or data size is zero", host, 0), null);
            return;
        }
        if (isCancelled(signal)) {
            finish(handler, key, new ResponseInfo(ResponseInfo.CANCELLED, "cancelled", host, 0), null);
            return;
        }
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        form.addFormDataPart("token", token == null ? "" : token);
        form.addFormDataPart("file", key != null ? key : "file", new SendBody(data, signal));
        Request request = new Request.Builder().url(host + "/").post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                double secs = (System.currentTimeMillis() - start) / 1000.0;
                if (isCancelled(signal)) {
                    finish(handler, key, new ResponseInfo(ResponseInfo.CANCELLED, "cancelled", host, secs), null);
                } else {
                    finish(handler, key, new ResponseInfo(ResponseInfo.NETWORK_ERROR, String.valueOf(e), host, secs), null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    // not a JSON answer: passed on as null
                }
                int code = response.code();
                String error = null;
                if (code != 200) {
                    error = json != null && json.has("error") ? json.optString("error") : body;
                }
                double secs = (System.currentTimeMillis() - start) / 1000.0;
                finish(handler, key, new ResponseInfo(code, error, host, secs), json);
            }
        });
    }

    private static boolean isCancelled(UpCancellationSignal signal) {
        return signal != null && signal.isCancelled();
    }

    private void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                        final JSONObject response) {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }

    /** The file part: written in chunks, asking the cancellation signal before each. */
    private static final class SendBody extends RequestBody {
        private final byte[] data;
        private final UpCancellationSignal signal;

        SendBody(byte[] data, UpCancellationSignal signal) {
            this.data = data;
            this.signal = signal;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return data.length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            for (int off = 0; off < data.length; off += CHUNK) {
                if (isCancelled(signal)) {
                    throw new IOException("cancelled");
                }
                sink.write(data, off, Math.min(CHUNK, data.length - off));
            }
        }
    }
}
