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
        JSONObject info = new JSONObject();
        try {
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("androidVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }

    public static void callTrans(Context context, String appName, String transId, JSONObject transData,
                                 final IOnTransEndListener listener) {
        final String answer;
        if (payApp != null) {
            answer = payApp.answer(appName, transId, transData);
        } else {
            JSONObject unpaid = new JSONObject();
            try {
                unpaid.put("appName", appName);
                unpaid.put("transId", transId);
                unpaid.put("resultCode", "-1");
                unpaid.put("resultMsg", "用户取消");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            answer = unpaid.toString();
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
        File image = imagePath != null ? new File(imagePath) : null;
        if (image != null && image.isFile() && BitmapFactory.decodeFile(imagePath) != null) {
            File dir = new File(context.getFilesDir(), "ums_printed");
            dir.mkdirs();
            String[] done = dir.list();
            File out = new File(dir, ((done != null ? done.length : 0) + 1) + ".png");
            try {
                Files.copy(image.toPath(), out.toPath());
                code = "0";
                msg = "打印成功";
            } catch (IOException e) {
                code = "-1001";
                msg = "打印失败";
            }
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("resultCode", code);
            answer.put("resultMsg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer.toString();
    }
}
