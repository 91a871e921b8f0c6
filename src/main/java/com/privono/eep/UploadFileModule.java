/*
 * Provides a React Native module that lets JavaScript set an upload token server and an access
 * token, pick files, and then upload each chosen image. chooseFile hands the request to the main
 * activity's photo picker and registers a callback. When that callback fires,
 * getQiNiuTokenUploadFile asks the token server for one token per chosen file on a background
 * thread. It then compresses each image and passes its bytes, token and key to the activity's
 * upload method. All state lives in fields on the main activity, so setUploadNeedParams must run
 * before chooseFile for the request to carry the right server and header.
 */
package com.privono.eep;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.LogUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileModule extends ReactContextBaseJavaModule {
    /**
     * Looked up once in the constructor, and every method here reads and writes upload state
     * through it. If the application has no main activity at construction time, later calls fail
     * with a NullPointerException.
     */
    private MainActivity mMainActivity = null;

    public UploadFileModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mMainActivity = ((MainApplication)reactContext.getApplicationContext()).getMainActivity();
    }

    /**
     * Only keys present in the JSON overwrite stored values, so a call with just accessToken keeps
     * the earlier server. Malformed JSON is logged and leaves both values unchanged.
     */
    @ReactMethod
    public void setUploadNeedParams(String argsStr) {
        try {
            JSONObject argsObj = new JSONObject(argsStr);
            if (argsObj.has("uploadTokenServer")) {
                mMainActivity.uploadTokenServer = argsObj.getString("uploadTokenServer");
            }
            if (argsObj.has("accessToken")) {
                mMainActivity.accessToken = argsObj.getString("accessToken");
            }
        }catch (Exception e){
            LogUtils.d(e.toString());
        }
    }

    @ReactMethod
    public void chooseFile(String argObj) {
        //上传图片
        mMainActivity.isGetQiNiuToken = true;
        // Sets the flag that marks this pick as an upload, then starts the picker. The callback
        // registered next is what turns the picked files into uploads.
        mMainActivity.photoManager(argObj);
        mMainActivity.setGetQiNiuTokenCallback(new MainActivity.GetQiNiuTokenCallback() {
            @Override
            public void run() {
                getQiNiuTokenUploadFile();
            }
        });
    }

    private void getQiNiuTokenUploadFile() {
        try {
            // The URL is the server prefix with the count of chosen files appended. For example, a
            // prefix ending in "count=" and three chosen files gives "...count=3".
            String uploadTokenUrl = mMainActivity.uploadTokenServer + mMainActivity.chooseFileResult.length();
            // The request runs on a new thread because OkHttp's execute blocks. Results come back
            // only as events on the activity, never as a return value.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Request.Builder builder = new Request.Builder()
                            .url(uploadTokenUrl).get();
                    // Without a stored access token the request is sent with no Authorization
                    // header.
                    if (mMainActivity.accessToken != null) {
                        builder.addHeader("Authorization", "Bearer " + mMainActivity.accessToken);
                    }
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = builder.build();
                    try {
                        // The body is read as text whatever the HTTP status. An error reply whose
                        // body is not JSON ends in the JSONException branch and reports failure.
                        String result = okHttpClient.newCall(request).execute().body().string();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            boolean isSuccess = false;
                            // Both field spellings are accepted. If both are present, "success"
                            // wins because it is read last. With neither, the reply counts as
                            // failure.
                            if (jsonObject.has("isSuccess")) {
                                isSuccess = jsonObject.getBoolean("isSuccess");
                            }
                            if (jsonObject.has("success")) {
                                isSuccess = jsonObject.getBoolean("success");
                            }
                            if (isSuccess) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String imageUrlHost = data.getString("url");
                                mMainActivity.setImageUrlHost(imageUrlHost);
                                JSONArray tokens = data.getJSONArray("tokens");

                                // Files and tokens are paired by index, so token i goes with file
                                // i. Fewer tokens than files throws JSONException partway through,
                                // after the earlier files have already been handed to the upload.
                                for (int i = 0; i < mMainActivity.chooseFileResult.length(); i++) {
                                    JSONObject file = mMainActivity.chooseFileResult.getJSONObject(i);
                                    String filePath = file.getString("filePath");
                                    // Each image is decoded downsampled toward 1000 by 1000 and
                                    // re-encoded as JPEG, so the uploaded bytes differ from the
                                    // original file.
                                    Bitmap bitmap = Utils.getimage(filePath);
                                    byte[] imageByte = Utils.getBitmapByte(bitmap);
                                    // The bitmap is released once its bytes are taken, so only one
                                    // decoded image is held per iteration. A file that does not
                                    // decode gives no bytes, and its upload reports failure.
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                    JSONObject tokenObj = tokens.getJSONObject(i);
                                    String key = tokenObj.getString("key");
                                    String qiNiuToken = tokenObj.getString("token");

                                    mMainActivity.upLoadImageToQN(imageByte, qiNiuToken, key);
                                }
                            } else {
                                // The same failure message is sent whether the server reports
                                // failure, the JSON is unreadable, or the request itself fails.
                                WritableMap event = Arguments.createMap();
                                event.putString("result", "七牛token获取失败");
                                mMainActivity.sendEvent("takePhotoResult", event);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            WritableMap event = Arguments.createMap();
                            event.putString("result", "七牛token获取失败");
                            mMainActivity.sendEvent("takePhotoResult", event);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        WritableMap event = Arguments.createMap();
                        event.putString("result", "七牛token获取失败");
                        mMainActivity.sendEvent("takePhotoResult", event);
                    }
                }
            }).start();
        } catch (Exception e) {
            // Only errors raised while building the URL or starting the thread reach this catch.
            // Errors on the worker thread are handled inside it.
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        // JavaScript looks up the module under this exact name.
        return "UploadFileModule";
    }
}
