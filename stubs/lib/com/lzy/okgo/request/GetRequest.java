// Stand-in for OkGo 3.x's GetRequest (not served): runs the GET on a worker thread through OkGo's
// OkHttpClient and hands the result to the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Request;

public class GetRequest<T> {

    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The stub runs each request on a new thread and calls only onSuccess or onError; OkGo's
     * execute also calls onStart before the request and onFinish after it.
     */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Response<T> result;
            try {
                Request request = new Request.Builder().url(url).tag(tag).get().build();
                try (okhttp3.Response raw = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
                    if (!raw.isSuccessful()) {
                        throw new IOException("HTTP " + raw.code() + " " + raw.message() + " for " + url);
                    }
                    result = Response.success(callback.convertResponse(raw));
                }
            } catch (Throwable e) {
                result = Response.error(e);
            }
            final Response<T> response = result;
            main.post(() -> {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            });
        }, "OkGo-" + url).start();
    }
}
