/*
 * Bound service that owns the chat socket, its heartbeat timer, a connectivity receiver and four
 * lazily created uploaders. It also opens the camera, gallery and file picker through the
 * IMClient's context. createSocket is the entry point. It tears down any earlier socket, timer and
 * receiver, keeps uploadTokenServer and headers for later uploads, builds a SocketClient, starts
 * the heartbeat and registers a new receiver. setIMClient must run before any call that uses
 * imClient. app2Foreground and app2Background reconnect or disconnect the socket and start or stop
 * the heartbeat. The receiver reads appIsForeground to decide whether to reconnect.
 */
package com.privono.im.imcore;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.privono.im.imcore.file.FileExplorerActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMService extends Service {
    private static String LogTag = "FS=====IMService=====";

    private ConnectivityManagerReceiver connectivityManagerReceiver = null;

    private SocketClient socketClient = null;

    private IMClient imClient = null;

    private Timer timer = null;

    private TimerTask timerTask;

    /**
     * Heartbeat period in milliseconds: the first tick comes 10 s after createTimer, then one
     * every 10 s.
     */
    private long heartbeatSchedule = 10000L;

    /**
     * Starts true and is changed only by app2Foreground and app2Background.
     */
    private Boolean appIsForeground = true;

    /**
     * Set by createSocket and passed to every upload; it is null until then.
     */
    private String uploadTokenServer = null;

    private JSONArray headers = null;

    //语音上传
    private Uploader voiceUploader = null;

    //照片上传
    private Uploader imgsUploader = null;

    //文件上传
    private Uploader filesUploader = null;

    private Uploader cameraVideoUploader = null;

    public Boolean getAppIsForeground() {
        return appIsForeground;
    }

    /**
     * Returned by onBind so a bound client in the same process can call getService and reach this
     * instance directly.
     */
    class ServiceBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LogTag, "onBind触发");
        return new ServiceBinder();
    }

    /**
     * Starts CameraActivity under TAKE_PHOTO_CAMERA_REQUEST_CODE from the client's context, which
     * has to be an Activity for the cast. A featureType above 0 is passed on. Zero, a negative
     * value or a missing key leaves the extra unset, so the camera offers both photo and video.
     */
    public void openCamera(JSONObject jsonObject) {
        Context context = imClient.getContext();


        if (context != null) {
            Intent intent = new Intent(IMService.this, CameraActivity.class);

            try {
                //设置拍摄功能类型 仅限拍照 仅限录像 照片&录像
                if (jsonObject.getInt("featureType") > 0) {
                    intent.putExtra("featureType", jsonObject.getInt("featureType"));
                }
             }catch (JSONException e) {
                e.printStackTrace();
            }


            ((Activity) context).startActivityForResult(intent, IMRequestCodes.TAKE_PHOTO_CAMERA_REQUEST_CODE);
        }
    }

    public void openGallery(JSONObject jsonObject) {
        // Defaults to 1 when "limit" is missing or not an int.
        int limit = 1;

        try {
            Log.d(LogTag, "openGallery" + jsonObject.toString());
            limit = jsonObject.getInt("limit");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LogTag, "openGalleryerr" + e.toString());
        }

        // The limit and camera-mode flag are handed over through static fields of
        // IMTakePhotoActivity rather than intent extras.
        IMTakePhotoActivity.PhotoNumLimit = limit;
        IMTakePhotoActivity.IsCameraMode = false;

        Context context = imClient.getContext();
        Intent intent = new Intent(IMService.this, IMTakePhotoActivity.class);
        if (context != null) {
            ((Activity) context).startActivityForResult(intent, IMRequestCodes.TAKE_PHOTO_REQUEST_CODE);
        }

    }

    public void openFile(JSONObject jsonObject) {
        try {
            Log.d(LogTag, "openGallery" + jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(LogTag, "openGalleryerr" + e.toString());
        }

        // The JSON options are only logged; the file explorer starts with no extras.
        Context context = imClient.getContext();

        Intent intent = new Intent(IMService.this, FileExplorerActivity.class);
        if (context != null) {
            ((Activity) context).startActivityForResult(intent, IMRequestCodes.UPLOAD_FILES_REQUEST_CODE);
        }
    }

    public void uploadVoice(JSONObject jsonObject) {
        // Each uploader is created on first use and then reused. It keeps the imClient it was
        // built with, so a later setIMClient does not reach it.
        if (voiceUploader == null) {
            voiceUploader = new Uploader(imClient, "FilesTypeVoice");
        }
        JSONArray files = null;
        String uuid = null;
        try {
            files = jsonObject.getJSONArray("files");
            uuid = jsonObject.getString("uuid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing "files" key leaves both files and uuid null, because uuid is read after it.
        // Whatever was read is still passed to upload.
        voiceUploader.upload(files, uuid, uploadTokenServer, headers);
    }

    public void uploadVoiceNew(JSONObject jsonObject) {
        if (voiceUploader == null) {
            voiceUploader = new Uploader(imClient, "FilesTypeVoice");
        }
        JSONArray files = null;
        try {
            // uploadNum is read only as a check. If it is missing, the exception skips reading
            // files, so files stays null.
            jsonObject.getInt("uploadNum");
            files = jsonObject.getJSONArray("files");
        } catch (Exception e) {
            e.printStackTrace();
        }

        voiceUploader.upload(files, null, uploadTokenServer, headers);
    }

    public void uploadImgs(JSONObject jsonObject) {
        if (imgsUploader == null) {
            imgsUploader = new Uploader(imClient, "FilesTypeImg");
        }
        int uploadNum = 0;
        JSONArray files = null;

        try {
            // As in uploadVoiceNew, a missing uploadNum also leaves files null; here the value is
            // kept only for the log line. uploadCameraVideo and uploadFiles follow the same flow
            // with their own uploader type.
            uploadNum = jsonObject.getInt("uploadNum");
            files = jsonObject.getJSONArray("files");


        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(LogTag, "uploadNum:" + uploadNum + " files:" + files);
        imgsUploader.upload(files, null, uploadTokenServer, headers);
    }

    public void uploadCameraVideo(JSONObject jsonObject) {
        if (cameraVideoUploader == null) {
            cameraVideoUploader = new Uploader(imClient, "FilesTypeCameraVideo");
        }
        int uploadNum = 0;
        JSONArray files = null;

        try {
            uploadNum = jsonObject.getInt("uploadNum");
            files = jsonObject.getJSONArray("files");


        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(LogTag, "uploadNum:" + uploadNum + " files:" + files);
        cameraVideoUploader.upload(files, null, uploadTokenServer, headers);
    }

    public void uploadFiles(JSONObject jsonObject) {
        if (filesUploader == null) {
            filesUploader = new Uploader(imClient, "FilesTypeFiles");
        }
        int uploadNum = 0;
        JSONArray files = null;
        try {
            uploadNum = jsonObject.getInt("uploadNum");
            files = jsonObject.getJSONArray("files");


        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(LogTag, "uploadNum:" + uploadNum + " files:" + files);
        filesUploader.upload(files, null, uploadTokenServer, headers);
    }

    public void createSocket(JSONObject jsonObject) {

        // Tearing down first means a repeated createSocket replaces the old socket, heartbeat and
        // receiver instead of adding a second set.
        destroyTimerAndSocket();
        destroyConnectivityManagerReceiver();

        try {
            // If uploadTokenServer is missing, the outer catch skips the headers block, so headers
            // keeps its previous value. If only headers is missing, it becomes an empty array.
            uploadTokenServer = jsonObject.getString("uploadTokenServer");

            headers = new JSONArray();
            try {
                headers = jsonObject.getJSONArray("headers");
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // An exception from the constructor or from initConnection is logged and skips
            // createTimer, so no heartbeat is started.
            socketClient = new SocketClient(imClient, this);
            Log.d(LogTag, "createSocket执行");
            socketClient.initConnection(jsonObject);
            createTimer();
        } catch (Exception e) {
            Log.d(LogTag, "createSocket执行3" + e.toString());
            e.printStackTrace();
        }

        // Registered last because setIMService reads the newly built socketClient.
        createConnectivityManagerReceiver();
    }

    /**
     * This overwrites timer and timerTask without cancelling earlier ones. Callers stop a running
     * heartbeat first; for example, the receiver calls destroyTimer before reconnecting.
     */
    public void createTimer() {
        // 开启定时器
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // This runs on the timer thread, so the socket may have been cleared by
                // destroyTimerAndSocket in the meantime; the field is read once.
                SocketClient client = socketClient;
                if (client != null) {
                    client.heartBeat();
                }
            }
        };

        timer = new Timer();
        timer.schedule(timerTask, heartbeatSchedule, heartbeatSchedule);        // 首次延迟与间隔均为心跳周期
    }

    public void destroyTimer() {
        if (timer != null) {
            // Cancelling stops the timer thread once any running task ends, and purge drops
            // cancelled tasks from its queue. With nothing running, the method does nothing.
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void setIMClient(IMClient client) {
        Log.d(LogTag, "setIMClient" + client);
        imClient = client;
    }

    public SocketClient getSocketClient() {
        return socketClient;
    }

    public void app2Foreground() {
        Log.d(LogTag, "前台");
        appIsForeground = true;
        // The socket is kept across background and foreground and only reconnected. Before
        // createSocket there is no socket, so only the heartbeat starts, and its task skips each
        // tick while socketClient is null.
        if (socketClient != null) {
            socketClient.reconnection();
        }

        createTimer();
    }

    public void app2Background() {
        Log.d(LogTag, "后台");
        appIsForeground = false;
        if (socketClient != null) {
            socketClient.disconnection();
        }

        destroyTimer();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        destroyTimerAndSocket();
        destroyConnectivityManagerReceiver();
        stopSelf();

        super.onDestroy();
    }

    private void createConnectivityManagerReceiver() {
        // 动态注册网络变化广播
        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityManagerReceiver = new ConnectivityManagerReceiver();
        registerReceiver(connectivityManagerReceiver, mFilter);
        connectivityManagerReceiver.setIMService(this);
    }

    /**
     * Unregisters but leaves the field set; the next createSocket replaces it through
     * createConnectivityManagerReceiver.
     */
    private void destroyConnectivityManagerReceiver() {
        if (connectivityManagerReceiver != null) {
            unregisterReceiver(connectivityManagerReceiver);
        }
    }

    /**
     * Stops the heartbeat before disconnecting and clearing the socket, so getSocketClient returns
     * null until the next createSocket.
     */
    private void destroyTimerAndSocket() {
        destroyTimer();
        if (socketClient != null) {
            socketClient.disconnection();
            socketClient = null;
        }
    }
}
