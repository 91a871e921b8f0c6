/*
 * Bridges React Native calls into the app's IM layer: each JavaScript-facing method parses a JSON
 * string argument, adds fields, and hands the result to the IM service, its socket client or
 * MainActivity, all reached through the mMainActivity field captured in the constructor. Most
 * request methods first register a callback on the socket client keyed by a uuid, then send a
 * payload carrying that uuid; when the callback runs it reads the socket client's latest JSON and
 * resolves the promise with its text. Picker, upload and preview methods work the same way through
 * callbacks stored on MainActivity. A few methods answer through sendEvent instead of a promise.
 * The user field, filled by login, is shared state that the group methods read for the sender's
 * login name.
 */
package com.privono.eep;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Base64;

import com.blankj.utilcode.util.LogUtils;
import com.privono.im.imcore.SocketClient;
import com.privono.im.imcore.UserActionType;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器通信模块
 */

public class IMModule extends ReactContextBaseJavaModule {
    /**
     * Operation type passed to MainActivity.onReceiveMsgResult when fileReviewManagerHandler opens
     * an image preview itself.
     */
    public static final String FILE_OPERATION_TYPE_REVIEW = "FileReviewEvent";
    public static final String FILE_OPERATION_TYPE_UPLOAD = "UploadFileEvent";
    /**
     * Set once in the constructor; nearly every method dereferences it and reaches the service
     * through imServiceConnection.getService().
     */
    private MainActivity mMainActivity = null;
    /**
     * Written by login's background thread as the caller's JSON plus deviceToken. The group
     * methods read loginName from it, so before login has run it is null and those calls throw
     * inside their own try, which only logs.
     */
    private JSONObject user = null;
    /**
     * Touched only by setSocketCallbackBack and returnResult.
     */
    private SocketCallbackBack socketCallbackBack = null;
    /**
     * Kept so saveVideoToLibary can send media scanner broadcasts.
     */
    private ReactApplicationContext reactContext = null;

    //获取Android版本号
    @ReactMethod
    public void getAndroidVersion() {
        // Answers through an event, not a promise. JavaScript receives GetAndroidVersionEvent
        // whose data field is a JSON string, for example {"deviceVersion":28} on API level 28.
        LogUtils.d("getAndroidVersion");
        WritableMap writableMap = Arguments.createMap();
        JSONObject value = new JSONObject();
        try {
            value.put("deviceVersion", android.os.Build.VERSION.SDK_INT);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        writableMap.putString("data", value.toString());


        mMainActivity.sendEvent("GetAndroidVersionEvent", writableMap);
    }


    //检查录音权限
    @ReactMethod
    public void checkRecordAudioPermission() {
        LogUtils.d("checkRecordAudioPermission");
        // Starts false and is set on both branches below, so the event always carries a definite
        // value.
        boolean isPermission = false;
        // Runtime permissions exist only from API 23 (M). Below that, permissions are granted at
        // install, so the older branch reports true without checking.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            isPermission = PermissionChecker.checkSelfPermission(mMainActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            LogUtils.d(isPermission + ">= M");
        } else {
            isPermission = true;
            LogUtils.d(isPermission + "< M");
        }
        WritableMap writableMap = Arguments.createMap();
        JSONObject value = new JSONObject();
        try {
            value.put("permission", isPermission);
            value.put("deviceVersion", android.os.Build.VERSION.SDK_INT);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        // The map carries one string entry, data, holding the JSON text. JavaScript must parse it
        // again.
        writableMap.putString("data", value.toString());


        // As with getAndroidVersion, the answer arrives as CheckRecordAudioPermissionEvent rather
        // than as a return value.
        mMainActivity.sendEvent("CheckRecordAudioPermissionEvent", writableMap);

    }


    //下载视频并保存到媒体库
    @ReactMethod
    private void saveVideoToLibary(String url, final Promise promise) {
        // Downloads url to a new .mp4 file and asks the media scanner to index it. The whole
        // download runs synchronously inside this bridge call. The promise is settled only in the
        // finally block, so it resolves on every path and is never rejected. Success yields a path
        // string and failure yields false.
        LogUtils.d("downloadVideo url:" + url);
        Boolean result = false;
        boolean flag = false;
        // The target directory is eepIM directly under the external storage root. mkdir creates
        // only that one level and its result is not checked. If the directory cannot be made,
        // FileOutputStream throws and the catch path reports false.
        File filePath = new File(Environment.getExternalStorageDirectory(), "eepIM");// 下载路径
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        // The name comes from the current time in milliseconds, so saves made in different
        // milliseconds never share a file.
        String fileName = System.currentTimeMillis() + ".mp4";
        File file = new File(filePath, fileName);// 下载路径
        InputStream is = null;
        FileOutputStream fileOutputStream = null;

        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            // 下面对下载的超时时间进行相应的设置
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();

            // This is read before streaming starts. It is an int, and it is -1 when the server
            // gives no length.
            int length = connection.getContentLength();

            is = connection.getInputStream();

            // The copy loop writes only the count bytes actually read each time, so a final
            // partial buffer is not padded.
            byte[] data = new byte[1024];
            int count = -1;
            fileOutputStream = new FileOutputStream(file);
            while ((count = is.read(data)) != -1) {
                fileOutputStream.write(data, 0, count);
            }
            // On success the streams are closed here. The catch block closes them again only when
            // an exception cut the copy short.
            fileOutputStream.flush();
            fileOutputStream.close();
            is.close();
            // From KitKat the single new file is scanned by URI. The older branch broadcasts
            // ACTION_MEDIA_MOUNTED for the whole external storage root, which asks for a full
            // rescan instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //发送广播，通知图库更新
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scannerIntent.setData(Uri.fromFile(file));
                reactContext.sendBroadcast(scannerIntent);
            } else {
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory()));
                reactContext.sendBroadcast(scannerIntent);
            }
            // getContentLength returns -1 when the server sends no Content-Length header; then the
            // whole stream was read. On a short download the sizes differ and the file is deleted.
            if (length != -1 && length != file.length()) {
                file.delete();
                flag = false;
            } else {
                flag = true;
            }

        } catch (Exception e) {
            // Any failure lands here, including a malformed URL, a timeout, an HTTP error thrown
            // by getInputStream, or a write error.
            flag = false;
            LogUtils.d(e.toString());
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
        } finally {
            // On success the resolved value is the eepIM directory path, for example
            // /storage/emulated/0/eepIM, not the path of the file inside it. Otherwise the Boolean
            // false is resolved.
            if (flag) {
                promise.resolve(filePath.toString());
            } else {
                promise.resolve(result);
            }
        }
        return;
    }


    //上传图片
    @ReactMethod
    public void uploadImgs(String json, final Promise promise) {
        // Each of the four upload entry points only picks the action string that uploadManager
        // uses to choose the service method.
        uploadManager(json, "FilesTypeImg", promise);

    }

    //上传文件
    @ReactMethod
    public void uploadFile(String json, final Promise promise) {
        uploadManager(json, "FilesTypeFiles", promise);
    }

    //上传视频
    @ReactMethod
    public void uploadCameraVideo(String json, final Promise promise) {
        uploadManager(json, "FILE_TYPE_CAMERA_VIDEO", promise);
    }

    //上传音频（语音消息）
    @ReactMethod
    public void uploadVoice(String json, final Promise promise) {
        uploadManager(json, "FILE_TYPE_VOICE", promise);
    }

    //上传管理方法
    @ReactMethod
    public void uploadManager(final String json, String action, final Promise promise) {
        // Turns the caller's JSON into an upload request and resolves the promise later, when
        // MainActivity reports the result for the same fileName. A JSON error rejects with code
        // "-1".
        LogUtils.d(json);
        String fileName = "";
        try {
            JSONObject value = new JSONObject(json);
            // The single fileName is wrapped in a one-element files array and uploadNum is set to
            // its length. For {"fileName":"a.jpg"} the payload becomes
            // {"fileName":"a.jpg","uploadNum":1,"files":["a.jpg"]}.
            JSONArray files = new JSONArray();
            files.put(value.get("fileName"));
            fileName = value.get("fileName").toString();
            value.put("uploadNum", files.length());
            value.put("files", files);
            // The action string selects the service method. An action matching none of the four
            // strings starts no upload, but it still reaches the callback registration below.
            if (mMainActivity != null) {
                if ("FilesTypeFiles".equals(action)) {
                    mMainActivity.imServiceConnection.getService().uploadFiles(value);
                } else if ("FilesTypeImg".equals(action)) {
                    mMainActivity.imServiceConnection.getService().uploadImgs(value);
                } else if ("FILE_TYPE_CAMERA_VIDEO".equals(action)) {
                    mMainActivity.imServiceConnection.getService().uploadCameraVideo(value);
                } else if ("FILE_TYPE_VOICE".equals(action)) {
                    mMainActivity.imServiceConnection.getService().uploadVoiceNew(value);

                }
            }

        } catch (Exception e) {
            LogUtils.d(e.toString());
            // Rejection returns early, so no result callback is registered for input that failed
            // to parse.
            promise.reject("-1", e.toString());
            return;
        }
        // The callback is keyed by fileName. When MainActivity runs it, the stored upload result
        // is read and the promise is resolved from a newly started thread rather than on the
        // caller's thread.
        mMainActivity.setFileUploadResulteCallback(fileName, new MainActivity.FileUploadResulteCallback() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mMainActivity.getFilUploadResulteResult();
                        promise.resolve(jsonObject.toString());
                    }
                }).start();
            }
        });
    }

    //语音上传管理
    @ReactMethod
    public void voiceManager(String json) {
        // A fire-and-forget voice upload: it uses the filePath key instead of fileName, has no
        // promise, and calls uploadVoice rather than uploadVoiceNew. Errors are only logged.
        LogUtils.d(json);
        try {
            JSONObject value = new JSONObject(json);
            JSONArray files = new JSONArray();
            files.put(value.getString("filePath"));
            value.put("files", files);
            if (mMainActivity != null) {
                mMainActivity.imServiceConnection.getService().uploadVoice(value);
            }

        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
    }

    //图片查看
    @ReactMethod
    public void reviewPhotoManager(String json) {


        // Opens PicViewerActivity with the URL list and start index taken from
        // {"datas":[...],"index":...}.
        Intent intent = new Intent(mMainActivity, PicViewerActivity.class);
        LogUtils.d("reviewPhotoManager:" + json);

        String index = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            LogUtils.d("reviewPhotoManager: param" + jsonObject);
        } catch (JSONException e) {
            LogUtils.d(e.toString());
        }
        if (jsonObject != null) {
            try {
                // The datas array is read before index. If datas is missing, the exception leaves
                // index null and sets no imageUrl extra.
                JSONArray datas = jsonObject.getJSONArray("datas");
                // getString turns a numeric index into text. The 0 that fileReviewManagerHandler
                // passes arrives here as "0", so the extra is always a String or null.
                index = jsonObject.getString("index");

                // Each JSON array entry is copied into a String[] in the same order, so position i
                // in datas stays position i in imageUrl.
                String[] strings = new String[datas.length()];
                for (int i = 0; i < datas.length(); i++) {

                    strings[i] = datas.getString(i);
                }
                intent.putExtra("imageUrl", strings);
            } catch (JSONException e) {
                LogUtils.d(e.toString());
            }
        }

        // These extras and the activity start run even when parsing failed, so bad input still
        // opens the viewer, just without images.
        intent.putExtra("index", index);
        intent.putExtra("showDownloadBtn", true);
        mMainActivity.startActivity(intent);
    }

    //开启相机或者相册管理
    @ReactMethod
    public void photoManager(final String json, final Promise promise) {
        // Dispatches on the integer type: GALLERY (2) opens the picker and CAMERA (1) opens the
        // camera after any needed permission request. Any other value, or any exception, only logs
        // and leaves the promise unsettled.
        try {
            LogUtils.d("photoManager:" + json);
            final JSONObject jsonObject = new JSONObject(json);
            int type = jsonObject.getInt("type");
            if (type == GALLERY) {
                // The callback is stored before openGallery is called, so it is already in place
                // when the gallery result is delivered.
                mMainActivity.setGalleryCallback(new MainActivity.GalleryCallback() {
                    @Override
                    public void run() {
                        JSONObject jsonObject = mMainActivity.getGalleryResult();
                        promise.resolve(jsonObject.toString());
                    }
                });
                mMainActivity.imServiceConnection.getService().openGallery(jsonObject);
            } else if (type == CAMERA) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // All three permissions, storage write, audio record and camera, are needed.
                    // Missing even one sends the full set of three to the request.
                    if (ContextCompat.checkSelfPermission(mMainActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(mMainActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        // The permission callback continues into cameraVideoManagerHandler with
                        // the same parsed JSON and promise once permissions are answered. It is
                        // stored before requestPermissions, whose outcome returns to the activity
                        // asynchronously.
                        mMainActivity.setCameraVideoPermissionCallback(new MainActivity.CameraVideoPermissionCallback() {
                            @Override
                            public void run() {
                                cameraVideoManagerHandler(jsonObject, promise);
                            }
                        });
                        ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, MainActivity.WRITE_RECORD_CAMERA_REQUEST_CODE);

                    } else {
                        cameraVideoManagerHandler(jsonObject, promise);
                    }

                } else {
                    // Below API 23 there is no runtime grant, so the camera opens at once.
                    cameraVideoManagerHandler(jsonObject, promise);
                }
            }


        } catch (Exception e) {
            LogUtils.d(e.toString());
        }

    }


    /**
     * Shared by the immediate and the after-permission camera paths. openCamera runs first, and
     * its exceptions are swallowed so that the result callback below is still registered.
     */
    private void cameraVideoManagerHandler(JSONObject jsonObject, final Promise promise) {
        try {
            mMainActivity.imServiceConnection.getService().openCamera(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        // The promise resolves with the text of MainActivity's stored camera or video result when
        // this callback runs.
        mMainActivity.setCameraVideoCallback(new MainActivity.CameraVideoCallback() {
            @Override
            public void run() {
                JSONObject jsonObject = mMainActivity.getCameraVideoResult();
                promise.resolve(jsonObject.toString());
            }
        });
    }


    //文件管理
    @ReactMethod
    public void fileManager(final String json, final Promise promise) {

        // The same permission-then-continue pattern as photoManager, but it needs only external
        // storage write access.
        if (!mMainActivity.storagePermission()) {
            mMainActivity.setFilePermissionCallback(new MainActivity.FilePermissionCallback() {
                @Override
                public void run() {
                    fileManagerHandler(json, promise);
                }
            });
            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.IM_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);

        } else {
            fileManagerHandler(json, promise);
        }

    }

    /**
     * Opens the file picker with the caller's JSON. A parse error skips openFile, but the callback
     * is registered either way.
     */
    private void fileManagerHandler(String json, final Promise promise) {
        try {
            LogUtils.d("fileManager:" + json);
            JSONObject jsonObject = new JSONObject(json);
            mMainActivity.imServiceConnection.getService().openFile(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        mMainActivity.setFileCallback(new MainActivity.FileCallback() {
            @Override
            public void run() {
                JSONObject jsonObject = mMainActivity.getFileResult();
                promise.resolve(jsonObject.toString());
            }
        });
    }


    /**
     * 文件查看
     *
     * @param json
     * @param promise
     */
    @ReactMethod
    public void previewFile(final String json, final Promise promise) {
        //判断是否有读写权限
        if (!mMainActivity.storagePermission()) {
            // Once storage permission is answered, the preview continues with the original
            // arguments.
            mMainActivity.setFilePermissionCallback(new MainActivity.FilePermissionCallback() {
                @Override
                public void run() {
                    fileReviewManagerHandler(json, promise);
                }
            });
            //申请权限
            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.IM_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);

        } else {
            fileReviewManagerHandler(json, promise);
        }

    }

    /**
     * The callback is registered before any work, because the image branch below reports its
     * result through onReceiveMsgResult within this same call.
     */
    private void fileReviewManagerHandler(String json, final Promise promise) {
        mMainActivity.setFileReviewResulteCallback(new MainActivity.FileReviewResulteCallback() {
            @Override
            public void run() {
                JSONObject jsonObject = mMainActivity.getFilReviewResulteResult();
                promise.resolve(jsonObject.toString());
            }
        });
        try {

            LogUtils.d("fileManager:" + json);

            JSONObject dataJson = new JSONObject(json);
            // Both keys are read as spelled, fileName and fileUlr. A missing key throws
            // JSONException, which is logged, and no preview opens.
            String fileName = dataJson.getString("fileName");
            String fileUlr = dataJson.getString("fileUlr");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(fileUlr);
            //判断是不是图片
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            // The comparison is case-sensitive: "photo.JPG" gives "JPG", matches none of these,
            // and goes to FileDisplayActivity instead.
            if ("png".equals(suffix) || "jpg".equals(suffix) || "jpeg".equals(suffix) || "gif".equals(suffix) || "bmp".equals(suffix)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("index", 0);
                jsonObject.put("datas", jsonArray);

                // An image is shown through the in-app viewer as a one-URL gallery starting at
                // index 0.
                reviewPhotoManager(jsonObject.toString());

                //返回打开成功
                JSONObject resultData = new JSONObject();
                // Success is reported as code 0 with null data. The description text reads "opened
                // successfully".
                try {
                    resultData.put("code", 0);
                    resultData.put("data", null);
                    resultData.put("description", "打开成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mMainActivity.onReceiveMsgResult(FILE_OPERATION_TYPE_REVIEW, resultData);
            } else {
                // Every other suffix is handed to FileDisplayActivity together with the whole
                // caller JSON.
                FileDisplayActivity.openActivity(mMainActivity, dataJson);
            }

        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
    }


    //登陆模块
    @ReactMethod
    public void login(final String json) {

        // Runs on its own thread because waiting for the push token sleeps. Once a token or a
        // fallback is chosen, the caller's JSON plus deviceToken is stored in user and passed to
        // createSocket. Nothing is returned to JavaScript, and failures are only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.d("login:" + json);
                    // Utils.isHuaweiDevice() chooses which static token to wait for,
                    // HuaweiPushReceiver.mToken or XiaoMiMessageReceiver.mRegId. Both branches
                    // follow the same steps.
                    if (Utils.isHuaweiDevice()) {
                        // A null or whitespace-only token counts as not yet available.
                        if (HuaweiPushReceiver.mToken == null || "".equals(HuaweiPushReceiver.mToken.trim())) {
                            int time = 0;
                            // Polls every 2 seconds. time becomes 1, 2, 3 after each sleep, and
                            // the token is rechecked each time before the limit test.
                            while (true) {
                                try {
                                    LogUtils.d("次数:" + time);
                                    Thread.sleep(2000);
                                    time++;
                                    if (HuaweiPushReceiver.mToken != null && !"".equals(HuaweiPushReceiver.mToken.trim())) {
                                        String deviceToken = HuaweiPushReceiver.mToken;
                                        user = new JSONObject(json);
                                        user.put("deviceToken", deviceToken);

                                        LogUtils.d("获取到" + deviceToken);
                                        mMainActivity.imServiceConnection.getService().createSocket(user);
                                        return;
                                    }

                                    // After the third empty check, about 6 seconds in, a random
                                    // UUID with its dashes removed, 32 hex characters, is used as
                                    // the token so the socket still gets created.
                                    if (time == 3) {
                                        String deviceToken = UUID.randomUUID().toString().replace("-", "");
                                        user = new JSONObject(json);
                                        user.put("deviceToken", deviceToken);

                                        LogUtils.d("获取到 uuid" + deviceToken);
                                        mMainActivity.imServiceConnection.getService().createSocket(user);
                                        return;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // A token that is already present skips polling entirely.
                            String deviceToken = HuaweiPushReceiver.mToken;
                            user = new JSONObject(json);
                            user.put("deviceToken", deviceToken);

                            mMainActivity.imServiceConnection.getService().createSocket(user);
                        }
                    } else {
                        if (XiaoMiMessageReceiver.mRegId == null || "".equals(XiaoMiMessageReceiver.mRegId.trim())) {
                            LogUtils.d("else" + "");
                            int time = 0;
                            while (true) {
                                try {
                                    LogUtils.d("次数:" + time);
                                    Thread.sleep(2000);
                                    time++;
                                    if (XiaoMiMessageReceiver.mRegId != null && !"".equals(XiaoMiMessageReceiver.mRegId.trim())) {
                                        String deviceToken = XiaoMiMessageReceiver.mRegId;
                                        user = new JSONObject(json);
                                        user.put("deviceToken", deviceToken);

                                        LogUtils.d("获取到" + deviceToken);
                                        mMainActivity.imServiceConnection.getService().createSocket(user);
                                        return;
                                    }

                                    if (time == 3) {
                                        String deviceToken = UUID.randomUUID().toString().replace("-", "");
                                        user = new JSONObject(json);
                                        user.put("deviceToken", deviceToken);

                                        LogUtils.d("获取到 uuid" + deviceToken);
                                        mMainActivity.imServiceConnection.getService().createSocket(user);
                                        return;
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            String deviceToken = XiaoMiMessageReceiver.mRegId;
                            user = new JSONObject(json);
                            user.put("deviceToken", deviceToken);

                            LogUtils.d("获取到" + deviceToken);
                            mMainActivity.imServiceConnection.getService().createSocket(user);
                        }
                    }

                } catch (Exception e) {
                    // JSON errors and exceptions from the service are swallowed here. The thread
                    // then ends without creating a socket.
                    LogUtils.d(e.toString());
                }
            }
        }).start();

    }

    //消息恢复
    @ReactMethod
    public void messageRecover(String json, final Promise promise) {

        try {
            // The uuid already has no dashes, so the callback key and the uuid field in the
            // payload are the same string.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            // Registered before messageAction sends the request. The callback resolves with the
            // socket client's current JSON when run under this key.
            mMainActivity.imServiceConnection.getService().getSocketClient().setSocketCallbackBack(uuid.replace("-", ""), new SocketClient.SocketCallbackBack() {
                @Override
                public void run() {
                    JSONObject jsonObject = mMainActivity.imServiceConnection.getService().getSocketClient().getJsonObject();
                    promise.resolve(jsonObject.toString());

                }
            });
            // The caller's JSON is sent as-is plus the generated uuid. A JSON error is only
            // printed and leaves the promise unsettled.
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("uuid", uuid);
            mMainActivity.imServiceConnection.getService().getSocketClient().messageAction(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //执行 获取线下的消息
    @ReactMethod
    public void getOfflineMsg(String uuid) {
        // Passes the caller's uuid straight through, with no callback and no result.
        mMainActivity.imServiceConnection.getService().getSocketClient().getOfflineMsg(uuid);
    }


    //历史记录
    @ReactMethod
    public void getHisMessage(String json, final Promise promise) {
        try {
            // Same register-then-send pattern as messageRecover, here for history requests.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            JSONObject his = new JSONObject(json);
            his.put("uuid", uuid);
            mMainActivity.imServiceConnection.getService().getSocketClient().setSocketCallbackBack(uuid.replace("-", ""), new SocketClient.SocketCallbackBack() {
                @Override
                public void run() {
                    JSONObject jsonObject = mMainActivity.imServiceConnection.getService().getSocketClient().getJsonObject();
                    promise.resolve(jsonObject.toString());
                }
            });
            mMainActivity.imServiceConnection.getService().getSocketClient().messageAction(his);
        } catch (JSONException e) {
            LogUtils.d(e.toString());
        }
    }

    //发送message接口
    @ReactMethod
    public void messageAction(final String json, final Promise promise) {
        try {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            // Expects {"type":<int>,"content":"<json text>"}. content is parsed from its string
            // form, gets type and a fresh uuid, and becomes the payload that is sent.
            JSONObject params = new JSONObject(json);
            JSONObject sendJson = new JSONObject(params.getString("content"));
            sendJson.put("type", params.getInt("type"));
            sendJson.put("uuid", uuid);
            // If any link to the socket client is missing, the method returns quietly and the
            // promise is never settled.
            if (mMainActivity == null || mMainActivity.imServiceConnection == null || mMainActivity.imServiceConnection.getService() == null || mMainActivity.imServiceConnection.getService().getSocketClient() == null) {
                return;
            }
            mMainActivity.imServiceConnection.getService().getSocketClient().setSocketCallbackBack(uuid.replace("-", ""), new SocketClient.SocketCallbackBack() {
                @Override
                public void run() {
                    JSONObject jsonObject = mMainActivity.imServiceConnection.getService().getSocketClient().getJsonObject();
                    LogUtils.d("run: jsonResult=" + jsonObject);
                    promise.resolve(jsonObject.toString());
                }
            });
            mMainActivity.imServiceConnection.getService().getSocketClient().messageAction(sendJson);
        } catch (JSONException e) {
            LogUtils.d(e.toString());
            // Bad JSON rejects with code "-1", unlike several siblings that only log.
            promise.reject("-1", e.toString());
        }

    }

    //userAction
    @ReactMethod
    public void userAction(final String json, final Promise promise) {
        // Sends the caller's JSON as a user action under a fresh uuid, and resolves with the
        // socket client's JSON text when the keyed callback runs.
        LogUtils.d("userAction：" + json);
        try {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            JSONObject sendJson = new JSONObject(json);
            mMainActivity.imServiceConnection.getService().getSocketClient().setSocketCallbackBack(uuid.replace("-", ""), new SocketClient.SocketCallbackBack() {
                @Override
                public void run() {
                    JSONObject jsonObject = mMainActivity.imServiceConnection.getService().getSocketClient().getJsonObject();
                    WritableMap writableMap = Arguments.createMap();
                    LogUtils.d("run: jsonResult=" + jsonObject);
                    writableMap.putString("data", jsonObject.toString());

                    promise.resolve(jsonObject.toString());
                }
            });
            // The uuid is added after the callback is registered but before userAction sends, so
            // the reply key is known in advance.
            sendJson.put("uuid", uuid);
            mMainActivity.imServiceConnection.getService().getSocketClient().userAction(sendJson);
        } catch (JSONException e) {
            LogUtils.d(e.toString());
        }
    }

    //退出登陆
    @ReactMethod
    public void logout(final String json) {
        // Builds a LOGOUT user action whose content is the JSON text {"roleId":...}, using the
        // caller's own uuid. There is no callback or promise, and a missing link to the socket
        // client returns without sending.
        try {
            JSONObject sendJson = new JSONObject();
            sendJson.put("type", UserActionType.LOGOUT);

            JSONObject content = new JSONObject();

            JSONObject jsonObject = new JSONObject(json);

            String roleId = jsonObject.getString("roleId");
            String uuid = jsonObject.getString("uuid");

            content.put("roleId", roleId);

            sendJson.put("content", content.toString());
            sendJson.put("uuid", uuid);
            if (mMainActivity == null || mMainActivity.imServiceConnection == null || mMainActivity.imServiceConnection.getService() == null || mMainActivity.imServiceConnection.getService().getSocketClient() == null) {
                return;
            }
            mMainActivity.imServiceConnection.getService().getSocketClient().userAction(sendJson);
        } catch (JSONException e) {
            LogUtils.d(e.toString());
        }
    }

    //发送信息
    @ReactMethod
    public void sendMsg(String message, final Promise promise) {
        // Fills defaults for optional fields before calling the socket client's message method.
        try {
            JSONObject jsonObject = new JSONObject(message);

            if (!jsonObject.has("capacity")) {
                // A missing capacity becomes the four-letter string "null", not JSON null.
                jsonObject.put("capacity", "null");
            }
            // The caller's remindUser array is copied under the key remindUsers, and an empty
            // array is used when it is absent. The original remindUser key is left in place.
            if (!jsonObject.has("remindUser")) {
                jsonObject.put("remindUsers", new JSONArray());

            } else {
                JSONArray remindUser = jsonObject.getJSONArray("remindUser");
                jsonObject.put("remindUsers", remindUser);
            }
            if (!jsonObject.has("fileOriginalName")) {
                jsonObject.put("fileOriginalName", "");

            }
            if (!jsonObject.has("channel")) {
                jsonObject.put("channel", "");
            }

            if (!jsonObject.has("isQueueMsg")) {
                jsonObject.put("isQueueMsg", "");
            }


            // uuid must come from the caller. Without it getString throws and the message is not
            // sent. Dashes are stripped only for the callback key, so "ab-cd" registers under
            // "abcd" while the payload keeps "ab-cd".
            String uuid = jsonObject.getString("uuid");
            mMainActivity.imServiceConnection.getService().getSocketClient().setSocketCallbackBack(uuid.replace("-", ""), new SocketClient.SocketCallbackBack() {
                @Override
                public void run() {
                    JSONObject jsonObject = mMainActivity.imServiceConnection.getService().getSocketClient().getJsonObject();
                    WritableMap writableMap = Arguments.createMap();
                    LogUtils.d("run: jsonResult=" + jsonObject);
                    writableMap.putString("data", jsonObject.toString());

                    promise.resolve(jsonObject.toString());
                }
            });
            // This uses message(), not messageAction() as messageAction above does.
            mMainActivity.imServiceConnection.getService().getSocketClient().message(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }


    }

    //消息接收需要服务器确认
    @ReactMethod
    public void rogerMsg(final String json) {

        // Acknowledges a received message by forwarding the parsed JSON. Parse or service errors
        // are only logged.
        try {
            JSONObject jsonObject = new JSONObject(json);
            mMainActivity.imServiceConnection.getService().getSocketClient().roger(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
    }


    //群消息接收需要服务器确认
    @ReactMethod
    public void rogerGroupMsg(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            LogUtils.d("rogerGroupMsg: " + json);
            // This is the group counterpart of rogerMsg, with the same forward-and-log behaviour.
            mMainActivity.imServiceConnection.getService().getSocketClient().rogerGroupMsg(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }

    }

    @ReactMethod
    public void rogerServicePushMsg(String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);

            LogUtils.d("rogerServicePushMsg: " + json);
            // Service push messages use the same forward-and-log acknowledgement.
            mMainActivity.imServiceConnection.getService().getSocketClient().rogerServicePushMsg(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
    }

    //创建群
    @ReactMethod
    public void createGroup(String json) {
        // The group methods below share one shape: take the caller's JSON, set type and
        // send_user_id from user.loginName, and call group(). None of them returns a result to
        // JavaScript.
        LogUtils.d("createGroup");
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("type", "CreateGroup");
            jsonObject.put("send_user_id", user.getString("loginName"));
            // createGroup always sends an empty groupName, overwriting any name the caller
            // supplied.
            jsonObject.put("groupName", "");
            mMainActivity.imServiceConnection.getService().getSocketClient().group(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
    }


    //修改群名称
    @ReactMethod
    public void updateGroupName(String json) {
        LogUtils.d("updateGroupName");
        try {
            JSONObject jsonObject = new JSONObject(json);
            // updateGroupName is the one group edit that leaves the caller's groupName untouched.
            jsonObject.put("type", "UpdateGroupName");
            jsonObject.put("send_user_id", user.getString("loginName"));


            mMainActivity.imServiceConnection.getService().getSocketClient().group(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }

    }


    //删除群
    @ReactMethod
    public void deleteGroup(String json) {
        LogUtils.d("deleteGroup");
        try {
            JSONObject jsonObject = new JSONObject(json);
            // DissolveGroup, AddMember and DeleteMember all blank groupName like CreateGroup.
            jsonObject.put("type", "DissolveGroup");
            jsonObject.put("groupName", "");
            jsonObject.put("send_user_id", user.getString("loginName"));
            mMainActivity.imServiceConnection.getService().getSocketClient().group(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }

    }


    //添加群成员
    @ReactMethod
    public void addGroupMembers(String json) {
        LogUtils.d("addGroupMembers");
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("type", "AddMember");
            jsonObject.put("groupName", "");
            jsonObject.put("send_user_id", user.getString("loginName"));
            mMainActivity.imServiceConnection.getService().getSocketClient().group(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
    }

    //删除群成员
    @ReactMethod
    public void deleteGroupMembers(String json) {
        LogUtils.d("deleteGroupMembers");
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("type", "DeleteMember");
            jsonObject.put("groupName", "");

            jsonObject.put("send_user_id", user.getString("loginName"));
            mMainActivity.imServiceConnection.getService().getSocketClient().group(jsonObject);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }

    }


    //获取群成员
    @ReactMethod
    public void getGroupMembersByGroupId(String json) {
        // Builds a GET_GROUP_MEMBERS_BY_GROUP_ID user action from the caller's uuid and groupId.
        // content holds JSON text, and no callback is registered, so any reply is handled outside
        // this method.
        LogUtils.d("getGroupMembersByGroupId：" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String uuid = jsonObject.getString("uuid");
            String groupId = jsonObject.getString("groupId");
            JSONObject content = new JSONObject();
            content.put("groupId", groupId);
            JSONObject createGroupMembersByGroupId = new JSONObject();

            createGroupMembersByGroupId.put("type", UserActionType.GET_GROUP_MEMBERS_BY_GROUP_ID);
            createGroupMembersByGroupId.put("content", content.toString());
            createGroupMembersByGroupId.put("uuid", uuid);
            mMainActivity.imServiceConnection.getService().getSocketClient().userAction(createGroupMembersByGroupId);

        } catch (JSONException e) {
            LogUtils.d(e.toString());
        }
    }

    //获取群
    @ReactMethod
    public void getGroupList(String json) {

        LogUtils.d("getGroupList：" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String uuid = jsonObject.getString("uuid");
            String roleId = jsonObject.getString("roleId");
            // groupInfo must be a JSON object. It is nested in content, and content is then turned
            // into text, so the payload carries it inside a string.
            JSONObject groupInfo = jsonObject.getJSONObject("groupInfo");

            JSONObject content = new JSONObject();

            content.put("roleId", roleId);
            content.put("groupInfo", groupInfo);

            JSONObject getGroupList = new JSONObject();

            getGroupList.put("type", UserActionType.GET_GROUP_LIST);
            getGroupList.put("content", content.toString());
            getGroupList.put("uuid", uuid);
            mMainActivity.imServiceConnection.getService().getSocketClient().userAction(getGroupList);


        } catch (JSONException e) {
            LogUtils.d(e.toString());
        }
    }

    //消息提醒开关
    @ReactMethod
    public void messageChatRemindSwitch(String json, final Promise promise) {
        // Sends a Chat_Remind_Switch user action with a uuid generated here, and resolves with the
        // socket client's JSON text when the callback keyed by that uuid runs.
        LogUtils.d("messageChatRemindSwitch: ");
        try {

            JSONObject messageChatRemindSwitch = new JSONObject();
            // The caller's whole JSON becomes the string content.
            messageChatRemindSwitch.put("type", UserActionType.Chat_Remind_Switch);
            JSONObject jsonObject = new JSONObject(json);
            String uuid = UUID.randomUUID().toString().replace("-", "");

            messageChatRemindSwitch.put("content", jsonObject.toString());
            messageChatRemindSwitch.put("uuid", uuid);

            // The callback is registered before userAction sends the request.
            mMainActivity.imServiceConnection.getService().getSocketClient().setSocketCallbackBack(uuid.replace("-", ""), new SocketClient.SocketCallbackBack() {
                @Override
                public void run() {
                    JSONObject jsonObject = mMainActivity.imServiceConnection.getService().getSocketClient().getJsonObject();
                    WritableMap writableMap = Arguments.createMap();
                    LogUtils.d("run: jsonResult=" + jsonObject);
                    writableMap.putString("data", jsonObject.toString());
                    promise.resolve(jsonObject.toString());


                }
            });
            mMainActivity.imServiceConnection.getService().getSocketClient().userAction(messageChatRemindSwitch);

        } catch (JSONException e) {
            LogUtils.d("messageChatRemindSwitch: ");
            e.printStackTrace();
        }
    }

    //修改公告
    @ReactMethod
    public void changeAnnounce(String json, final Promise promise) {
        // The log label is the same one messageChatRemindSwitch uses.
        LogUtils.d("messageChatRemindSwitch: ");
        try {


            // This uses the socket client's single change-announce callback rather than one keyed
            // by uuid. It is set before the request is sent.
            mMainActivity.imServiceConnection.getService().getSocketClient().setChangeAnnounceCallback(new SocketClient.ChangeAnnounceCallback() {
                @Override
                public void run() {
                    JSONObject jsonObject = mMainActivity.imServiceConnection.getService().getSocketClient().getChangeAnnounce();
                    LogUtils.d("run: jsonResult=" + jsonObject);
                    promise.resolve(jsonObject.toString());
                }
            });

            JSONObject jsonObject = new JSONObject(json);

            // The caller's JSON is sent through group() with only type added.
            jsonObject.put("type", "UpdateGroupAnnounce");
            mMainActivity.imServiceConnection.getService().getSocketClient().group(jsonObject);

        } catch (JSONException e) {
            LogUtils.d("messageChatRemindSwitch: ");
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void acceptAppPushMsg(final String json, final Promise promise) {

        // Builds an ACCEPT_APP_PUSH_MSG user action from roleId and the integer operationType,
        // using the caller's uuid for both the payload and the callback key.
        try {
            JSONObject setAppPushMsg = new JSONObject();

            setAppPushMsg.put("type", UserActionType.ACCEPT_APP_PUSH_MSG);


            JSONObject content = new JSONObject();

            JSONObject jsonObject = new JSONObject(json);

            String roleId = jsonObject.getString("roleId");
            String uuid = jsonObject.getString("uuid");
            // getInt accepts a number, or a string that parses as one. Anything else throws, and
            // the error is only logged.
            int operationType = jsonObject.getInt("operationType");
            content.put("roleId", roleId);
            content.put("operationType", operationType);

            setAppPushMsg.put("content", content.toString());
            setAppPushMsg.put("uuid", uuid);


            // The key drops dashes from the caller's uuid, while the payload keeps it as given.
            mMainActivity.imServiceConnection.getService().getSocketClient().setSocketCallbackBack(uuid.replace("-", ""), new SocketClient.SocketCallbackBack() {
                @Override
                public void run() {
                    JSONObject jsonObject = mMainActivity.imServiceConnection.getService().getSocketClient().getJsonObject();
                    promise.resolve(jsonObject.toString());
                }
            });
            mMainActivity.imServiceConnection.getService().getSocketClient().userAction(setAppPushMsg);
        } catch (JSONException e) {
            LogUtils.d(e.toString());
        }
    }


    /**
     * resolve 图片的Base64编码
     *
     * @param filePathJson
     * @param promise
     */
    @ReactMethod
    public void getBase64OfImageByFilePath(String filePathJson, final Promise promise) {

        try {
            // A null argument resolves null. A JSON error, or a file that does not decode as an
            // image, rejects the promise.
            if (filePathJson == null) {
                promise.resolve(null);
                return;
            }
            // The filePath key is read from the JSON, that path is loaded through Utils.getimage,
            // and Utils.getBitmapByte turns the result into bytes.
            byte[] bytes = Utils.getBitmapByte(Utils.getimage(new JSONObject(filePathJson).getString("filePath")));
            // Base64.DEFAULT breaks the output into lines of 76 characters, each ended by a
            // newline, so the resolved string contains newlines.
            promise.resolve(Base64.encodeToString(bytes, Base64.DEFAULT));

        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("-1", e.toString());
        }

    }


    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return "IMModule";
    }


    //第二回调接口
    interface SocketCallbackBack {
        /**
         * The module's own callback type, invoked only by returnResult.
         */
        void run();
    }

    /**
     * Replaces any previously stored callback. There is one slot, not a keyed map.
     */
    public void setSocketCallbackBack(SocketCallbackBack socketCallbackBack) {
        this.socketCallbackBack = socketCallbackBack;
    }

    /**
     * The activity is fetched once, here, from MainApplication. Later changes to the application's
     * activity are not picked up by this module.
     */
    public IMModule(ReactApplicationContext mreactContext) {

        super(mreactContext);
        reactContext = mreactContext;
        mMainActivity = ((MainApplication) mreactContext.getApplicationContext()).getMainActivity();
    }


    /**
     * Runs the stored callback if one was set, and otherwise does nothing.
     */
    private void returnResult() {
        if (socketCallbackBack != null) {
            socketCallbackBack.run();
        }
    }


    /**
     * The two values of the type field that photoManager understands: 1 opens the camera and 2
     * opens the gallery.
     */
    private static final int CAMERA = 1;
    private static final int GALLERY = 2;

}
