/*
 * Hosts the React Native screen and bridges device features to its JavaScript side: location,
 * Huawei push, splash screens, image, video and file pickers, cropping, Qiniu uploads, QQ and
 * WeChat, update downloads and a bound IM service. Every native result reaches JavaScript through
 * sendEvent, which emits a named device event and retries every 100 ms until the React context
 * exists. Most flows span two steps: a method requests a permission or starts an activity, and
 * onRequestPermissionsResult or onActivityResult finishes the work by matching the request code.
 * Results other native modules need are parked in fields such as galleryResult or fileResult, and
 * a callback registered beforehand through a setter is run to signal that the field is filled. The
 * static CAN_SHOW_SPLASH flag is cleared once a splash dialog shows, so a later onCreate in the
 * same process relaunches the app instead of repeating the setup.
 */
package com.privono.eep;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.appinterface.update.AppJson;
import com.appinterface.update.UpdateHelper;
import com.appinterface.update.UpdateListener;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.MetaDataUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.privono.im.imcore.IMClient;
import com.privono.im.imcore.IMProtocol;
import com.privono.im.imcore.IMRequestCodes;
import com.privono.im.imcore.IMService;
import com.privono.im.imcore.IMServiceConnection;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.ums.AppHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the React host and as the IMClient the IM service talks back to; it also receives Huawei
 * API connection callbacks because initHuaWeiPush registers this instance as both listeners.
 */
public class MainActivity extends ReactActivity implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener, IMClient {
    /**
     * Last seen bottom edge of the visible window frame, in pixels; onRNContentResize compares
     * each new value with it and only emits onScreenResize when it changes.
     */
    private int                         usableHeightPrevious;
    /**
     * Static, so it outlives the activity for the whole process. It starts true and is set false
     * by the first splash dialog that actually shows; onCreate reads it to decide between full
     * setup and relaunching the app.
     */
    private static boolean              CAN_SHOW_SPLASH = true;
    /**
     * Built only on Huawei devices in initHuaWeiPush; on other devices it stays null and the
     * Huawei callbacks are never registered.
     */
    private HuaweiApiClient             client;
    /**
     * Passed to resolveError in onConnectionFailed so the resolution screen's answer can be
     * recognised in onActivityResult.
     */
    private static final int            REQUEST_HMS_RESOLVE_ERROR = 1000;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;
    private               FrameLayout   rnContent = null;
    /**
     * Extra key read from the resolution result intent; a value of 0 there is treated as a
     * resolved error and triggers a reconnect.
     */
    private static final String         EXTRA_RESULT = "intent.extra.RESULT";
    /**
     * Action FsPushMessageReceiver is registered for, alongside screen-on broadcasts.
     */
    public  static final String         PUSH_MSG_ACTION = "com.privono.eep.pushmessage";

    /**
     * Permission-request codes are matched in onRequestPermissionsResult and activity codes in
     * onActivityResult, so each value must differ from every other code routed through the same
     * method, including IMRequestCodes, the crop codes and the QQ codes 10103 and 10104.
     */
    private static final int            AUTO_UPDATE_WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 11001;
    public  static final int            QR_CODE_CAMERA_REQUEST_CODE                     = 11002;
    private static final int            LOCATION_REQUEST_CODE                           = 11003;
    public  static final int            WRITE_RECORD_CAMERA_REQUEST_CODE                = 11004;
    private static final int            CAMERA_TAKE_PHOTO_REQUEST_CODE                  = 11005;
    private static final int            ALBUM_TAKE_PHOTO_REQUEST_CODE                   = 1008;
    public  static final int            SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE    = 11009;
    public  static final int            UMS_PRINT_WRITE_EXTERNAL_STORAGE_REQUEST_CODE   = 11010;
    public  static final int            IM_WRITE_EXTERNAL_STORAGE_REQUEST_CODE          = 11019;    //IM-WRITE_EXTERNAL_STORAGE
    /**
     * Forwarded with 10103 and 10104 to Tencent.onActivityResultData so the QQ SDK can hand the
     * login or share result to mIUiListener.
     */
    private static final int            QQ_LOGIN_REQUEST_CODE                           = 11101;    //QQ登录授权
    public  static final int            MEDIA_WRITE_EXTERNAL_STORAGE_REQUEST_CODE       = 11029;

    /**
     * Used as PictureSelector request codes; both results are passed to takeCropSuccess, which
     * opens a crop screen for every picked image.
     */
    public  static final int            CROP_PICK_IMAGE_GALLERY                         = 998;      //裁剪从相册选择的图片
    public  static final int            CROP_PICK_IMAGE_CAREMA                          = 999;      //裁剪从相机拍摄的图片
    /**
     * Permission-request code whose grant opens the camera through openCropCarema.
     */
    public  static final int            CROP_CAMERA_REQUEST_CODE                        = 997;      //裁剪相机权限

    public IWXAPI wxApi;
    public Tencent mTencent;
    /**
     * Shared by QQ sharing and by the QQ branch of onActivityResult, so both report through the
     * same listener.
     */
    public MyIuiListener mIUiListener = new MyIuiListener(this);
    /**
     * URL and version kept between autoUpdate and the storage permission answer, so a grant can
     * resume the download without the caller repeating the request.
     */
    private String autoUpdateUrl                = null;
    private String autoUpdateVersion            = null;
    /**
     * When false, onRNContentResize still tracks the height but sends no event; getInitHeight
     * ignores this flag.
     */
    public  Boolean canSendResizeEvent          = true;
    public  String uploadTokenServer            = null;
    /**
     * When true, takeSuccess also stores the picked file paths in chooseFileResult and runs
     * getQiNiuTokenCallback after handling the photos.
     */
    public  boolean isGetQiNiuToken             = false;
    public  String accessToken                  = null;
    public  JSONArray chooseFileResult          = null;
    private Dialog mSplashDialog                = null;
    private AMapLocationClient locationClient   = null;
    private AMapLocationClientOption locationOption = null;
    private EepLoginBroadcastReciver eepLoginBroadcastReciver;
    /**
     * Time of the last back press that did not count as a double press; starts at 0, so the first
     * press always only records the time.
     */
    private long      exitTime     = 0;             //返回键双击退出应用
    /**
     * Window in milliseconds for two back presses to count as a double press.
     */
    private int       exitLimit    = 200;           //双击时间间隔

    private String eepLoginToken;
    /**
     * Upload tokens from photoManager, matched to selected photos by index; an empty array means
     * photos are returned as data through photoDataEvent instead of being uploaded.
     */
    private           JSONArray         uploadTokensArrary          = new JSONArray();
    /**
     * Prefix joined in front of the Qiniu key to build the URL sent in takePhotoResult; set by
     * photoManager when its request has a url field, or by setImageUrlHost.
     */
    private           String            imageUrlHost                = "";
    private           FsPushMessageReceiver fsPushMessageReceiver;
    /**
     * Read by the Qiniu cancellation signal; cancelUploadImage sets it and recoverUploadImage
     * clears it, and it stays set until cleared.
     */
    private           boolean           isCancelUploadImage         = false;

    private GetQiNiuTokenCallback getQiNiuTokenCallback;
    /**
     * Result slots filled in onActivityResult or onReceiveMsgResult and read through the getters
     * after the matching callback runs; each holds only the latest result and is overwritten by
     * the next one.
     */
    private JSONObject fileResult = null;

    private JSONObject galleryResult = null;

    private JSONObject cameraVideoResult = null;

    private JSONObject fileUploadResult = null;

    private JSONObject fileReviewResult = null;
    /**
     * Pending upload callbacks keyed by the string passed to setFileUploadResulteCallback;
     * onReceiveMsgResult looks them up by the message's fileName, so the caller must register
     * under that same string.
     */
    private HashMap<String, Object> fileCallbackHashMap = new HashMap<>();

    private FilePermissionCallback filePermissionCallback;
    private GalleryCallback galleryCallback;

    private SavePictureToPhotoCallback savePictureToPhotoCallback;
    private CameraVideoPermissionCallback cameraVideoPermissionCallback;
    private ChooseSourceCallback chooseSourceCallback;
    public IMServiceConnection imServiceConnection = null;
    private FileCallback fileCallback;
    private CameraVideoCallback cameraVideoCallback;

    private FileReviewResulteCallback fileReviewResulteCallback;

    private Uri cropImageUri = null;                // 裁剪图片消息URI
    public boolean openAppActivitedSwitch = false;

    public PDALoginGestureLockActivity pdaLoginGestureLockActivity = null;

    /**
     * Read from the application's manifest metadata in onCreate; umsAppKey is passed to the update
     * download in the two UMS update checks.
     */
    private String umsAppId = "";
    private String umsAppKey= "";

    /**
     * Unbinds any earlier connection first so the activity holds a single binding;
     * BIND_AUTO_CREATE starts the IM service if it is not already running. The new
     * IMServiceConnection is kept so onDestroy can unbind it.
     */
    private void createService(){
        destroyIMService();
        Intent  intent = new Intent(this, IMService.class);
        imServiceConnection = new IMServiceConnection(this);
        bindService(intent, imServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Forwards an IM message to JavaScript unchanged: the event takes the IM event name and
     * carries the whole JSON as a string under "data".
     */
    @Override
    public void onReceiveMsg(String eventName, JSONObject msg) {
        LogUtils.d(eventName + "->" + msg.toString());
        WritableMap event = Arguments.createMap();
        event.putString("data", msg.toString());

        sendEvent(eventName, event);

    }
    /**
     * Handles two result kinds from the IM service; any other event name is ignored. For uploads
     * the message is stored first so the callback can read it through getFilUploadResulteResult.
     */
    @Override
    public void onReceiveMsgResult(String eventName, JSONObject msg) {
        if ("UploadFileEvent".equals(eventName)){
            fileUploadResult = msg;
            try {
                // A message without fileName is stored but wakes no callback. When the name is
                // present the map entry is removed even if no callback was found, so each
                // registration fires at most once; an exception from reading the message is only
                // logged.
                if (msg.has("fileName")){
                    FileUploadResulteCallback fileUploadResulteCallback =  (FileUploadResulteCallback) fileCallbackHashMap.get(msg.get("fileName").toString());
                    if(fileUploadResulteCallback != null) {
                        fileUploadResulteCallback.run();
                    }
                    fileCallbackHashMap.remove(msg.get("fileName").toString());
                }
            }catch (Exception e){
                LogUtils.d(e.toString());
            }
        }else if("FileReviewEvent".equals(eventName)){
            // A single shared callback, replaced by every setFileReviewResulteCallback call, so
            // only the most recent registrant is notified.
            fileReviewResult = msg;
            if (fileReviewResulteCallback != null){
                fileReviewResulteCallback.run();
            }
        }
    }
    @Override
    public String getAppId() {
        return MainApplication.IM_APP_ID;
    }

    /**
     * Huawei is checked before Xiaomi; a device matching neither reports OTHERRS.
     */
    @Override
    public IMProtocol.ClientType getClientType() {
        IMProtocol.ClientType type = IMProtocol.ClientType.OTHERRS;
        if (Utils.isHuaweiDevice()){
            type = IMProtocol.ClientType.HUAWEI;
        }else if (Utils.isXiaomiDevice()){
            type = IMProtocol.ClientType.XIAOMI;
        }
        return type;
    }

    public void setFilePermissionCallback(FilePermissionCallback filePermissionCallback) {
        this.filePermissionCallback = filePermissionCallback;
    }

    /**
     * Getters and setters for the shared result slots and their wake-up callbacks; a getter
     * returns null until its first result arrives, and a setter replaces the previous callback.
     */
    public JSONObject getFileResult() {
        return fileResult;
    }
    public void setFileCallback(FileCallback fileCallback) {
        this.fileCallback = fileCallback;
    }

    public JSONObject getGalleryResult() {
        return galleryResult;
    }

    public void setGalleryCallback(GalleryCallback galleryCallback) {
        this.galleryCallback = galleryCallback;
    }

    public JSONObject getCameraVideoResult() {
        return cameraVideoResult;
    }

    public void setCameraVideoCallback(CameraVideoCallback cameraVideoCallback) {
        this.cameraVideoCallback = cameraVideoCallback;
    }
    public JSONObject getFilUploadResulteResult() {
        return fileUploadResult;
    }

    /**
     * Adds or replaces the callback for this id; the entry is consumed by the first
     * UploadFileEvent whose fileName equals the id.
     */
    public void setFileUploadResulteCallback(String requestId,FileUploadResulteCallback fileUploadResulteCallback) {
        this.fileCallbackHashMap.put(requestId, fileUploadResulteCallback);
    }
    public JSONObject getFilReviewResulteResult() {
        return fileReviewResult;
    }
    public void setFileReviewResulteCallback(FileReviewResulteCallback fileReviewResulteCallback) {
        this.fileReviewResulteCallback = fileReviewResulteCallback;
    }

    /**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "app";
    }
    /**
     * Tracks double presses after the normal back handling. Example: a press at t = 5000 ms is
     * more than 200 ms after exitTime 0, so exitTime becomes 5000; a second press at 5150 is 150
     * ms later, within exitLimit, so onExitApp is sent to JavaScript.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if ((System.currentTimeMillis() - exitTime) > exitLimit){
            exitTime = System.currentTimeMillis();
        }else {
            sendEvent("onExitApp", Arguments.createMap());
        }
    }
    /**
     * Runs the full native setup only on the first creation in the process; later creations
     * restart the app. The splash step and the UMS metadata reads run in both cases.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("--------onCreate------");
        ((MainApplication) getApplication()).setMainActivity(this);
        // The splash dialog clears this flag once it shows, so a recreated activity takes the
        // relaunch branch instead of binding services and registering receivers twice.
        if (CAN_SHOW_SPLASH) {
            addRNContentResizeEventListener();
            initHuaWeiPush();
            registerPushMessageReceiver();
            regToWx();
            createQQInstance();
            // The IM binding is created after the push and share SDKs; its messages reach
            // JavaScript through sendEvent, which waits for the React context if needed.
            createService();
            // 小米通知栏消息参数解析
            xiaomiPushMsgIntentHandler();
            getEepLoginToken();
            initEepLoginQlfBroadcast();
            // Translucent status bar is set only on API 19 exactly, not on newer versions.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }else{
            AppUtils.relaunchApp(true);
        }
        // Called in both branches; showSplash itself returns at once when CAN_SHOW_SPLASH is
        // false.
        showSplash();
        umsAppId = MetaDataUtils.getMetaDataInApp("ums_app_id");
        umsAppKey= MetaDataUtils.getMetaDataInApp("ums_app_key");
        String is_ums = AppHelper.getBaseSysInfo(this);
        if (is_ums != null && MainApplication.GROUP_ID.equals("cpos")){
        }else if (is_ums != null && MainApplication.GROUP_ID.equals("cposx")){
        }
    }
    //ums check cpos update
    public void checkCposUpdate(){
        // Asks the UMS update helper about this package; a result of 1 sends newUmsCposVersion to
        // JavaScript and starts a download with umsAppKey. Download progress is not reported, and
        // any exception from the check is only printed.
        try {
            UpdateHelper.checkUpdate(this,  AppUtils.getAppPackageName(), new UpdateListener(){
                @Override
                public void onCheckUpdateResult(int ret, AppJson appJson) {
                    super.onCheckUpdateResult(ret, appJson);
                    if (ret == 1){
                        WritableMap map = Arguments.createMap();
                        sendEvent("newUmsCposVersion", map);
                        UpdateHelper.download(MainActivity.this,  umsAppKey, AppUtils.getAppPackageName(), true, false, new UpdateListener() {
                            @Override
                            public void onProgress(int progress) {
                                super.onProgress(progress);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //ums check cposx update
    public void checkCposxUpdate(){
        try {
            // Same flow as checkCposUpdate; only the event sent to JavaScript, newUmsCposxVersion,
            // differs.
            UpdateHelper.checkUpdate(this, AppUtils.getAppPackageName(), new UpdateListener(){
                @Override
                public void onCheckUpdateResult(int ret, AppJson appJson) {
                    super.onCheckUpdateResult(ret, appJson);

                    if (ret == 1){
                        WritableMap map = Arguments.createMap();
                        sendEvent("newUmsCposxVersion", map);
                        UpdateHelper.download(MainActivity.this,  umsAppKey, AppUtils.getAppPackageName(), true, false, new UpdateListener() {
                            @Override
                            public void onProgress(int progress) {
                                super.onProgress(progress);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a "token" extra from the launching intent; when present it is kept for getEepToken and
     * sent as eepLoginQlfEvent, which sendEvent holds back until the React context exists.
     */
    private void getEepLoginToken() {
        Intent intent       = getIntent();
        String token        = intent.getStringExtra("token");
        if (token != null){
            this.eepLoginToken  = token;
            WritableMap params  = Arguments.createMap();
            params.putString("result", token);
            sendEvent("eepLoginQlfEvent", params);
        }
    }
    /**
     * Listens for the "eepLoginQlg" action; the receiver is kept in a field so onDestroy can
     * unregister it.
     */
    private void initEepLoginQlfBroadcast() {
        IntentFilter eepLogin = new IntentFilter();
        eepLogin.addAction("eepLoginQlg");
        this.eepLoginBroadcastReciver = new EepLoginBroadcastReciver();
        registerReceiver(eepLoginBroadcastReciver, eepLogin);
    }

    public String getEepToken(){
        return this.eepLoginToken;
    }

    public void setEepToken(String eepToken){
        this.eepLoginToken = eepToken;
    }
    /**
     * Retries re-post the same event name and params to the main looper every 100 ms without limit
     * until the React context exists; once it does, the event is emitted through
     * RCTDeviceEventEmitter.
     */
    public void sendEvent(String eventName, @Nullable WritableMap params) {
        LogUtils.d("sendEvent:" + eventName);
        // 等待React上下文创建完成：稍后在主线程重发，不阻塞创建上下文所需的主线程
        if (getReactInstanceManager().getCurrentReactContext() == null){
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendEvent(eventName, params);
                }
            }, 100);
            return;
        }
        getReactInstanceManager()
                .getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Only on Xiaomi devices: a pushMessageArgs extra in the launching intent is forwarded as
     * NotificationeEvent after a 1500 ms delay on the main thread, where onCreate runs; a missing
     * bundle or extra sends nothing.
     */
    private void xiaomiPushMsgIntentHandler() {
        if (Utils.isXiaomiDevice()){
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                final String pushMessageArgs = bundle.getString("pushMessageArgs");
                if (pushMessageArgs != null){
                    LogUtils.d(pushMessageArgs);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WritableMap params  = Arguments.createMap();
                            params.putString("pushMessageArgs", pushMessageArgs);
                            sendEvent("NotificationeEvent", params);
                        }
                    }, 1500);
                }
            }
        }
    }

    /**
     * Creates the QQ SDK instance with the application context; shareToQQ and the QQ branch of
     * onActivityResult use it.
     */
    private void createQQInstance() {
        String qqAppId      = MainApplication.QQ_APP_ID;
        mTencent            = Tencent.createInstance(qqAppId, this.getApplicationContext());
    }

    /**
     * One receiver handles both push-message broadcasts and screen-on broadcasts; it is kept in a
     * field so onDestroy can unregister it.
     */
    private void registerPushMessageReceiver() {
        IntentFilter filter             = new IntentFilter();
        filter.addAction(MainActivity.PUSH_MSG_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        this.fsPushMessageReceiver      = new FsPushMessageReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 推送消息广播只收本应用发出的
            registerReceiver(fsPushMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fsPushMessageReceiver, filter);
        }
    }

    /**
     * The starting height is read before the listener is attached, so the first layout pass sends
     * no event unless the visible frame has already changed.
     */
    private void addRNContentResizeEventListener() {
        this.onGlobalLayoutListener     = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onRNContentResize();
            }
        };
        rnContent                       = (FrameLayout)findViewById(android.R.id.content);
        usableHeightPrevious            = computeUsableHeight();
        // 给View树上绑定一个监听
        rnContent.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Only Huawei devices build a client; connect runs asynchronously and ends in onConnected or
     * onConnectionFailed on this activity.
     */
    private void initHuaWeiPush() {

        if (Utils.isHuaweiDevice()){
            client = new HuaweiApiClient.Builder(this)
                    .addApi(HuaweiPush.PUSH_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            // Try client's connection to Huawei Mobile Services.
            client.connect(this);
        }
    }

    /**
     * 获取当前窗口高度 单位dp:( focusDp)
     */
    public void getInitHeight() {
        // Posting to the view delays the read until after layout, so the height is measured rather
        // than 0; the pixel height is converted to dp and sent as onScreenResize whether or not
        // canSendResizeEvent is set.
        rnContent.post(new Runnable() {
            @Override
            public void run() {
                int windowHeight        = rnContent.getHeight();
                int focusDp             = SizeUtils.px2dp(windowHeight);
                // 计算view中的值，转换成WritableMap
                WritableMap event       = Arguments.createMap();
                event.putInt("height", focusDp);
                // 发送通知
                sendEvent("onScreenResize", event);
            }
        });
    }

    private void onRNContentResize() {
        // Runs on every global layout pass but only acts when the visible bottom edge moves, such
        // as when the soft keyboard opens or closes.
        int usableHeightNow         = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // 窗口发生了变化
            int windowHeight        = usableHeightNow;
            // Example: the bottom edge drops from 2340 px to 1500 px when a keyboard opens; at a
            // density factor of 3 px2dp gives 500, which is sent as height.
            int focusDp             = SizeUtils.px2dp(windowHeight);
            // 计算view中的值，转换成WritableMap
            WritableMap event       = Arguments.createMap();
            event.putInt("height", focusDp);
            // 发送通知
            if (canSendResizeEvent) {
                // The stored height is updated even when events are off, so turning
                // canSendResizeEvent back on does not replay a change that was skipped.
                sendEvent("onScreenResize", event);
            }
            // Save the usable height for next Handler.
            usableHeightPrevious    = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r  = new Rect();
        // The visible frame excludes areas covered by the keyboard; its bottom coordinate, not its
        // height, is returned, so a covered area lowers the value by exactly its own size.
        rnContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom);      // Use r.bottom as the usable height.
    }

    /**
     * 打开GPS设置页面
     * 注：只是唤起设置页，需要用户手动点击开启按钮，无法直接开启
     */
    public void openLocationMannger(){
        // Only opens the system location settings page; NEW_TASK lets the settings screen start as
        // its own task, and nothing reports back when the user returns.
        Intent intent   = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 开启高德获取定位
     * 创建AMapLocationClient类对象，设置定位监听并开始定位
     */
    public void startLocation() {
        // 开启定位
        if (!locationPermission()) {
            // GPS权限
            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, LOCATION_REQUEST_CODE);
        }else {
            // GPS权限存在，开启定位
            initLocation();
            // Reached when fine-location permission is held; otherwise permission is requested and
            // the LOCATION_REQUEST_CODE branch of onRequestPermissionsResult runs the same two
            // steps. initLocation must run first because it creates the client this call uses.
            locationClient.startLocation();
        }
    }

    private void initLocation(){
        // Destroying the previous client before creating a new one keeps at most one location
        // client alive across repeated calls.
        destroyLocation();
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 配置定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Asks for a single high-accuracy fix with address details, a 30-second network timeout,
        // Wi-Fi scanning and cached results allowed. setLocationProtocol is a static call, so it
        // applies to every location client in the process, not only this option object.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 可选，设置定位模式为高精度模式
        mOption.setGpsFirst(false);                                                       // 可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);                                                    // 可选，设置网络请求超时时间
        mOption.setInterval(2000);                                                        // 可选，设置定位间隔
        mOption.setNeedAddress(true);                                                     // 可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);                                                    // 可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);                                             // 可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);  //可选， 设置网络请求的协议
        mOption.setSensorEnable(false);                                                   // 可选，设置是否使用传感器
        mOption.setWifiScan(true);                                                        // 可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true);                                             // 可选，设置是否使用缓存定位
        return mOption;
    }

    /**
     * 定位监听器
     */

    AMapLocationListener locationListener = new AMapLocationListener() {
        // Always ends by sending onReceiveLocation with a JSON string. Success gives code 0,
        // address parts and "location" as longitude_latitude, e.g. 121.47 and 31.23 become
        // "121.47_31.23"; a non-zero error gives code 100 with an empty location; a null fix shows
        // a toast and sends "{}".
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            JSONObject result = new JSONObject();

            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    try {
                        result.put("code",0);
                        result.put("province",aMapLocation.getProvince());
                        result.put("city",aMapLocation.getCity());
                        result.put("district",aMapLocation.getDistrict());
                        result.put("address",aMapLocation.getAddress());
                        result.put("location",aMapLocation.getLongitude() + "_" + aMapLocation.getLatitude());
                        result.put("street",aMapLocation.getStreet());
                        result.put("streetNum",aMapLocation.getStreetNum());
                        result.put("description",aMapLocation.getDescription());
                        result.put("aoiName",aMapLocation.getAoiName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else{
                    try {
                        result.put("code",100);
                        result.put("msg","定位失败");
                        result.put("location", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtils.showShort("定位失败，location is null");
            }

            LogUtils.d("onLocationChanged: " + aMapLocation);
            WritableMap params  = Arguments.createMap();
            params.putString("location", result.toString());
            sendEvent("onReceiveLocation", params);
        }
    };

    /**
     *  connection Callback
     */
    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects unless the activity is finishing or destroyed, so a dying activity does not
        // reopen the Huawei connection.
        if(!isDestroyed() && !isFinishing()){
            client.connect(this);
        }
        LogUtils.d("HuaweiApiClient 连接断开");
    }

    /**
     * 获取huawei push token
     */
    @Override
    public void onConnected() {
        // A successful connection immediately requests the push token.
        LogUtils.d("HuaweiApiClient 连接成功");

        // Get token form HMS asynchronously.
        getTokenAsyn();
    }

    /**
     * huawei push token请求
     */
    private void getTokenAsyn() {
        // Asks HMS for the push token asynchronously; in this code the result callback only logs
        // what it receives.
        LogUtils.d("huawei异步接口获取push token");
        HuaweiPush.HuaweiPushApi.getToken(client).setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult tokenResult) {
                LogUtils.d("getTokenAsyn: " + tokenResult.toString());
            }
        });
    }

    /**
     * connection Callback
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only errors HMS reports as user-resolvable get a resolution screen, shown from the main
        // thread; its answer returns to onActivityResult under REQUEST_HMS_RESOLVE_ERROR, and any
        // other error is only logged.
        LogUtils.d("HuaweiApiClient连接失败，错误码：" + connectionResult.getErrorCode());
        if(HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())){
            final int errorCode = connectionResult.getErrorCode();
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HuaweiApiAvailability.getInstance().resolveError(MainActivity.this, errorCode,REQUEST_HMS_RESOLVE_ERROR );
                }
            });
        }
    }

    /**
     * 主activity 通用onActivityResult 回调函数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes every activity result by request code to exactly one branch; results for codes no
        // branch matches are left to the React base class through the super call.
        super.onActivityResult(requestCode, resultCode, data);
        // Enter the solution activity to resolve the error according to the result code.
        if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            // If the result code is Activity.RESULT_OK, try to connect to the HMS again, otherwise, handle the error.
            if (resultCode == Activity.RESULT_OK) {
                // A resolved error (0) triggers a reconnect unless a connection is already in
                // progress or open; every other returned value is only logged.
                int intentResult = data.getIntExtra(EXTRA_RESULT, 0);
                if (intentResult == 0) {
                    LogUtils.d( "huawei错误成功解决");
                    if (!client.isConnecting() && !client.isConnected()) {
                        client.connect(this);
                    }
                } else if (intentResult == 13) {
                    LogUtils.d( "huawei解决错误过程被用户取消");
                } else if (intentResult == 8) {
                    LogUtils.d( "huawei发生内部错误，重试可以解决");
                } else {
                    LogUtils.d( "huawei未知返回码");
                }
            } else {
                LogUtils.d( "huawei调用解决方案发生错误");
            }
        }
        else if(requestCode == ALBUM_TAKE_PHOTO_REQUEST_CODE ||
                requestCode == CAMERA_TAKE_PHOTO_REQUEST_CODE){
            // im 发送图片发送
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // Photos taken or picked through photoManager are handed to takeSuccess, which reports
            // the count and then returns data or uploads each photo.
            takeSuccess(selectList);
        }
        // IM 选取图片或视频
        else if(requestCode == IMRequestCodes.TAKE_PHOTO_REQUEST_CODE || requestCode == IMRequestCodes.TAKE_PHOTO_CAMERA_REQUEST_CODE) {
            // For the IM picker, RESULT_OK means a gallery pick and fills galleryResult with files
            // and count; the two IM camera result codes fill cameraVideoResult with files, count
            // and a type that defaults to 1. A count of 0 stores nothing and runs no callback.
            if (resultCode == RESULT_OK) {
                int selectionCount = data.getIntExtra("selectedNum", 0);
                String fileArrayString = data.getStringExtra("fileArray");
                LogUtils.d("selectedNum:" + selectionCount);
                if (selectionCount > 0) {
                    try {
                        JSONObject fileResult = new JSONObject();
                        fileResult.put("files", new JSONArray(fileArrayString));
                        fileResult.put("result", selectionCount);
                        this.galleryResult = fileResult;
                        if (this.galleryCallback != null) {
                            this.galleryCallback.run();
                        }
                    }
                    catch (Exception e){
                        LogUtils.d(e.toString());
                    }
                }
            } else if (resultCode == IMRequestCodes.CAMERA_PHOTO_RESULT_CODE || resultCode == IMRequestCodes.CAMERA_VIDEO_RESULT_CODE) {
                int selectionCount = data.getIntExtra("selectedNum", 0);
                String fileArrayString = data.getStringExtra("fileArray");
                int type = data.getIntExtra("type", 1);
                LogUtils.d("selectedNum:" + selectionCount);
                if (selectionCount > 0) {
                    try {
                        JSONObject fileResult = new JSONObject();
                        fileResult.put("files", new JSONArray(fileArrayString));
                        fileResult.put("type", type);
                        fileResult.put("result", selectionCount);
                        this.cameraVideoResult = fileResult;
                        if(this.cameraVideoCallback != null) {
                            this.cameraVideoCallback.run();
                        }
                    } catch (Exception e){
                        LogUtils.d(e.toString());
                    }
                }
            }
        }else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {   //裁剪完成
            // On success the cropped image is loaded from its real path, encoded to bytes,
            // recycled and sent as Base64 in CropPhotoResult; a crop error is only logged.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode == RESULT_OK) {
                Bitmap bitmap           = Utils.getimage(RealPathFromUriUtils.getRealPathFromUri(this,result.getUri()));
                String imageStr         = Base64.encodeToString(Utils.getBitmapByte(bitmap), Base64.DEFAULT);
                bitmap.recycle();
                WritableMap event       = Arguments.createMap();
                event.putString("result", imageStr);
                sendEvent("CropPhotoResult", event);
            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                LogUtils.d(result.getError().toString());
            }
        }
        //裁剪相册选择
        else if(requestCode == MainActivity.CROP_PICK_IMAGE_GALLERY) {
            // Each picked image is passed on to the cropper, one crop screen per image.
            takeCropSuccess(PictureSelector.obtainMultipleResult(data));
        }
        //裁剪拍摄照片
        else if(requestCode == MainActivity.CROP_PICK_IMAGE_CAREMA) {
            takeCropSuccess(PictureSelector.obtainMultipleResult(data));
        }
        else if(requestCode == PictureConfig.CHOOSE_REQUEST){
            // For every picked video a thumbnail is made and its path, thumbnail path, size and
            // duration are stored as strings. An exception inside one item still adds that item's
            // partly filled object, so the files array always has one entry per selection.
            if (resultCode == RESULT_OK){
                JSONArray fileArray = new JSONArray();
                JSONObject result = new JSONObject();
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia localMedia: selectList){
                    JSONObject info = new JSONObject();
                    try {
                        Bitmap bitmap = Utils.getVideoThumb(localMedia.getPath());
                        info.put("filePath", localMedia.getPath());
                        // When storage permission is missing saveBitmapToFile returns null, and
                        // putting null into a JSONObject removes the key, so breviaryImagePath is
                        // then absent; the thumbnail is saved later from a copy once permission is
                        // granted.
                        info.put("breviaryImagePath", saveBitmapToFile(bitmap, System.currentTimeMillis() + ""));
                        info.put("width", String.valueOf(bitmap.getWidth()));
                        info.put("height", String.valueOf(bitmap.getHeight()));
                        info.put("duration", String.valueOf(localMedia.getDuration()));
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fileArray.put(info);
                }
                try{
                    result.put("files", fileArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.fileResult = result;
                if (this.fileCallback != null) {
                    this.fileCallback.run();
                }
            }else {
                LogUtils.d("选取资源文件失败");
            }
        }
        // 选择文件
        else if(requestCode == IMRequestCodes.UPLOAD_FILES_REQUEST_CODE) {
            // The picker returns two parallel JSON arrays, names and sizes, paired by index.
            // Example: ["a.pdf","b.doc"] and [1024,2048] give files
            // [{size:1024,fileName:"a.pdf"},{size:2048,fileName:"b.doc"}]. A parse error or a
            // shorter sizes array throws, is logged, and leaves fileResult unchanged.
            if (resultCode == RESULT_OK) {
                int selectedNum     = data.getIntExtra("selectedNum", 0);
                String selected     = data.getStringExtra("selected");
                String sizes        = data.getStringExtra("sizes");

                if (selectedNum > 0){
                    try {
                        JSONObject fileResult = new JSONObject();
                        JSONArray fileArray = new JSONArray();
                        JSONArray selectedArray = new JSONArray(selected);
                        JSONArray sizesArray = new JSONArray(sizes);
                        for (int i = 0; i < selectedArray.length(); i++) {
                            JSONObject file = new JSONObject();
                            file.put("size", sizesArray.get(i));
                            file.put("fileName", selectedArray.get(i));
                            fileArray.put(file);
                        }
                        fileResult.put("files", fileArray);
                        fileResult.put("result", selectedNum);
                        this.fileResult = fileResult;
                        if (this.fileCallback != null) {
                            this.fileCallback.run();
                        }
                    } catch (Exception e){
                        LogUtils.d(e.toString());
                    }
                }
            }
        }
        //QQ登录授权
        else if(MainActivity.QQ_LOGIN_REQUEST_CODE == requestCode || requestCode == 10103 || requestCode == 10104) {
            // The QQ SDK decides from these codes whether the result is a login or a share and
            // reports it through mIUiListener.
            Tencent.onActivityResultData(requestCode,resultCode,data,mIUiListener);
        }
    }

    private String saveBitmapToFile(Bitmap bitmap, String filename) {
        // Without storage permission the save is deferred: the bitmap is copied because the caller
        // recycles the original right after this returns, a callback that saves the copy is
        // registered, permission is requested and null is returned. Only the latest registered
        // callback is kept, and on a grant its returned path is not used.
        if (!storagePermission()){
            // 调用方随后回收bitmap，授权后保存其副本
            final Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
            setSavePictureToPhotoCallback(new SavePictureToPhotoCallback() {
                @Override
                public String run() {
                    return Utils.saveBitmapToFile(copy, filename);
                }
            });
            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            return null;
        }
        return Utils.saveBitmapToFile(bitmap, filename);
    }

    private void unregisterPushMessageReceiver() {
        // Skips unregistering when the receiver was never created, as in the relaunch branch of
        // onCreate.
        if (this.fsPushMessageReceiver != null){
            unregisterReceiver(fsPushMessageReceiver);
        }
    }

    private void removeRNContentResizeEventListener() {
        if (rnContent != null && onGlobalLayoutListener != null){
            // 清除监听事件
            rnContent.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    private void destroyLocation() {
        // Clearing both fields lets initLocation and onDestroy call this repeatedly without
        // calling onDestroy twice on one client.
        if (locationClient != null){
            // 销毁定位客户端对象，释放定位相关信息
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void destroyHuaWeiPush() {
        // Disconnect from Huawei Mobile Services client
        if (Utils.isHuaweiDevice()){
            client.disconnect();
        }
    }

    private void destroyIMService(){
        if (imServiceConnection != null) {
            unbindService(imServiceConnection);
        }
    }

    @Override
    protected void onDestroy() {
        if (this.eepLoginBroadcastReciver != null){
            unregisterReceiver(this.eepLoginBroadcastReciver);
        }
        removeRNContentResizeEventListener();
        destroyLocation();
        destroyHuaWeiPush();
        unregisterPushMessageReceiver();
        destroyIMService();
        if (mSplashDialog != null){
            mSplashDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showRemoteSplash(final String imgUrl, final int playTime, final String groupId) {
        // Builds the dialog on the UI thread because the eep and cpos paths call this from a
        // background thread. The flag is cleared as soon as the dialog shows, before the remote
        // image has loaded.
        runOnUiThread(new Runnable() {
            public void run() {
                mSplashDialog = new Dialog(MainActivity.this, R.style.SplashScreen2);
                mSplashDialog.setCancelable(false);
                mSplashDialog.setContentView(R.layout.splash_dialog);
                if (!mSplashDialog.isShowing()) {
                    mSplashDialog.show();
                    CAN_SHOW_SPLASH = false;
                }
                // A failed download dismisses this dialog and falls back to the bundled image for
                // the same group.
                BaseControllerListener imageSet = new BaseControllerListener<ImageInfo>(){
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        LogUtils.d("启动图下载成功");
                    }
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        LogUtils.d("启动图下载出错");
                        hideSplash();
                        showDefaultSplash(groupId);
                    }
                };
                SimpleDraweeView draweeView = (SimpleDraweeView) mSplashDialog.findViewById(R.id.simple_drawee_view);
                ViewGroup.LayoutParams param    = draweeView.getLayoutParams();
                // The image view is stretched to the full screen width and height before the image
                // is set.
                param.width                     = ScreenUtils.getScreenWidth();
                param.height                    = ScreenUtils.getScreenHeight();
                draweeView.setLayoutParams(param);
                Uri uri = Uri.parse(imgUrl);
                DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(imageSet).setUri(uri).build();
                draweeView.setController(controller);
                // Only the cpos group tells JavaScript that a splash is on screen.
                if("cpos".equals(groupId)){
                    WritableMap params = Arguments.createMap();
                    sendEvent("splashIsShow",params);
                }
            }
        });
    }

    private void showDefaultSplash(final String groupId) {
        // Chooses a bundled splash image by group id; any unknown id gets the eep image, and only
        // cpos sends splashIsShow.
        runOnUiThread(new Runnable() {
            public void run() {
                mSplashDialog = new Dialog(MainActivity.this, R.style.SplashScreen2);
                mSplashDialog.setCancelable(false);
                mSplashDialog.setContentView(R.layout.splash_dialog);
                if (!mSplashDialog.isShowing()) {
                    mSplashDialog.show();
                    CAN_SHOW_SPLASH = false;
                }
                SimpleDraweeView draweeView     = (SimpleDraweeView) mSplashDialog.findViewById(R.id.simple_drawee_view);
                ViewGroup.LayoutParams param    = draweeView.getLayoutParams();
                param.width                     = ScreenUtils.getScreenWidth();
                param.height                    = ScreenUtils.getScreenHeight();
                draweeView.setLayoutParams(param);
                if("eep".equals(groupId)) {
                    draweeView.setActualImageResource(R.drawable.eepdefaultbootpage);
                }else if("cpos".equals(groupId)) {
                    draweeView.setActualImageResource(R.drawable.cposdefaultbootpage);
                    WritableMap params = Arguments.createMap();
                    sendEvent("splashIsShow",params);
                }else if("wxxg".equals(groupId)) {
                    draweeView.setActualImageResource(R.drawable.wxxgdefaultbootpage);
                }else if("yqplus".equals(groupId)) {
                    draweeView.setActualImageResource(R.drawable.yqplusdefaultbootpage);
                }else {
                    draweeView.setActualImageResource(R.drawable.eepdefaultbootpage);
                }
            }
        });
    }

    private void showSplash() {
        // The eep and cpos groups fetch a boot-page config over the network on a new thread; wxxg
        // and yqplus show their bundled image; every other group shows a dialog whose look comes
        // from its theme style.
        if (CAN_SHOW_SPLASH) {
            if (MainApplication.GROUP_ID.equals("eep")){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject result = HttpClient.getInstance().getEepBootPage();
                        if (result != null){
                            int isShow = 0;
                            String imgUrl = null;
                            String startTime = null;
                            String endTime = null;
                            try {
                                // Fields are read in order, so a missing key stops the rest:
                                // imageUrl alone may be set while the times stay null, and the
                                // default splash is shown.
                                imgUrl = result.getString("imageUrl");
                                startTime = result.getString("effectiveTime");
                                endTime = result.getString("failureTime");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (startTime != null && endTime != null){
                                long start = TimeUtils.string2Millis(startTime);
                                long end = TimeUtils.string2Millis(endTime);
                                long now = TimeUtils.getNowMills();
                                // The remote image counts only strictly inside the window.
                                // Example: effective 10:00, failure 18:00, now 12:00 makes isShow
                                // 1; exactly 18:00 or later keeps 0.
                                if (now > start && now < end){
                                    isShow = 1;
                                }
                            }
                            if (isShow != 0 && imgUrl != null){
                                FileCache mainFileCache = Fresco.getImagePipelineFactory().getMainFileCache();
                                // Shows the remote image only when it is already in Fresco's disk
                                // cache; otherwise it is prefetched for a later launch and the
                                // bundled image is shown now.
                                if (mainFileCache.hasKey(new SimpleCacheKey(imgUrl))){
                                    showRemoteSplash(imgUrl, 2, "eep");
                                }else {
                                    Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(imgUrl), this);
                                    showDefaultSplash("eep");
                                }
                            }else {
                                showDefaultSplash("eep");
                            }
                        }else {
                            showDefaultSplash("eep");
                        }
                    }
                }).start();
            }else if(MainApplication.GROUP_ID .equals("wxxg")){
                showDefaultSplash("wxxg");
            }else if(MainApplication.GROUP_ID .equals("yqplus")){
                showDefaultSplash("yqplus");
            }else if(MainApplication.GROUP_ID .equals("cpos")){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first element of the returned array is used; a null or empty
                        // array falls through to the default cpos splash.
                        JSONArray result = HttpClient.getInstance().getCposBootPage();
                        JSONObject jsonObject = null;
                        if (result != null && result.length() > 0){
                            try {
                                jsonObject  = result.getJSONObject(0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (jsonObject != null){
                            int isShow = 0;
                            String imgUrl = null;
                            String startTime = null;
                            String endTime = null;
                            // Stays 2 unless the config supplies playTime; a missing playTime key
                            // after the other fields still keeps the values read before it.
                            int playTime = 2;
                            try {
                                imgUrl = jsonObject.getString("imageUrl");
                                startTime = jsonObject.getString("effectiveTime");
                                endTime = jsonObject.getString("failureTime");
                                playTime= jsonObject.getInt("playTime");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (startTime != null && endTime != null){
                                long start = TimeUtils.string2Millis(startTime);
                                long end = TimeUtils.string2Millis(endTime);
                                long now = TimeUtils.getNowMills();
                                if (now > start && now < end){
                                    isShow = 1;
                                }
                            }
                            if (isShow != 0 && imgUrl != null){
                                FileCache mainFileCache = Fresco.getImagePipelineFactory().getMainFileCache();
                                if (mainFileCache.hasKey(new SimpleCacheKey(imgUrl))){
                                    showRemoteSplash(imgUrl, playTime, "cpos");
                                } else {
                                    Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(imgUrl), this);
                                    showDefaultSplash("cpos");
                                }
                            }else {
                                showDefaultSplash("cpos");
                            }
                        }else {
                            showDefaultSplash("cpos");
                        }
                    }
                }).start();
            }else {
                // Skipped while the activity is finishing, so no dialog is attached to a closing
                // window; zapp and cposx each get their own theme style.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!MainActivity.this.isFinishing()) {
                            if (MainApplication.GROUP_ID.equals("zapp")) {
                                mSplashDialog = new Dialog(MainActivity.this, R.style.SplashScreenZAPP);
                            }else if(MainApplication.GROUP_ID.equals("cposx")) {
                                mSplashDialog = new Dialog(MainActivity.this, R.style.SplashScreenCPOSX);
                            }
                            mSplashDialog.setCancelable(false);
                            if (!mSplashDialog.isShowing()) {
                                mSplashDialog.show();
                                CAN_SHOW_SPLASH = false;
                            }
                        }
                    }
                });
            }
        }
    }

    public void hideSplash() {
        // Runs on the UI thread and does nothing when no dialog exists or it is already dismissed.
        runOnUiThread(new Runnable() {
            public void run() {
                LogUtils.d("run: xiaoshishibao");
                if (MainActivity.this.mSplashDialog != null && MainActivity.this.mSplashDialog.isShowing()) {
                    LogUtils.d("run: xiaoshi");
                    MainActivity.this.mSplashDialog.dismiss();
                }
            }
        });
    }

    /**
     * 应用市场自动更新功能
     */
    public void autoUpdate(String url, String version) {
        // Stores the URL and version first so the permission answer can resume; with permission
        // already held the download starts at once.
        this.autoUpdateUrl      = url;
        this.autoUpdateVersion  = version;
        if (!storagePermission()) {
            ActivityCompat.requestPermissions(this,new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, AUTO_UPDATE_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);

        }else {
            autoUpdateHandler();
        }
    }

    private void autoUpdateHandler() {
        // 更新下载
        DownloadUtils downloadUtils     = new DownloadUtils(this);
        // The file is named after the version, e.g. version "2.3.1" saves "2.3.1.apk", and the
        // version string is also passed as the third argument.
        downloadUtils.download(autoUpdateUrl, autoUpdateVersion + ".apk","" + autoUpdateVersion);
    }

    /**
     * 判断是否获取存储权限
     */
    public boolean storagePermission() {
        // Each permission check below returns true only when the permission is currently granted;
        // none of them asks the user.
        int permissionCheck         = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public boolean cameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 判断是否获取GPS权限
     */
    private boolean locationPermission(){
        // Fine location is the only permission startLocation and openLocationSetPage check or
        // request.
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 判断是否获取定位权限
     */
    public boolean getLocationPermission(){
        return locationPermission();
    }
    /**
     * 申请定位权限
     */
    public void openLocationSetPage(){
        // Despite its name this shows the runtime permission dialog; a grant starts location
        // through the LOCATION_REQUEST_CODE branch.
        ActivityCompat.requestPermissions(this,new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        }, LOCATION_REQUEST_CODE);
    }

    /**
     * regist to Weixin APP
     */
    private void regToWx() {
        // Creates the WeChat API object for this activity and registers the app id with WeChat so
        // later share or login calls can use wxApi.
        String appID        = MainApplication.WX_APP_ID;
        wxApi               = WXAPIFactory.createWXAPI(this, appID, true);

        wxApi.registerApp(appID);
    }

    /**
     * 分享链接到QQ(UI线程)
     */
    public void shareToQQ(final Bundle params, final String mType) {
        // A type of "3" shares to QQ; any other value, including null, shares to Qzone. Both calls
        // run on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if("3".equals(mType)){
                    mTencent.shareToQQ(MainActivity.this, params, mIUiListener);
                }else {
                    mTencent.shareToQzone(MainActivity.this, params, mIUiListener);
                }
            }
        });
    }

    /**
     * 图片选择器
     */
    public void photoManager(String data){
        // Expects JSON with "type" and "limit" as strings plus optional "url" and "tokens";
        // invalid JSON does nothing, and a missing type or limit is printed. Type "1" opens the
        // camera, "2" the gallery with up to limit images; other types open nothing.
        JSONObject photoManagerObj   = null;
        try {
            photoManagerObj          = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (photoManagerObj != null){
            try {
                final String type    = photoManagerObj.getString("type");
                final int limit      = Integer.parseInt(photoManagerObj.getString("limit"));
                // The host is replaced only when url is present, so an older host stays in use
                // otherwise.
                if(photoManagerObj.has("url")){
                    imageUrlHost     = photoManagerObj.getString("url");
                }
                // Tokens are always replaced, so a request without them switches takeSuccess to
                // returning data even if an earlier request had tokens.
                if(photoManagerObj.has("tokens")){
                    // 如果没有tokens字段 默认用base64上传
                    uploadTokensArrary = photoManagerObj.getJSONArray("tokens");
                } else {
                    uploadTokensArrary = new JSONArray();
                }
                LogUtils.d("====yyy===" + photoManagerObj);

                // Without storage permission only the request is made; a grant runs the pending
                // saved-picture callback and does not open the picker, so the caller has to call
                // again.
                if(!storagePermission()) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                }else {
                    if (type.equals("1")) {
                        PictureSelector.create(MainActivity.this)
                                .openCamera(PictureMimeType.ofImage())
                                .forResult(CAMERA_TAKE_PHOTO_REQUEST_CODE);
                    } else if (type.equals("2")) {
                        PictureSelector.create(MainActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(limit)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .previewImage(false)
                                .isCamera(false)
                                .forResult(ALBUM_TAKE_PHOTO_REQUEST_CODE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * 取消选图上传功能
     */
    public void cancelUploadImage() {
        // Sets the flag the Qiniu cancellation signal reads; it stays set until recoverUploadImage
        // clears it.
        this.isCancelUploadImage    = true;
    }

    /**
     * 恢复（开始）取图上传
     */
    public void recoverUploadImage() {
        this.isCancelUploadImage    = false;
    }
    /**
     * Routes each permission answer by request code; most branches look only at the first
     * permission's result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A storage denial blocks updating: the dialog's cancel exits the app, and its settings
        // button opens the app details page and then exits.
        if (requestCode == AUTO_UPDATE_WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                // 存储权限获取成功，开始更新
                autoUpdateHandler();
            } else {
                // 没有得到授权给提示
                new AlertDialog
                        .Builder(this)
                        .setTitle("提示")
                        .setMessage("自动更新功能的正常运行需要此设备的文件系统访问权限，请设置权限后重试")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.exitApp();
                            }
                        })
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.launchAppDetailsSettings();
                                AppUtils.exitApp();
                            }
                        })
                        .show();
            }
        }else if(requestCode == QR_CODE_CAMERA_REQUEST_CODE) {
            // A camera grant opens the scan screen; a denial offers the app details settings page
            // and leaves the app running.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 相机权限请求成功
                openQRCode();
            } else {
                new AlertDialog
                        .Builder(this)
                        .setTitle("提示")
                        .setMessage("需要在手机设置中打开京东五星享购的相机权限")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.launchAppDetailsSettings();
                            }
                        })
                        .show();
            }
        }else if(requestCode == LOCATION_REQUEST_CODE) {
            // A denial still sends onReceiveLocation with an empty location, so JavaScript gets an
            // answer either way.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // GPS权限打开，开启定位
                initLocation();
                locationClient.startLocation();
            } else {
                ToastUtils.showShort("定位权限获取失败");
                WritableMap params  = Arguments.createMap();
                params.putString("location", "");
                sendEvent("onReceiveLocation", params);
            }
        }else if(requestCode == SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // A grant runs the last saved-picture callback; a denial offers settings, and its
            // settings button also exits the app.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 回调
                if (this.savePictureToPhotoCallback != null){
                    this.savePictureToPhotoCallback.run();
                }
            }else {
                new AlertDialog
                        .Builder(this)
                        .setTitle("提示")
                        .setMessage("文件权限获取失败，请设置权限后重试")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PermissionUtils.launchAppDetailsSettings();
                                AppUtils.exitApp();
                            }
                        })
                        .show();
            }
        }
        else if(requestCode == UMS_PRINT_WRITE_EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Runs only on a grant; a denial here does nothing.
            this.filePermissionCallback.run();
        }
        else if(requestCode == IM_WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // Each of the next branches runs its own stored callback on a grant and only shows a
            // toast on denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 回调
                if (this.filePermissionCallback != null){
                    this.filePermissionCallback.run();
                }
            }else {
                ToastUtils.showShort("IM功能文件权限获取失败");
            }
        }else if(requestCode == MEDIA_WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 回调
                if (this.chooseSourceCallback != null) {
                    this.chooseSourceCallback.run();
                }
            }else {
                ToastUtils.showShort("多媒体文件选择文件权限获取失败");
            }
        } else if(requestCode == CROP_CAMERA_REQUEST_CODE) {  //裁剪相机授权回调
            // A grant opens the camera for a photo that is then cropped.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 相机权限请求成功
                openCropCarema();
            } else {
                ToastUtils.showShort("相机权限获取失败");
            }
        }else if(requestCode == WRITE_RECORD_CAMERA_REQUEST_CODE) {  //音视频录制授权回调
            // Counts denials across the camera, microphone and storage answers in that order; the
            // callback runs only when all three were granted.
            if (grantResults.length >= 1) {
                // 统计未授予的权限数
                int deniedCount = 0;
                deniedCount     += grantResults[0] != PackageManager.PERMISSION_GRANTED ? 1 : 0;
                deniedCount     += grantResults[1] != PackageManager.PERMISSION_GRANTED ? 1 : 0;
                deniedCount     += grantResults[2] != PackageManager.PERMISSION_GRANTED ? 1 : 0;
                if (deniedCount == 0) {
                    // 相机/麦克风/sdcard 权限均已授予
                    if (this.cameraVideoPermissionCallback != null) {
                        this.cameraVideoPermissionCallback.run();
                    }
                } else {
                    ToastUtils.showShort("请到设置-权限管理中开启");
                }
            }
        }
    }

    /**
     * Each setter replaces the single callback of its kind, so only the latest caller is notified.
     */
    public void setchooseSourceCallback(ChooseSourceCallback chooseSourceCallback) {
        this.chooseSourceCallback = chooseSourceCallback;
    }

    public void setSavePictureToPhotoCallback(SavePictureToPhotoCallback savePictureToPhotoCallback) {
        this.savePictureToPhotoCallback = savePictureToPhotoCallback;
    }

    public void setCameraVideoPermissionCallback(CameraVideoPermissionCallback cameraVideoPermissionCallback) {
        this.cameraVideoPermissionCallback = cameraVideoPermissionCallback;
    }

    public void openQRCode() {
        // Opens the scan screen as a plain activity; nothing comes back through onActivityResult.
        Intent intent    = new Intent(MainActivity.this,PDAScanActivity.class);
        startActivity(intent);
    }

    /**
     * The photo comes back to the CROP_PICK_IMAGE_CAREMA branch of onActivityResult and goes on to
     * cropping.
     */
    public void openCropCarema() {
        // 开启相机功能
        PictureSelector.create(MainActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .forResult(MainActivity.CROP_PICK_IMAGE_CAREMA);
    }

    //选择图片,跳转到裁剪界面
    private void takeCropSuccess(List<LocalMedia> selectList) {
        // Each image gets a square crop resized to exactly 800 by 800 pixels, with flipping turned
        // off; every finished crop returns separately to the CropImage branch of onActivityResult.
        for (int i = 0; i < selectList.size(); i++) {
            CropImage.activity(UriUtils.file2Uri(FileUtils.getFileByPath(selectList.get(i).getPath())))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setAspectRatio(1,1)
                    .setRequestedSize(800, 800, CropImageView.RequestSizeOptions.RESIZE_EXACT)
                    .setCropMenuCropButtonTitle("完成")  //设置完成按钮的文字
                    .setAllowFlipping(false)  //设置图片翻转选项是否可用
                    .start(this);
        }
    }

    /**
     * Sends photoNum first when anything was picked, then handles each photo: with no tokens the
     * data is collected and sent once as photoDataEvent; with tokens each photo is uploaded and
     * reports its own takePhotoResult. Example: three photos and three tokens give three uploads,
     * three takePhotoResult events and no photoDataEvent.
     */
    private void takeSuccess(List<LocalMedia> selectList) {
        if (selectList.size() >= 1) {
            WritableMap event = Arguments.createMap();
            event.putInt("result", selectList.size());
            sendEvent("photoNum", event);
        }

        JSONArray result        = new JSONArray();
        JSONArray photos        = new JSONArray();
        for (int i = 0; i < selectList.size(); i++) {
            LocalMedia res      = selectList.get(i);
            String filePath     = res.getPath();
            JSONObject photoJSON= new JSONObject();
            try {
                photoJSON.put("filePath", filePath);
                photos.put(photoJSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The bitmap is turned into bytes before being recycled, so the bytes stay usable
            // afterwards.
            Bitmap bitmap       = Utils.getimage(filePath);
            byte[] bytes        = Utils.getBitmapByte(bitmap);
            // 无法解码的图片没有数据
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (uploadTokensArrary.length() == 0){
                // 1. 无token时直接返回图片数据
                JSONObject arg  = new JSONObject();
                try {
                    // The yqplus group gets the file path instead of image data; every other group
                    // gets Base64 data, or an empty string when no bytes came back.
                    if (MainApplication.GROUP_ID.equals("yqplus")){
                        arg.put("imageData", res.getPath());
                    }else {
                        arg.put("imageData", bytes == null ? "" : Base64.encodeToString(bytes, Base64.DEFAULT));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                result.put(arg);

            }else {
                // 2. 使用七牛token上传图片
                String token     = null;
                // Token i belongs to photo i; if fewer tokens than photos were supplied the lookup
                // throws, the error is printed and the upload is called with whatever token and
                // key were read, possibly null.
                String key       = null;
                try {
                    JSONObject tokenAndKey  = uploadTokensArrary.getJSONObject(i);
                    token         = tokenAndKey.getString("token");
                    key           = tokenAndKey.getString("key");
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // 七牛云sdk上传
                upLoadImageToQN(bytes, token, key);
            }

        }
        // Sent only in the data mode, once for the whole selection, with an array holding one
        // object per photo in selection order.
        if(uploadTokensArrary.length() == 0) {
            WritableMap event = Arguments.createMap();
            event.putString("data", result.toString());
            sendEvent("photoDataEvent", event);
        }
        // The photo paths are stored for a separate token flow, and its callback runs after every
        // photo has been handled.
        if (isGetQiNiuToken){
            this.chooseFileResult   = photos;
            if (this.getQiNiuTokenCallback != null){
                this.getQiNiuTokenCallback.run();
            }
        }
    }

    public void setImageUrlHost(String imageUrlHost) {
        this.imageUrlHost = imageUrlHost;
    }

    public void setGetQiNiuTokenCallback(GetQiNiuTokenCallback getQiNiuTokenCallback) {
        this.getQiNiuTokenCallback = getQiNiuTokenCallback;
    }

    //直接上传
    public void upLoadImageToQN(byte[] bytes,String token, String key){
        // A new upload manager is built per call and picks the storage zone automatically. Success
        // sends imageUrlHost plus key, e.g. host "img/" and key "a.jpg" give "img/a.jpg"; failure
        // sends "0". The cancellation signal reads isCancelUploadImage each time the SDK checks
        // it.
        Configuration config = new Configuration.Builder()
                .zone(AutoZone.autoZone)    // 自动切换区域
                .build();

        UploadManager uploadManager = new UploadManager(config);
        uploadManager.put(bytes, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            LogUtils.d("Upload Success");
                            WritableMap event = Arguments.createMap();
                            event.putString("result", imageUrlHost + key);
                            sendEvent("takePhotoResult", event);
                        } else {
                            LogUtils.d("Upload Fail");
                            WritableMap event = Arguments.createMap();
                            event.putString("result", "0");
                            sendEvent("takePhotoResult", event);
                        }
                        LogUtils.d(key + ",\r\n " + info + ",\r\n " + res);
                    }
                },new UploadOptions(null, null, false, null, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return isCancelUploadImage;
                    }
                }));
    }

    @Override
    public Context getContext() {
        // Gives the IM layer this activity as its Context.
        return this;
    }

    /**
     * Deferred work run after a storage grant; the returned path is discarded by
     * onRequestPermissionsResult.
     */
    interface SavePictureToPhotoCallback {
        String run();
    }

    /**
     * Each run-only interface below is a wake-up signal: the implementer is called after the
     * matching result slot or permission is ready and reads the data through the related getter.
     */
    interface GetQiNiuTokenCallback {
        void run();
    }

    interface FilePermissionCallback {
        void run();
    }
    interface CameraVideoPermissionCallback{
        void run();
    }
    interface GalleryCallback{
        void run();
    }
    interface ChooseSourceCallback{
        void run();
    }
    interface FileCallback{
        void run();
    }

    /**
     * Stored per request id in fileCallbackHashMap rather than in a single field, and removed
     * after it fires.
     */
    interface FileUploadResulteCallback{
        void run();
    }

    interface CameraVideoCallback{
        void run();
    }

    interface FileReviewResulteCallback{
        void run();
    }
}
