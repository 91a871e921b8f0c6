// Stand-in for OkGo 3.x's HttpLoggingInterceptor (not served): an okhttp3 Interceptor that logs request
// and response lines (with headers and text bodies at BODY) through java.util.logging and passes them on.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {

    /**
     * This stub has only NONE and BODY; OkGo's Level also has BASIC and HEADERS, so here anything
     * other than NONE logs the full request and response.
     */
    public enum Level { NONE, BODY }

    private final Logger logger;
    private volatile Level printLevel = Level.NONE;
    private volatile java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        log("--> " + request.method() + " " + request.url());
        log(request.headers().toString());
        if (request.body() != null && isText(request.body().contentType())) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            log(buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + e);
            throw e;
        }
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        log("<-- " + response.code() + " " + response.message() + " " + response.request().url() + " (" + ms + "ms)");
        log(response.headers().toString());
        if (response.body() != null && isText(response.body().contentType())) {
            log(response.peekBody(1024 * 1024).string());
        }
        log("<-- END HTTP");
        return response;
    }

    private void log(String message) {
        logger.log(colorLevel, message);
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded");
    }
}
