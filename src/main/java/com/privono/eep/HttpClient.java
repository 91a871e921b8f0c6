/*
 * Fetches boot-page advertisement data with blocking OkHttp calls through one lazily created
 * instance. setHost must be called first, since each URL is host plus a path beginning "api/", so
 * host needs its trailing slash. Each JSON reply is unwrapped from an envelope of isSuccess, code,
 * data and message. On success data is returned, and on failure message is shown as a toast.
 * Failures, unparseable bodies and I/O errors return null.
 */
package com.privono.eep;

import com.blankj.utilcode.util.ToastUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    /**
     * Connect and read each time out after 1 second, after which execute throws an IOException and
     * the callers return null.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.SECONDS)
            .readTimeout(1, TimeUnit.SECONDS)
            .build();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final String POST = "post";
    private static final String GET = "get";
    private static HttpClient httpClient = null;
    private String host = null;

    public static HttpClient getInstance() {
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        return httpClient;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public JSONObject getEepBootPage() {
        Request request = requestCreator(GET, host + "api/cms/bootPageAdvertisement/valid");
        if (request != null) {
            try {
                return getResponseData(client.newCall(request).execute().body().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public JSONArray getCposBootPage() {
        // Built directly rather than through requestCreator, adding a clientType header of "6".
        String url = host + "api/cms/advertisement?typeCode=cposBootPage";
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("clientType", "6")
                .url(url)
                .build();
        log(request.toString());
        if (request != null) {
            try {
                return getResponseArrayData(client.newCall(request).execute().body().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private Request requestCreator(String method, String url) {
        return requestCreator(method, url, null);
    }

    /**
     * Only "post" and "get" produce a request; any other method yields null and the caller returns
     * null. POST calls need a body.
     */
    private Request requestCreator(String method, String url, RequestBody body) {
        if (POST.equals(method)) {
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json")
                    .url(url)
                    .post(body)
                    .build();
            log(request.toString());
            return request;
        } else if (GET.equals(method)) {
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/json")
                    .url(url)
                    .build();
            log(request.toString());
            return request;
        } else {
            return null;
        }
    }

    private JSONObject getResponseData(String resBody) {
        log(resBody);
        JSONObject body = null;
        try {
            body = new JSONObject(resBody);
            boolean isSuccess = body.getBoolean("isSuccess");
            // The value is unused, but getString throws when "code" is absent, so such a reply
            // returns null even with isSuccess true.
            String code = body.getString("code");
            if (isSuccess) {
                try {
                    return body.getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A successful reply with no object under "data" gives an empty object,
                    // keeping null for failures.
                    return new JSONObject();
                }
            } else {
                // If "message" is missing the JSONException is caught and null is returned without
                // a toast.
                ToastUtils.showShort(body.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same envelope handling as getResponseData, but data must be an array, and a successful reply
     * without one gives an empty array.
     */
    private JSONArray getResponseArrayData(String resBody) {
        log(resBody);
        JSONObject body = null;
        try {
            body = new JSONObject(resBody);
            boolean isSuccess = body.getBoolean("isSuccess");
            String code = body.getString("code");
            if (isSuccess) {
                try {
                    return body.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return new JSONArray();
                }
            } else {
                ToastUtils.showShort(body.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void log(String msg) {
    }
}
