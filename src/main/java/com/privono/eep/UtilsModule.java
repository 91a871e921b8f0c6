/*
 * Implements a React Native native module that lets the JavaScript layer drive the host activity.
 * It covers device and push info, cache, screen and keyboard settings, map launching and location
 * checks, third-party share and login, and picking, saving, viewing and uploading photos. It also
 * opens the gesture-lock and scanner screens and records custom analytics events. Almost every
 * method forwards to the MainActivity fetched once in the constructor. Results come back either as
 * a resolved Promise (usually a JSON string) or as a named event sent through
 * mMainActivity.sendEvent, so JS must subscribe to that event before calling. Storage-gated
 * actions hand MainActivity a deferred callback before requesting the permission, and run at once
 * when it is already granted.
 */
package com.privono.eep;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.stat.StatService;
import com.ums.AppHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsModule extends ReactContextBaseJavaModule {

    /**
     * Share codes compared against doThirdShare's "shareType": "1" sends a mini-program card to a
     * chat, "2" an image to the timeline, "3" and "4" go through shareToQQ, "5" a webpage card and
     * "6" an image to a chat.
     */
    private static final String DO_THIRD_SHARE_WX = "1";
    private static final String DO_THIRD_SHARE_PYQ = "2";
    public static final String DO_THIRD_SHARE_QQ = "3";
    public static final String DO_THIRD_SHARE_QZONE = "4";

    private static final String DO_THIRD_SHARE_WITH_URL_TO_WECHAT = "5";
    private static final String DO_THIRD_SHARE_WX_IMAGE = "6";
    /**
     * Login codes reuse the strings "1" and "2", but they are only compared inside doThirdLogin,
     * so they never collide with the share codes.
     */
    private static final String DO_THIRD_LOFGIN_WX = "1";
    private static final String DO_THIRD_LOFGIN_QQ = "2";

    /**
     * Codes for checkInstallThirdApp; any other value sends no event at all.
     */
    private static final String CHECK_INSTALL_THIRD_APP_WX = "1";
    private static final String CHECK_INSTALL_THIRD_APP_QQ = "2";

    /**
     * Values of the "type" field in openMap's JSON; any other number opens nothing.
     */
    private static final int MAP_GAODE = 0;
    private static final int MAP_TENCENT = 1;
    private static final int MAP_BAIDU = 2;

    /**
     * Size ceilings in kilobytes for encoded PNG thumbnails. The mini-program cover shrinks until
     * it is under 128 KB, the webpage-card thumbnail until it is under 32 KB.
     */
    private static final int PHOTO_SIZE_LIMIT = 128;
    private static final int PHOTO_SIZE_LIMIT_FOR_WEB_URL = 32;

    /**
     * Compared with equals in changeScreenDirection, so case matters and "portrait" is ignored.
     */
    private static final String ORIENTATION_PORTRAIT = "PORTRAIT";
    private static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";

    /**
     * Only the camera value is actually tested in photoManagerWithCrop; "2" and any other string
     * take the gallery path.
     */
    private static final String PHOTO_MANAGER_WITH_CROP_CAMERA = "1";
    private static final String PHOTO_MANAGER_WITH_CROP_GALLERY = "2";

    /**
     * Only "adjustResize" is tested in setSoftInputMode; "adjustNothing", null or any other string
     * all select SOFT_INPUT_ADJUST_NOTHING.
     */
    private static final String SOFT_INPUT_MODE_RESIZE = "adjustResize";
    private static final String SOFT_INPUT_MODE_NOTHING = "adjustNothing";

    /**
     * Taken once from MainApplication when the module is built and kept for the module's lifetime.
     * Only checkEepLoginToken and hideSplash check it for null; every other method dereferences it
     * directly.
     */
    private MainActivity mMainActivity = null;

    /**
     * Holds the latest base64 image from savePictureToPhotoWithData or
     * oneShareSavePictureToPhotoWithData. The deferred handlers read it after the permission
     * prompt, so a second call before then replaces the image the first would have saved.
     */
    private String base64 = null;

    /**
     * Values of chooseSource's "type" field; openChooseSource acts only on VIDEO.
     */
    private static final int GALLERY = 1;
    private static final int VIDEO = 2;

    public UtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The activity must already be registered with MainApplication at this point, because the
        // reference is never refreshed afterwards.
        mMainActivity = ((MainApplication) reactContext.getApplicationContext()).getMainActivity();
    }

    @ReactMethod
    public void checkCposUpdate() {
        this.mMainActivity.checkCposUpdate();
    }

    @ReactMethod
    public void checkCposxUpdate() {
        this.mMainActivity.checkCposxUpdate();
    }

    /**
     * Hides both the status bar and the navigation bar; nothing in this module shows them again.
     */
    @ReactMethod
    public void fullScreen() {
        // Bar visibility changes touch the activity's views, so they are posted to the UI thread
        // rather than run on the module thread.
        mMainActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        BarUtils.setStatusBarVisibility(mMainActivity, false);
                        BarUtils.setNavBarVisibility(mMainActivity, false);
                    }
                }
        );
    }

    @ReactMethod
    public void getInitHeight() {
        this.mMainActivity.getInitHeight();
    }

    /**
     * Replies through the "deviceToken" event instead of a promise. Devices that
     * Utils.isHuaweiDevice reports get HuaweiPushReceiver.mToken; every other device gets
     * XiaoMiMessageReceiver.mRegId, read from those static fields as they stand at call time.
     */
    @ReactMethod
    public void getDeviceToken() {
        WritableMap params = Arguments.createMap();
        if (Utils.isHuaweiDevice()) {
            params.putString("deviceToken", HuaweiPushReceiver.mToken);
            LogUtils.d("deviceToken:" + HuaweiPushReceiver.mToken);
        } else {
            params.putString("deviceToken", XiaoMiMessageReceiver.mRegId);
        }
        this.mMainActivity.sendEvent("deviceToken", params);
    }

    /**
     * Replies with the "deviceType" event: "3" when isHuaweiDevice holds, "2" when isXiaomiDevice
     * holds, and "4" for anything else. The Huawei test runs first, so it wins if both checks
     * pass.
     */
    @ReactMethod
    public void getDeviceType() {
        WritableMap params = Arguments.createMap();
        if (Utils.isHuaweiDevice()) {
            params.putString("deviceType", "3");
        } else if (Utils.isXiaomiDevice()) {
            params.putString("deviceType", "2");
        } else {
            params.putString("deviceType", "4");
        }
        this.mMainActivity.sendEvent("deviceType", params);
    }

    /**
     * Sends MainApplication.GaoDeAppId to JS as the "onGetGaoDeAppId" event.
     */
    @ReactMethod
    public void getGaoDeAppId() {
        WritableMap params = Arguments.createMap();
        params.putString("gaoDeAppId", MainApplication.GaoDeAppId);
        this.mMainActivity.sendEvent("onGetGaoDeAppId", params);
    }

    /**
     * Resolves with whatever DataCleanManager.getTotalCacheSize returns. Any exception rejects the
     * promise with code "-1" and the exception text as the message.
     */
    @ReactMethod
    public void getTotalCacheSize(Promise promise) {
        try {
            promise.resolve(DataCleanManager.getTotalCacheSize(mMainActivity));
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("-1", e.toString());
        }
    }

    /**
     * Locks the activity to portrait or landscape. An unrecognised direction leaves the current
     * orientation untouched.
     */
    @ReactMethod
    public void changeScreenDirection(String direction) {
        if (ORIENTATION_PORTRAIT.equals(direction)) {
            mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (ORIENTATION_LANDSCAPE.equals(direction)) {
            mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * SCREEN_ORIENTATION_SENSOR lets the device sensor choose again, which undoes a lock set by
     * changeScreenDirection.
     */
    @ReactMethod
    public void setScreenOrientation() {
        mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Always resolves, never rejects. The JSON string carries "data" as "success" or "failure"
     * according to clearAllCache's boolean, and an exception also yields "failure".
     */
    @ReactMethod
    public void clearAllCache(Promise promise) {
        JSONObject object = new JSONObject();
        try {
            object.put("data", DataCleanManager.clearAllCache(mMainActivity)?"success":"failure");
            promise.resolve(object.toString());
        } catch (Exception e) {
            try {
                object.put("data", "failure");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            promise.resolve(object.toString());
            e.printStackTrace();
        }
    }

    /**
     * The canSendResizeEvent flag is written at once on the calling thread, while the window mode
     * change is queued for the UI thread. For a short moment the flag can therefore reflect the
     * new mode before the window does.
     */
    @ReactMethod
    public void setSoftInputMode(final String mode) {
        if (SOFT_INPUT_MODE_RESIZE.equals(mode)) {
            // With adjustResize the window resizes on its own, so MainActivity is told not to send
            // its resize event; every other mode turns that event back on.
            mMainActivity.canSendResizeEvent = false;
        }else {
            mMainActivity.canSendResizeEvent = true;
        }
        mMainActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (SOFT_INPUT_MODE_RESIZE.equals(mode)) {
                            mMainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }else {
                            mMainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                        }
                    }
                }
        );


    }

    /**
     * Hands the stored login token to JS once: after reading it, setEepToken("") clears it before
     * the promise resolves. A null token, or a missing activity, resolves with an empty "result"
     * string.
     */
    @ReactMethod
    public void checkEepLoginToken(Promise promise) {
        if (mMainActivity != null) {
            if (mMainActivity.getEepToken() != null) {
                String token = mMainActivity.getEepToken();
                try {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("result", token);
                    // Cleared before resolve so that a second call cannot return the same token
                    // again.
                    mMainActivity.setEepToken("");
                    promise.resolve(writableMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    WritableMap writableMap = Arguments.createMap();
                    writableMap.putString("result", "");
                    promise.resolve(writableMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            try {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("result", "");
                promise.resolve(writableMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 退出APP
     */
    @ReactMethod
    public void exit() {
        AppUtils.exitApp();
    }


    /**
     * 隐藏splash
     */
    @ReactMethod
    public void hideSplash() {
        // With no activity to hide the splash on, the app relaunches itself instead of leaving the
        // splash stuck.
        if(mMainActivity != null) {
            mMainActivity.hideSplash();
        } else {
            AppUtils.relaunchApp(true);
        }
    }

    @ReactMethod
    public void download(String url, String appName) {
        // Passes the package URL and display name straight to MainActivity.autoUpdate, which
        // performs the download.
        mMainActivity.autoUpdate(url, appName);
    }

    @ReactMethod
    public void callPhone(String phoneNumber) {
        // PhoneUtils.dial opens the dialer with the number filled in; it does not place the call.
        PhoneUtils.dial(phoneNumber);
    }

    @ReactMethod
    public void openWebview(String url) {
        // The target address reaches AgentWebviewActivity through the "url" extra.
        Intent intent = new Intent(mMainActivity, AgentWebviewActivity.class);
        intent.putExtra("url", url);
        mMainActivity.startActivity(intent);
    }

    @ReactMethod
    public void clearWebViewCache() {
        // CookieSyncManager.createInstance must run before CookieManager is used on older Android
        // releases; removeAllCookie then clears every cookie held by WebViews in this app.
        CookieSyncManager.createInstance(mMainActivity);
        CookieManager.getInstance().removeAllCookie();
    }

    @ReactMethod
    public void openQRCode() {
        // Without camera permission, the code requests it under QR_CODE_CAMERA_REQUEST_CODE and
        // does not open the scanner on this call.
        if (!mMainActivity.cameraPermission()) {
            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.CAMERA}, MainActivity.QR_CODE_CAMERA_REQUEST_CODE);
        } else {
            mMainActivity.openQRCode();
        }
    }

    @ReactMethod
    public void openFlutter(String params) {
        // The raw params string is passed unparsed to FlutterActivity as the "params" extra.
        Intent intent = new Intent(mMainActivity, FlutterActivity.class);
        intent.putExtra("params", params);
        mMainActivity.startActivity(intent);
    }

    /**
     * Builds a QR code of size by size pixels for text, black on white with the print_erweima
     * drawable as the centre logo, and returns it through "CreateQRCodeImageEvent" as a data URI.
     */
    @ReactMethod
    public void createQRCodeImage(String text, int size) {
        Bitmap logo = BitmapFactory.decodeResource(mMainActivity.getContext().getResources(), R.drawable.print_erweima);
        Bitmap qrBitmap = QRCodeEncoder.syncEncodeQRCode(text, size, Color.parseColor("#000000"), Color.parseColor("#ffffff"), logo);
        String base64Image = Utils.bitmapToBase64String(qrBitmap);
        // Both bitmaps are recycled only after bitmapToBase64String has consumed qrBitmap;
        // recycling earlier would leave nothing to encode.
        logo.recycle();
        qrBitmap.recycle();
        WritableMap params = Arguments.createMap();
        // The prefix always says image/jpeg, whatever encoding Utils.bitmapToBase64String actually
        // uses.
        params.putString("image", "data:image/jpeg;base64," + base64Image);
        this.mMainActivity.sendEvent("CreateQRCodeImageEvent", params);
    }

    /**
     * Expects JSON with "dlat", "dlon", "dname" and an integer "type". If any key is missing, the
     * JSONException is only logged and no map opens.
     */
    @ReactMethod
    public void openMap(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            Double lat = jsonObject.getDouble("dlat");
            Double lng = jsonObject.getDouble("dlon");
            String address = jsonObject.getString("dname");
            int type = jsonObject.getInt("type");
            if(type == MAP_GAODE){
                MapUtils.openGaoDeMap(mMainActivity, lat, lng, address);
            }else if (type == MAP_TENCENT){
                MapUtils.openTencent(mMainActivity, lat, lng, address);
            }else if(type == MAP_BAIDU){
                // The Baidu launcher receives coordinates converted by gaoDeToBaidu, taking index
                // 0 as latitude and index 1 as longitude; the other two map apps get the input
                // values unchanged.
                double[] bdLocation = MapUtils.gaoDeToBaidu(lat, lng);
                MapUtils.openBaiduMap(mMainActivity, bdLocation[0], bdLocation[1], address);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the pending push payload in the "fswxxg" preferences. The payload is read, returned
     * as "result" in a JSON string, and the stored value is blanked so it is delivered only once.
     * With nothing stored, "result" is an empty string.
     */
    @ReactMethod
    public void getNotificationData(Promise promise) {
        SharedPreferences preferences = mMainActivity.getSharedPreferences("fswxxg", Context.MODE_PRIVATE);
        String notificationData = preferences.getString("wxxgPushData", "");
        JSONObject object = new JSONObject();
        try {
            object.put("result", notificationData);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("wxxgPushData", "");
            // commit writes synchronously, so the value is already blank before the promise
            // resolves.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Resolves even when the JSON put fails, but in that case the stored payload has not been
        // cleared.
        promise.resolve(object.toString());
    }

    /**
     * Blanks the same "wxxgPushData" key that getNotificationData reads, without returning it.
     */
    @ReactMethod
    public void clearNotificationData() {
        SharedPreferences preferences = mMainActivity.getSharedPreferences("fswxxg", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("wxxgPushData", "");
        editor.commit();
    }

    /**
     * Resolves with {"result": [...]}, where the array is whatever MapUtils.checkMapAppsIsExist
     * reports as installed.
     */
    @ReactMethod
    public void queryMapList(Promise promise){
        JSONArray jsonArray = MapUtils.checkMapAppsIsExist(mMainActivity);
        JSONObject object = new JSONObject();
        try {
            object.put("result", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        promise.resolve(object.toString());
    }

    /**
     * Resolves with {"data": true|false} taken from MainActivity.getLocationPermission.
     */
    @ReactMethod
    public void checkLocation(Promise promise){
        boolean hasLocationPermission = mMainActivity.getLocationPermission();
        JSONObject object = new JSONObject();
        try {
            object.put("data", hasLocationPermission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        promise.resolve(object.toString());
    }

    @ReactMethod
    public void openLocationLimitSet(Promise promise){
        // Opens the app's system settings page so the user can change permissions.
        PermissionUtils.launchAppDetailsSettings();
    }

    @ReactMethod
    public void getLocation(){
        mMainActivity.startLocation();
    }

    @ReactMethod
    public void openLocationService(){
        mMainActivity.openLocationMannger();
    }

    /**
     * Checks only the GPS provider. A device with network location on but GPS off resolves
     * {"result": false}.
     */
    @ReactMethod
    public void checkLocationService(Promise promise){
        LocationManager locationManager = (LocationManager) mMainActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean isOpen = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        JSONObject object = new JSONObject();
        try {
            object.put("result", isOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        promise.resolve(object.toString());
    }

    /**
     * Replies with the event "isInstallWx" or "isInstallQQ", each carrying a boolean "isInstall".
     */
    @ReactMethod
    public void checkInstallThirdApp(final String installType) {
        if (CHECK_INSTALL_THIRD_APP_WX.equals(installType)) {
            Boolean isInstall = mMainActivity.wxApi.isWXAppInstalled();
            WritableMap params = Arguments.createMap();
            params.putBoolean("isInstall", isInstall);
            this.mMainActivity.sendEvent("isInstallWx", params);
        } else if (CHECK_INSTALL_THIRD_APP_QQ.equals(installType)) {
            Boolean isInstall = mMainActivity.mTencent.isQQInstalled(mMainActivity);
            WritableMap params = Arguments.createMap();
            params.putBoolean("isInstall", isInstall);
            this.mMainActivity.sendEvent("isInstallQQ", params);
        }
    }

    /**
     * Receives the downloaded bitmap (possibly null) together with the JSON that described it. It
     * is invoked on the worker thread started by getImageRemote, not on the UI thread.
     */
    interface HttpGetImageRemoteCallback {
        void callback(Bitmap image, JSONObject data);
    }

    /**
     * Downloads data's "image" URL on a new thread and hands the result to the callback. If
     * "image" is missing, the JSONException is logged and the callback is never invoked.
     */
    public void getImageRemote(final JSONObject data, final HttpGetImageRemoteCallback httpGetImageRemoteCallback) {
        new Thread(new Runnable() {
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = Utils.getRemoteBitmap(data.getString("image"));
                    httpGetImageRemoteCallback.callback(bitmap, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Parses JSON {"shareType": ..., "data": {...}} and builds the matching share request. A parse
     * failure or a missing "shareType", "data" or per-type field is only logged, and nothing is
     * sent.
     */
    @ReactMethod
    public void doThirdShare(String data) {
        JSONObject object = null;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object != null) {
            try {
                // getString coerces non-string values, so a numeric shareType 1 also matches "1".
                String shareType = object.getString("shareType");
                JSONObject dataJO = object.getJSONObject("data");
                if (DO_THIRD_SHARE_WX.equals(shareType)) {
                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    miniProgramObj.webpageUrl = dataJO.getString("url");
                    miniProgramObj.userName = dataJO.getString("userName");     // 小程序原始id
                    miniProgramObj.path = dataJO.getString("path");            // 小程序页面路径
                    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                    msg.title = dataJO.getString("title");                    // 小程序消息title
                    msg.description = dataJO.getString("summary");               // 小程序消息desc


                    // The network fetch runs on the calling module thread, so this share blocks
                    // until the image downloads or fails. A null result falls back to the bundled
                    // weixin_pyq drawable.
                    Bitmap bmp = Utils.getRemoteBitmap(dataJO.getString("image"));
                    if (bmp == null) {
                        bmp = BitmapFactory.decodeResource(this.mMainActivity.getContext().getResources(), R.drawable.weixin_pyq);
                    }
                    // Shrinks a square thumbnail until its PNG drops below PHOTO_SIZE_LIMIT KB.
                    // For example, a 500-pixel PNG of 150 KB retries at 490; if that gives 130 KB
                    // it tries 480, and stops at the first size under 128 KB. The image is
                    // squeezed to a square, whatever its aspect ratio.
                    int imagelimit = 500;
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, imagelimit, imagelimit, true);
                    byte[] imageByte = Utils.getPngBitmapByte(thumbBmp, false);
                    float kb = (float) imageByte.length / 1024;
                    while (kb >= PHOTO_SIZE_LIMIT) {
                        imagelimit = imagelimit - 10;
                        thumbBmp = Bitmap.createScaledBitmap(bmp, imagelimit, imagelimit, true);
                        imageByte = Utils.getPngBitmapByte(thumbBmp, false);
                        kb = (float) imageByte.length / 1024;
                    }
                    // A bitmap already of the thumbnail's size comes back as the thumbnail itself.
                    if (thumbBmp != bmp) bmp.recycle();



                    // The final thumbnail is encoded once more for thumbData instead of reusing
                    // imageByte, so the bytes sent match the bitmap that passed the size check.
                    msg.thumbData = Utils.getPngBitmapByte(thumbBmp, false);// 小程序消息封面图片，小于128k
                    thumbBmp.recycle();


                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Prefixing the type to the millisecond clock makes transaction ids distinct
                    // per request, such as "webpage" followed by the current millis.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    mMainActivity.wxApi.sendReq(req);
                }else if (DO_THIRD_SHARE_WITH_URL_TO_WECHAT.equals(shareType)) {
                    // Both title and description are filled from the same "title" field.
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = dataJO.getString("url");
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = dataJO.getString("title");
                    msg.description = dataJO.getString("title");
                    // Unlike the mini-program branch, the image download happens on a separate
                    // thread, and the request is built and sent from that thread when the callback
                    // fires.
                    getImageRemote(dataJO, new HttpGetImageRemoteCallback() {
                        @Override
                        public void callback(Bitmap image, JSONObject data) {
                            Bitmap bmp = null;
                            try {
                                // Same shrinking scheme with a smaller start and step: 200, then
                                // 180, 160 and so on, until the PNG is under 32 KB.
                                int imagelimit = 200;
                                bmp = image;
                                if (bmp == null) {
                                    bmp = BitmapFactory.decodeResource(mMainActivity.getContext().getResources(), R.drawable.weixin_pyq);
                                }
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, imagelimit, imagelimit, true);
                                byte[] imageByte = Utils.getPngBitmapByte(thumbBmp, false);
                                float kb = (float) imageByte.length / 1024;
                                while (kb >= PHOTO_SIZE_LIMIT_FOR_WEB_URL) {
                                    imagelimit = imagelimit - 20;
                                    thumbBmp = Bitmap.createScaledBitmap(bmp, imagelimit, imagelimit, true);
                                    imageByte = Utils.getPngBitmapByte(thumbBmp, false);
                                    kb = (float) imageByte.length / 1024;
                                }
                                if (thumbBmp != bmp) bmp.recycle();
                                msg.thumbData = Utils.getPngBitmapByte(thumbBmp, false);
                                thumbBmp.recycle();
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                // The JSON "target" must equal "FreindCircle" exactly, spelled as
                                // written here, to post to the timeline. A missing "target"
                                // throws, is logged, and skips sendReq entirely.
                                if ("FreindCircle".equals(data.getString("target"))) {
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                } else {
                                    req.scene = SendMessageToWX.Req.WXSceneSession;
                                }
                                mMainActivity.wxApi.sendReq(req);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (DO_THIRD_SHARE_PYQ.equals(shareType)) {
                    // The full image comes from base64 "imageData", while the thumbnail is
                    // downloaded separately from the "image" URL and scaled to 100 by 100.
                    Bitmap b = Utils.base64ToBitmap(dataJO.getString("imageData"));
                    WXImageObject imageObj = new WXImageObject(b);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObj;
                    Bitmap bmp = Utils.getRemoteBitmap(dataJO.getString("image"));
                    if (bmp == null) {
                        bmp = BitmapFactory.decodeResource(this.mMainActivity.getContext().getResources(), R.drawable.weixin_pyq);
                    }
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                    if (thumbBmp != bmp) bmp.recycle();
                    msg.thumbData = Utils.getPngBitmapByte(thumbBmp, false);// 设置缩略图
                    thumbBmp.recycle();
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    mMainActivity.wxApi.sendReq(req);
                } else if (DO_THIRD_SHARE_QQ.equals(shareType)) {
                    Bundle params = new Bundle();
                    // The QQ share passes a single image URL string under SHARE_TO_QQ_IMAGE_URL,
                    // whereas the QZone branch stores a one-item string list under that same key.
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, dataJO.getString("title"));
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, dataJO.getString("summary"));
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, dataJO.getString("url"));
                    params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, dataJO.getString("image"));
                    // The share code itself is passed along, so MainActivity can tell a QQ share
                    // ("3") from a QZone share ("4").
                    mMainActivity.shareToQQ(params, shareType);
                } else if (DO_THIRD_SHARE_QZONE.equals(shareType)) {
                    Bundle params = new Bundle();
                    params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                    params.putString(QQShare.SHARE_TO_QQ_TITLE, dataJO.getString("title"));
                    params.putString(QQShare.SHARE_TO_QQ_SUMMARY, dataJO.getString("summary"));
                    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, dataJO.getString("url"));
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(dataJO.getString("image"));
                    params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
                    mMainActivity.shareToQQ(params, shareType);
                }else if (DO_THIRD_SHARE_WX_IMAGE.equals(shareType)) {
                    // Here the thumbnail is cut from the shared image itself, scaled to 100 by
                    // 100, and the request goes to a chat rather than the timeline.
                    Bitmap b = Utils.base64ToBitmap(dataJO.getString("imageData"));
                    WXImageObject imageObj = new WXImageObject(b);
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = imageObj;
                    Utils.getRemoteBitmap("https://downloads.example/eep/image/weixin_pyq.png");
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(b, 100, 100, true);
                    b.recycle();
                    msg.thumbData = Utils.getPngBitmapByte(thumbBmp, false);// 设置缩略图
                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    mMainActivity.wxApi.sendReq(req);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A null type yields just the millisecond count; otherwise the type is prefixed, so millis
     * 12345 with "img" gives "img12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * For "1", scope and state are set only when MainApplication.GROUP_ID is "wxxg"; any other
     * group sends the auth request with those fields left unset. For "2", QQ login starts only if
     * mTencent exists, and any other code does nothing.
     */
    @ReactMethod
    public void doThirdLogin(String loginType) {
        if (DO_THIRD_LOFGIN_WX.equals(loginType)) {
            SendAuth.Req req = new SendAuth.Req();
            switch (MainApplication.GROUP_ID) {
                case "wxxg":
                    req.scope = "snsapi_userinfo";
                    req.state = "wxjjApp";
                    break;
            }
            this.mMainActivity.wxApi.sendReq(req);
        } else if (DO_THIRD_LOFGIN_QQ.equals(loginType)) {
            if (this.mMainActivity.mTencent != null) {
                this.mMainActivity.mTencent.login(this.mMainActivity, "snsapi_userinfo", this.mMainActivity.mIUiListener);
            }
        }
    }

    /**
     * The camera path needs write-storage permission first. Without it, opening the crop camera is
     * stored as the deferred callback and the permission is requested. The gallery path opens
     * single-image selection straight away, with preview and the in-picker camera off, and its
     * result comes back under CROP_PICK_IMAGE_GALLERY.
     */
    @ReactMethod
    public void photoManagerWithCrop(String cropType) {
        if (PHOTO_MANAGER_WITH_CROP_CAMERA.equals(cropType)) {// camera
            if (!mMainActivity.storagePermission()) {
                mMainActivity.setSavePictureToPhotoCallback(new MainActivity.SavePictureToPhotoCallback() {
                    @Override
                    public String run() {
                        mMainActivity.openCropCarema();
                        return null;
                    }
                });
                ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            } else {
                mMainActivity.openCropCarema();
            }
        } else {// gallery
            PictureSelector.create(mMainActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .selectionMode(PictureConfig.SINGLE)
                    .previewImage(false)
                    .isCamera(false)
                    .forResult(MainActivity.CROP_PICK_IMAGE_GALLERY);
        }
    }

    /**
     * Resolves {"permission": true|false} as a JSON string.
     */
    @ReactMethod
    public void checkStoragePermission(Promise promise) {
        if (mMainActivity.storagePermission()) {
            JSONObject object = new JSONObject();
            try {
                object.put("permission", true);
                promise.resolve(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("permission", false);
                promise.resolve(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void requestStoragePermission() {
        // Uses the same request code as the save paths, so whatever callback was last stored
        // through setSavePictureToPhotoCallback is the one tied to this prompt.
        ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
    }

    /**
     * Reports a failed save with result 0 on "oneShareSavePictureResult", the same event the URL
     * save uses on success.
     */
    private void dispatchOneShareSavePictureResultFailed() {
        WritableMap params = Arguments.createMap();
        params.putInt("result", 0);
        this.mMainActivity.sendEvent("oneShareSavePictureResult", params);
    }

    /**
     * Downloads imgUrl on a new thread and saves it to the gallery, reporting through
     * "oneShareSavePictureResult". Without storage permission, that whole download-and-save is
     * deferred behind the permission request.
     */
    @ReactMethod
    public void savePictureToPhotoWithUrl(final String imgUrl) {
        if (!mMainActivity.storagePermission()) {
            mMainActivity.setSavePictureToPhotoCallback(new MainActivity.SavePictureToPhotoCallback() {
                @Override
                public String run() {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Bitmap bitmap = Utils.getRemoteBitmap(imgUrl);
                                // A failed download that returns null makes the handler's
                                // bitmap.recycle throw. The catch turns that exception into a
                                // result-0 event, so JS still gets an answer.
                                savePictureToPhotoWithUrlHandler(bitmap);
                            } catch (Exception e) {
                                dispatchOneShareSavePictureResultFailed();
                            }

                        }
                    }).start();
                    return null;
                }
            });
            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Bitmap bitmap = Utils.getRemoteBitmap(imgUrl);
                        savePictureToPhotoWithUrlHandler(bitmap);
                    } catch (Exception e) {
                        dispatchOneShareSavePictureResultFailed();
                    }

                }
            }).start();
        }
    }

    /**
     * Names the file "fsPic" plus the formatted current time with colons stripped, so a time part
     * of 12:30:45 becomes 123045. The event carries 1 when saveBmp2Gallery reports success and 0
     * otherwise.
     */
    private void savePictureToPhotoWithUrlHandler(Bitmap bitmap) {
        boolean isSuc = Utils.saveBmp2Gallery(mMainActivity, bitmap, "fsPic" + TimeUtils.millis2String(System.currentTimeMillis()).replaceAll(":", ""));
        bitmap.recycle();
        WritableMap params = Arguments.createMap();
        if (isSuc) {
            params.putInt("result", 1);
        } else {
            params.putInt("result", 0);
        }
        this.mMainActivity.sendEvent("oneShareSavePictureResult", params);
    }

    @ReactMethod
    public void oneShareSavePictureToPhotoWithData(final String data) {
        // Stored in the field before the permission check, because the deferred handler runs later
        // and has no parameter to carry the data.
        base64 = data;
        if (!mMainActivity.storagePermission()) {
            mMainActivity.setSavePictureToPhotoCallback(new MainActivity.SavePictureToPhotoCallback() {
                @Override
                public String run() {
                    oneShareSavePictureToPhotoWithDataHandler();
                    return null;
                }
            });
            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            oneShareSavePictureToPhotoWithDataHandler();
        }
    }

    /**
     * Decodes the base64 field and saves it like the URL variant. A null decode skips recycle and
     * reports whatever saveBmp2Gallery returns for a null bitmap.
     */
    private void oneShareSavePictureToPhotoWithDataHandler() {
        Bitmap bitmap = Utils.base64ToBitmap(base64);
        boolean isSuc = Utils.saveBmp2Gallery(mMainActivity, bitmap, "fsPic" + TimeUtils.millis2String(System.currentTimeMillis()).replaceAll(":", ""));
        if (bitmap != null) bitmap.recycle();
        WritableMap params = Arguments.createMap();
        if (isSuc) {
            params.putInt("result", 1);
        } else {
            params.putInt("result", 0);
        }
        this.mMainActivity.sendEvent("oneShareSavePictureResult", params);
    }

    /**
     * Opens PicViewerActivity on the URL list "datas" starting at "index", with the download
     * button shown. A bad JSON string or missing "datas" returns without opening anything.
     */
    @ReactMethod
    public void oneShareReviewPhotoManager(String data) throws JSONException {
        Intent intent = new Intent(mMainActivity, PicViewerActivity.class);
        JSONObject object = null;
        JSONArray jsonArray = null;
        String index = null;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object != null) {
            try {
                jsonArray = object.getJSONArray("datas");
                // If "index" is missing, jsonArray is already set but index stays null, so the
                // viewer still opens with a null index.
                index = object.getString("index");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonArray == null) {
            return;
        }
        String[] imageUrls = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            // A non-string array element is coerced to text; this loop's JSONException is not
            // caught here and propagates out of the method.
            imageUrls[i] = jsonArray.getString(i);
        }
        intent.putExtra("imageUrl", imageUrls);
        intent.putExtra("index", index);
        intent.putExtra("showDownloadBtn", true);
        mMainActivity.startActivity(intent);
    }

    /**
     * Same flow as oneShareSavePictureToPhotoWithData, but the outcome is reported on the
     * "savePictureResult" event instead.
     */
    @ReactMethod
    public void savePictureToPhotoWithData(final String data) {
        base64 = data;
        if (!mMainActivity.storagePermission()) {
            mMainActivity.setSavePictureToPhotoCallback(new MainActivity.SavePictureToPhotoCallback() {
                @Override
                public String run() {
                    savePictureToPhotoWithDataHandler();
                    return null;
                }
            });
            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            savePictureToPhotoWithDataHandler();
        }
    }

    private void savePictureToPhotoWithDataHandler() {
        Bitmap bitmap = Utils.base64ToBitmap(base64);
        boolean isSuc = Utils.saveBmp2Gallery(mMainActivity, bitmap, "fsPic" + TimeUtils.millis2String(System.currentTimeMillis()).replaceAll(":", ""));
        if (bitmap != null) bitmap.recycle();
        WritableMap params = Arguments.createMap();
        if (isSuc) {
            params.putInt("result", 1);
        } else {
            params.putInt("result", 0);
        }
        // A distinct event name lets JS tell this save apart from the one-share saves.
        this.mMainActivity.sendEvent("savePictureResult", params);
    }

    /**
     * Resets isGetQiNiuToken to false before each call to MainActivity.photoManager, on both the
     * immediate and the deferred path, so every run starts with that flag cleared.
     */
    @ReactMethod
    public void photoManager(final String value) {
        if (!mMainActivity.storagePermission()) {
            mMainActivity.setSavePictureToPhotoCallback(new MainActivity.SavePictureToPhotoCallback() {
                @Override
                public String run() {
                    mMainActivity.isGetQiNiuToken = false;
                    mMainActivity.photoManager(value);
                    return null;
                }
            });
            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            mMainActivity.isGetQiNiuToken = false;
            mMainActivity.photoManager(value);
        }
    }

    @ReactMethod
    public void cancelUploadImage() {
        this.mMainActivity.cancelUploadImage();
    }

    @ReactMethod
    public void recoverUploadImage() {
        this.mMainActivity.recoverUploadImage();
    }

    /**
     * Same as oneShareReviewPhotoManager except that no "showDownloadBtn" extra is sent.
     */
    @ReactMethod
    public void reviewPhotoManager(String data) throws JSONException {
        Intent intent = new Intent(mMainActivity, PicViewerActivity.class);
        JSONObject object = null;
        JSONArray jsonArray = null;
        String index = null;
        try {
            object = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object != null) {
            try {
                jsonArray = object.getJSONArray("datas");
                index = object.getString("index");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonArray == null) {
            return;
        }
        String[] imageUrls = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            imageUrls[i] = jsonArray.getString(i);
        }
        intent.putExtra("imageUrl", imageUrls);
        intent.putExtra("index", index);
        mMainActivity.startActivity(intent);
    }

    /**
     * For VIDEO, registers a FileCallback that resolves the promise with
     * MainActivity.getFileResult as a JSON string, then opens a multi-select video picker allowing
     * 1 to limit items. The result returns under PictureConfig.CHOOSE_REQUEST; the callback must
     * be set before the picker opens so that it is in place when the result arrives.
     */
    private void openChooseSource(int type, int limit, Promise promise) {
        if(type == VIDEO) {
            mMainActivity.setFileCallback(new MainActivity.FileCallback(){
                @Override
                public void run() {
                    JSONObject result = mMainActivity.getFileResult();
                    promise.resolve(result.toString());
                }
            });
            PictureSelector.create(mMainActivity)
                    .openGallery(PictureMimeType.ofVideo())
                    .theme(R.style.picture_white_style).maxSelectNum(limit)// 最大选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                    .previewVideo(true)// 是否可预览视频
                    .isCamera(false)// 是否显示拍照按钮
                    .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                    .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                    .enableCrop(true)// 是否裁剪
                    .compress(true)//是否压缩
                    .glideOverride(160, 160)// glide 加载宽高
                    .hideBottomControls(true)// 是否隐藏uCrop工具栏
                    .openClickSound(false)// 是否开启点击声音
                    .minimumCompressSize(100)// 小于多少kb不压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .videoQuality(1)// 视频录制质量 0 or 1 int
                    .videoMaxSecond(600)// 显示多少秒以内的视频
                    .videoMinSecond(1)// 显示的视频最短秒数
                    .recordVideoSecond(15)//视频秒数录制
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    @ReactMethod
    public void chooseSource(String data, Promise promise) throws JSONException {
        // type and limit are required. A missing key or malformed JSON throws before any
        // permission check, and the promise stays unresolved.
        JSONObject object = new JSONObject(data);
        int type = object.getInt("type");
        int limit = object.getInt("limit");
        if (!mMainActivity.storagePermission()) {
            // Without storage permission, opening the picker is deferred through a separate
            // chooseSource callback slot, not the save-picture one.
            mMainActivity.setchooseSourceCallback(new MainActivity.ChooseSourceCallback() {
                @Override
                public void run() {
                    openChooseSource(type, limit, promise);
                }
            });
            // Uses its own request code, unlike SAVE_IMG_WRITE_EXTERNAL_STORAGE_REQUEST_CODE used by the
            // other storage requests.
            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.MEDIA_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            openChooseSource(type, limit, promise);
        }
    }

    /**
     * Reads the local file named by "file" and uploads its bytes under "key" with "token". The
     * promise resolves with a JSON string: code 0 and data url+key on success, or code -1 and
     * empty data on failure. Failures resolve rather than reject.
     */
    @ReactMethod
    public void uploadManager(String data, final Promise promise) {
        try {
            JSONObject object = new JSONObject(data);
            final String URL = object.getString("url");
            String tokenString = object.getString("token");
            String key = object.getString("key");
            String imagePath = object.getString("file");
            byte[] image = Utils.fileToByteArray(imagePath);
            // AutoZone lets the upload library pick the storage region on its own instead of using
            // a fixed one.
            Configuration configuration = new Configuration.Builder().zone(AutoZone.autoZone).build();
            UploadManager uploadManager = new UploadManager(configuration);
            uploadManager.put(image, key, tokenString, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        LogUtils.d("Upload Success");
                        JSONObject object = new JSONObject();
                        try {
                            object.put("code", 0);
                            // The public address is the given base joined directly to the key,
                            // with no separator added: base "files/" and key "a.png" give
                            // "files/a.png".
                            object.put("data", URL + key);
                            object.put("description", "上传成功");
                            promise.resolve(object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtils.d("Upload Fail");
                        JSONObject object = new JSONObject();
                        try {
                            object.put("code", -1);
                            object.put("data", "");
                            object.put("description", "上传失败");
                            promise.resolve(object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.d(key + ",\r\n " + info + ",\r\n " + response);
                }
            }, new UploadOptions(null, null, false, null, null));

        } catch (Exception e) {
            LogUtils.d(e.toString());
            // Any error before the upload starts, such as bad JSON, a missing key or an unreadable
            // file, resolves the same failure JSON as a failed upload.
            promise.resolve("{\"code\":-1,\"data\":\"\",\"description\":\"上传失败\"}");
        }
    }

    /**
     * Blanks the saved gesture pattern under "glock" in the "fseep" preferences.
     */
    @ReactMethod
    public void cleanGestureLock(){
        SharedPreferences preferences = mMainActivity.getSharedPreferences("fseep", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("glock", "");
        editor.commit();
    }

    @ReactMethod
    public void openGestureLock(String unlockType){
        // The unlock type travels through a static field, so it must be set before startActivity;
        // a later call overwrites it for any screen still reading it.
        GestureLockActivity.UnlockType = unlockType;
        Intent intent = new Intent(mMainActivity, GestureLockActivity.class);
        mMainActivity.startActivity(intent);
    }

    @ReactMethod
    public void openSettingGestureLock(String routerType){
        // Passed through a static field, like UnlockType, so it must be assigned before the
        // activity starts.
        SettingGestureLockActivity.RouterType = routerType;
        Intent intent = new Intent(mMainActivity, SettingGestureLockActivity.class);
        mMainActivity.startActivity(intent);
    }

    @ReactMethod
    public void openResettingGestureLock(){
        Intent intent = new Intent(mMainActivity, ResettingGestureLockActivity.class);
        mMainActivity.startActivity(intent);
    }

    @ReactMethod
    public void ocrScan(String data, Promise promise){
        // Hands the parsed JSON and the activity to OcrScanUtils. A parse error is only logged,
        // and this method never touches the promise.
        OcrScanUtils ocrscanutils = new OcrScanUtils();
        try {
            JSONObject jsonData = new JSONObject(data);
            ocrscanutils.ocrScanHandle(jsonData, mMainActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void goSysSetting() {
        AppUtils.launchAppDetailsSettings();
    }

    @ReactMethod
    public void getUMSSysInfo(Promise promise){
        // Resolves with whatever AppHelper.getBaseSysInfo returns for the activity, without
        // conversion.
        promise.resolve(AppHelper.getBaseSysInfo(mMainActivity));
    }

    @ReactMethod
    public void openPDASettingGestureLock(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The required "type" is forwarded as an intent extra; if it is missing, the error is
            // logged and no screen opens.
            String type = jsonObject.getString("type");
            Intent intent = new Intent(mMainActivity, PDASettingGestureLockActivity.class);
            intent.putExtra("type", type);
            mMainActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void openPDALoginGestureLock(String data){
        // Skips the launch when a PDALoginGestureLockActivity is already on the back stack, so
        // repeated calls do not stack duplicate lock screens.
        if (!ActivityUtils.isActivityExistsInStack(PDALoginGestureLockActivity.class)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String type = jsonObject.getString("type");
                JSONObject userInfo = jsonObject.getJSONObject("userInfo");
                Intent intent = new Intent(mMainActivity, PDALoginGestureLockActivity.class);
                intent.putExtra("type", type);
                // userInfo is serialised back to a JSON string because the intent carries it as a
                // string extra.
                intent.putExtra("userInfo", userInfo.toString());
                mMainActivity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @ReactMethod
    public void loginGestureLockResultCallBack(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");
            // Results go to the login lock screen that MainActivity currently holds; with none
            // registered, the code and message are dropped.
            if (mMainActivity.pdaLoginGestureLockActivity != null) {
                mMainActivity.pdaLoginGestureLockActivity.loginGestureLockResultCallBack(code, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void openPDAScanActivity(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The required "searchTitle" becomes an extra for PDAScanActivity; if it is missing,
            // no screen opens.
            String searchTitle = jsonObject.getString("searchTitle");
            Intent intent = new Intent(mMainActivity, PDAScanActivity.class);
            intent.putExtra("searchTitle", searchTitle);
            mMainActivity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one custom analytics property, {"userid": userId}.
     */
    @ReactMethod
    public void reportCustomProperty(String userId) {
        JSONObject userProperties = new JSONObject();
        try {
            userProperties.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatService.reportCustomProperty(mMainActivity, userProperties);
    }

    /**
     * Flattens a flat JSON object into Properties for the named event. getString turns numbers and
     * booleans into their text form, so {"n": 3} sends n="3". Malformed JSON throws out of the
     * method.
     */
    @ReactMethod
    public void trackCustomKeyValueEventWithJSON(String key, String data) throws JSONException {
        Properties prop = new Properties();
        JSONObject jo = new JSONObject(data);
        Iterator it = jo.keys();
        while (it.hasNext()) {
            String paramsKey = (String) it.next();
            prop.setProperty(paramsKey, jo.getString(paramsKey));
        }
        StatService.trackCustomKVEvent(mMainActivity, key, prop);
    }

    /**
     * Starts a timed event; pair it with trackCustomKeyValueEventEndWithJSON using the same key to
     * close it.
     */
    @ReactMethod
    public void trackCustomKeyValueEventBeginWithJSON(String key, String data) throws JSONException {
        Properties prop = new Properties();
        JSONObject jo = new JSONObject(data);
        Iterator it = jo.keys();
        while (it.hasNext()) {
            String paramsKey = (String) it.next();
            prop.setProperty(paramsKey, jo.getString(paramsKey));
        }
        StatService.trackCustomBeginKVEvent(mMainActivity, key, prop);
    }

    /**
     * Closes the timed event opened under the same key by trackCustomKeyValueEventBeginWithJSON.
     */
    @ReactMethod
    public void trackCustomKeyValueEventEndWithJSON(String key, String data) throws JSONException {
        Properties prop = new Properties();
        JSONObject jo = new JSONObject(data);
        Iterator it = jo.keys();
        while (it.hasNext()) {
            String paramsKey = (String) it.next();
            prop.setProperty(paramsKey, jo.getString(paramsKey));
        }
        StatService.trackCustomEndKVEvent(mMainActivity, key, prop);
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.UtilsModule, so changing this string breaks
        // every caller.
        return "UtilsModule";
    }
}
