// Stand-in for AndroidUtilCode's ProcessUtils (support-library era, not served): this process's name from
// ActivityManager's running processes.
package com.blankj.utilcode.util;

import android.app.ActivityManager;
import android.content.Context;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static String getCurrentProcessName() {
        ActivityManager am = (ActivityManager) Utils.getApp().getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }
}
