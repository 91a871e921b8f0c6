// Stand-in for AndroidUtilCode's LogUtils (support-library era, not served): debug logs through
// android.util.Log (tagged with the caller's class) and file logs under the cache dir's log/ folder.
package com.blankj.utilcode.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogUtils {

    private static final Config CONFIG = new Config();

    private LogUtils() {
    }

    public static Config getConfig() {
        return CONFIG;
    }

    public static void d(Object... contents) {
        if (CONFIG.logSwitch) {
            // This stub logs only the message. AndroidUtilCode's LogUtils, by default, also adds a
            // head that names the thread and calling line, and draws a border around the entry.
            Log.d(callerTag(), message(contents));
        }
    }

    public static void file(String tag, Object content) {
        if (!CONFIG.logSwitch) {
            return;
        }
        String text = String.valueOf(content);
        Log.d(tag, text);
        Date now = new Date();
        File dir = new File(Utils.getApp().getCacheDir(), "log");
        File file = new File(dir, "util-" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".txt");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        synchronized (CONFIG) {
            dir.mkdirs();
            try (Writer out = new FileWriter(file, true)) {
                out.write(time + " D/" + tag + ": " + text + "\n");
            } catch (IOException e) {
                Log.e("LogUtils", "log to file failed", e);
            }
        }
    }

    private static String message(Object... contents) {
        if (contents == null) {
            return "null";
        }
        if (contents.length == 1) {
            // This stub prints an array argument with String.valueOf, which gives its type and
            // hash. AndroidUtilCode's LogUtils prints the array's contents.
            return String.valueOf(contents[0]);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            sb.append(i == 0 ? "" : "\n").append("args[").append(i).append("] = ").append(contents[i]);
        }
        return sb.toString();
    }

    private static String callerTag() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        String name = stack.length > 2 ? stack[2].getClassName() : "LogUtils";
        name = name.substring(name.lastIndexOf('.') + 1);
        int inner = name.indexOf('$');
        return inner > 0 ? name.substring(0, inner) : name;
    }

    public static final class Config {
        private volatile boolean logSwitch = true;

        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }
    }
}
