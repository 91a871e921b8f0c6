/*
 * Decides foreground and background for the whole app by counting started activities, not by
 * watching one screen. The count falling from 1 to 0 marks leaving the app, and rising from 0 to 1
 * after such a leave marks a return. startedCount and inBackground are shared by the two
 * callbacks. The IM service is reached through the MainActivity passed to setMainActivity, so
 * before that call both transitions still happen but reach no service.
 */
package com.privono.eep;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.privono.im.imcore.IMService;

/**
 * Tracks whether any of the app's activities is visible. Leaving the app sends the IM service to
 * the background; coming back brings it to the foreground, or first shows the gesture lock when
 * one is set (GestureLockActivity calls app2Foreground itself after unlocking).
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private MainActivity mainActivity;
    private int startedCount;
    private boolean inBackground;

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // inBackground starts false, so the first start at launch takes neither branch. Only a
        // return after onActivityStopped has set it does.
        if (startedCount == 1 && inBackground) {
            inBackground = false;
            // An empty "glock" preference means no pattern is set. The lock screen is also skipped
            // while MainApplication.hasGestureLock is true.
            String glock = activity.getSharedPreferences("fseep", Context.MODE_PRIVATE).getString("glock", "");
            if (!TextUtils.isEmpty(glock) && !MainApplication.hasGestureLock) {
                GestureLockActivity.UnlockType = "openAPP";
                activity.startActivity(new Intent(activity, GestureLockActivity.class));
            } else {
                IMService service = getIMService();
                if (service != null) {
                    service.app2Foreground();
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // A stop caused by rotation or another configuration change is not a leave. The recreated
        // activity starts right after, and flagging background here would send the service to the
        // background and then show the lock screen.
        if (startedCount == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
            IMService service = getIMService();
            if (service != null) {
                service.app2Background();
            }
        }
    }

    /**
     * Returns null when no MainActivity is registered or it has no service connection, and callers
     * then skip the service call.
     */
    private IMService getIMService() {
        if (mainActivity == null || mainActivity.imServiceConnection == null) {
            return null;
        }
        return mainActivity.imServiceConnection.getService();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
