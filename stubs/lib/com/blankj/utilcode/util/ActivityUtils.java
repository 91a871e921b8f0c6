// Stand-in for AndroidUtilCode's ActivityUtils (support-library era, not served): finishes activities and
// looks them up among the live activities Utils tracks.
package com.blankj.utilcode.util;

import android.app.Activity;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    public static boolean isActivityExistsInStack(Class<? extends Activity> clz) {
        for (Activity activity : Utils.getActivities()) {
            if (activity.getClass().equals(clz) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }
}
