/*
 * Exposes to React Native a two-step way to hand a token to another installed app. openApp checks
 * that the target package is installed and remembers the token; openAppUrl then launches that app
 * and broadcasts the token to it. The package, activity and token are kept in instance fields
 * between the two calls, so openAppUrl uses whatever the last openApp stored.
 */
package com.privono.eep;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.LogUtils;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import org.json.JSONObject;

public class OpenAppModule extends ReactContextBaseJavaModule {
    private static final String QLF_ACTIVITY = "com.privono.eep.MainActivity";
    private static final String QLF_APP = "com.privono.app.circlecube";
    private static final String QLF_NAME = "qlf";
    private String currentActivity;
    private String currentPackageName;
    private String currentToken;
    private MainActivity mMainActivity = null;

    /**
     * The MainActivity is fetched once here and used for every later package check and launch.
     */
    public OpenAppModule(ReactApplicationContext reactContext) {
        super(reactContext);
        MainApplication application = (MainApplication) reactContext.getApplicationContext();
        this.mMainActivity = application.getMainActivity();
    }

    @Override
    public String getName() {
        return "OpenAppModule";
    }

    @ReactMethod
    public void openApp(String params, Promise promise) {
        try {
            JSONObject object = new JSONObject(params);
            if (object.has("appName")) {
                String appName = object.getString("appName");
                // Only the name qlf selects a package. Any other appName keeps the package from an
                // earlier call, or null if none was set.
                if (appName.equals(QLF_NAME)) {
                    this.currentPackageName = QLF_APP;
                    this.currentActivity = QLF_ACTIVITY;
                }
                Boolean isInstall = checkAppsIsExist(this.mMainActivity, this.currentPackageName);
                if (isInstall) {
                    // The token is read and stored only when the app is installed; a missing token
                    // key throws, and the promise is rejected with code -1. Otherwise, both
                    // outcomes resolve a JSON string such as {"data":true}.
                    this.currentToken = object.getString("token");
                    JSONObject data = new JSONObject();
                    data.put("data", true);
                    promise.resolve(data.toString());
                } else {
                    JSONObject data = new JSONObject();
                    data.put("data", false);
                    promise.resolve(data.toString());
                }
            } else {
                promise.reject("-1", "no appName");
            }
        } catch (Exception e) {
            LogUtils.d(e.toString());
            promise.reject("-1", e.toString());
        }
    }

    @ReactMethod
    public void openAppUrl() {
        startApp(this.mMainActivity, this.currentPackageName, this.currentActivity, this.currentToken);
    }

    /**
     * The token is sent in two ways: as an extra on the launch intent, when the package has one,
     * and on an eepLoginQlg broadcast that setPackage limits to that package. The broadcast is
     * sent even when no launch intent exists.
     */
    public void startApp(Context context, String packageName, String activityName, String token) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.putExtra("token", token);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        Intent broadcastIntent = new Intent("eepLoginQlg");
        broadcastIntent.setPackage(packageName);
        broadcastIntent.putExtra("token", token);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Any exception, including the one getPackageInfo throws for a package that is not installed,
     * is reported as false.
     */
    public Boolean checkAppsIsExist(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
