/*
 * Exposes "SecondScreenModule" to React Native for showing content on a second display through a
 * DifferentDisplay presentation. initSecondScreen has to run before setImageUrl, because it
 * creates the presentation. With more than one display on API 23 or later, it asks for the
 * draw-overlay permission if needed and shows the presentation on the second display as a system
 * alert window. It reports the permission outcome through MainActivity's "requestOverlayResult"
 * event. setImageUrl then pushes a URL or a Base64 image to the presentation, and
 * checkOverlayRequest resolves a promise with the permission state.
 */
package com.privono.eep;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class SecondScreenModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mreactContext;
    /**
     * Read again in initSecondScreen, so events go to the main activity that is current when that
     * method runs.
     */
    private MainActivity mMainActivity = null;
    private Display[] presentationDisplays;
    /**
     * Stays null until initSecondScreen assigns it.
     */
    private DifferentDisplay presentation;

    public SecondScreenModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mreactContext = reactContext;
        mMainActivity = ((MainApplication) mreactContext.getApplicationContext()).getMainActivity();
    }

    @Override
    public String getName() {
        return "SecondScreenModule";
    }

    @ReactMethod
    public void initSecondScreen() {
        DisplayManager displayManager = (DisplayManager) mreactContext.getSystemService(Context.DISPLAY_SERVICE);
        mMainActivity = ((MainApplication) mreactContext.getApplicationContext()).getMainActivity();
        presentationDisplays = displayManager.getDisplays();
        // Content is only shown when a second display exists; with a single display a presentation
        // is built on display 0 but never shown.
        if (presentationDisplays.length > 1) {
            // Below API 23 this branch is skipped, so no presentation is created when there are
            // several displays.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(!PermissionUtils.isGrantedDrawOverlays()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PermissionUtils.requestDrawOverlays(new PermissionUtils.SimpleCallback() {
                            // One map per callback object, filled with "result" by whichever
                            // callback runs.
                            WritableMap params = Arguments.createMap();
                            @Override
                            public void onGranted() {
                                presentation = new DifferentDisplay(mreactContext, presentationDisplays[1]);
                                // TYPE_SYSTEM_ALERT is an overlay window type, which is why the
                                // draw-overlay permission has to be granted before show().
                                presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                presentation.show();
                                //send the overlay permission result to the main screen
                                params.putBoolean("result", true);
                                mMainActivity.sendEvent("requestOverlayResult", params);

                            }

                            @Override
                            public void onDenied() {
                                //send the overlay permission result to the main screen
                                params.putBoolean("result", false);
                                mMainActivity.sendEvent("requestOverlayResult", params);
                                // On denial, the app exits right after the event is sent.
                                AppUtils.exitApp();
                            }
                        });

                    }

                }else{
                    // When the permission is already granted, the presentation is shown directly
                    // and no "requestOverlayResult" event is sent.
                    presentation = new DifferentDisplay(mreactContext, presentationDisplays[1]);
                    presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    presentation.show();
                }
            }



        } else {
            presentation = new DifferentDisplay(mreactContext, presentationDisplays[0]);
        }
    }


    @ReactMethod
    public void setImageUrl(String imgStr){
        LogUtils.d("setImageUrl", imgStr);
        // Does nothing below API 23 or without the overlay permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(PermissionUtils.isGrantedDrawOverlays()){
                if (!imgStr.isEmpty()) {
                    // Any string containing "http" anywhere is passed to the presentation as a
                    // URL; anything else is decoded as a Base64 image and set as the content.
                    if (imgStr.indexOf("http") > -1) {
                        presentation.setContent(imgStr);
                    } else {
                        byte[] decodeBytes = Base64.decode(imgStr, Base64.DEFAULT);
                        Bitmap decodedQRCode = BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.length);
                        presentation.setContentView(decodedQRCode);
                    }
                }
            }
        }
    }

    @ReactMethod
    public void checkOverlayRequest(Promise promise){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Resolves with the current draw-overlay grant, true or false.
            promise.resolve(PermissionUtils.isGrantedDrawOverlays());
        }else{
            // Below API 23 the overlay permission is granted at install.
            promise.resolve(true);
        }
    }
}
