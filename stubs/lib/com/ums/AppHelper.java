// Stands in for Chinaums' AppHelper (POS terminal: card payment app, printer; not here). callTrans
// answers unpaid ("-1", 用户取消) unless test code installs a payment app in `payApp`; callSyncPrint
// "prints" an image by copying it to <filesDir>/ums_printed/<n>.png. A UMS terminal is a device whose
// Build.MANUFACTURER or Build.BRAND contains "ums" (any case); elsewhere getBaseSysInfo is null.
package com.ums;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ums.anypay.service.IOnTransEndListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

public class AppHelper {
    /** The terminal's payment app: answers callTrans with its JSON. Only test code installs one. */
    public interface PayApp {
        String answer(String appName, String transId, JSONObject transData);
    }

    public static volatile PayApp payApp;

    public static String getBaseSysInfo(Context context) {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        if (!maker.contains("ums")) {
            return null;
        }
        try {
            return new JSONObject().put("manufacturer", Build.MANUFACTURER).put("brand", Build.BRAND)
                    .put("model", Build.MODEL).put("androidVersion", Build.VERSION.RELEASE).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void callTrans(Context context, String appName, String transId, JSONObject transData,
                                 final IOnTransEndListener listener) {
        final String answer;
        try {
            answer = payApp != null ? payApp.answer(appName, transId, transData)
                    : new JSONObject().put("appName", appName).put("transId", transId).put("resultCode", "-1")
                    .put("resultMsg", "用户取消").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEnd(answer);
            }
        });
    }

    /** "0" when the image exists and decodes (a copy is kept), "-1003" when it can't be read. */
    public static String callSyncPrint(Context context, String imagePath) {
        String code = "-1003";
        String msg = "设置图片缓冲失败";
        if (imagePath != null && BitmapFactory.decodeFile(imagePath) != null) {
            File dir = new File(context.getFilesDir(), "ums_printed");
            dir.mkdirs();
            File out = new File(dir, (dir.list().length + 1) + ".png");
            try {
                Files.copy(new File(imagePath).toPath(), out.toPath());
                code = "0";
                msg = "打印成功";
            } catch (IOException e) {
                code = "-1001";
                msg = "打印失败";
            }
        }
        try {
            return new JSONObject().put("resultCode", code).put("resultMsg", msg).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
