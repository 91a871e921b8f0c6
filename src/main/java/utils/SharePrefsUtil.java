/*
 * Wraps one SharedPreferences file with overloaded put and get methods for int, long, float,
 * boolean and String values, plus removal. One of the init methods must run first to bind pref,
 * either to a file named after the app package or to a given name. Every other method checks pref,
 * and while it is null it logs an error and skips the write or returns the caller's default. Each
 * write opens an editor, changes one key and commits it at once.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * SharedPreferences工具类
 */
public class SharePrefsUtil {
    private static final String TAG = "SharedPreferences";
    /**
     * Stays null until init. A later init rebinds it, and from then on every read and write goes
     * to the new file.
     */
    protected SharedPreferences pref;

    /**
     * 初始化SharedPreferences(应用默认)
     *
     * @param context
     */
    public void init(Context context) {
        pref = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
    }

    /**
     * 初始化SharedPreferences
     *
     * @param context
     * @param spName
     */
    public void init(Context context, String spName) {
        // The file name is the caller's choice, so two instances given different names keep
        // separate stores.
        pref = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * 存储int
     *
     * @param key
     * @param value
     */
    public void putValue(String key, int value) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        // commit writes to storage synchronously, so the value is saved once putValue returns,
        // though the calling thread blocks meanwhile.
        editor.commit();
    }

    /**
     * 存储long
     *
     * @param key
     * @param value
     */
    public void putValue(String key, long value) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * 存储float
     *
     * @param key
     * @param value
     */
    public void putValue(String key, float value) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * 存储boolean
     *
     * @param key
     * @param value
     */
    public void putValue(String key, boolean value) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 存储string
     *
     * @param key
     * @param value
     */
    public void putValue(String key, String value) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return;
        }
        // Null becomes an empty string, so a later getValue for this key returns "" and not the
        // caller's default. remove is the way back to the default.
        if (null == value) {
            value = "";
        }
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * 获取int
     *
     * @param key
     * @param defValue
     * @return
     */
    public int getValue(String key, int defValue) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return defValue;
        }
        // SharedPreferences throws ClassCastException if the key holds another type, for example a
        // boolean stored under a key that is read here as an int.
        return pref.getInt(key, defValue);
    }

    /**
     * 获取long
     *
     * @param key
     * @param defValue
     * @return
     */
    public long getValue(String key, long defValue) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return defValue;
        }
        return pref.getLong(key, defValue);
    }

    /**
     * 获取float
     *
     * @param key
     * @param defValue
     * @return
     */
    public float getValue(String key, float defValue) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return defValue;
        }
        return pref.getFloat(key, defValue);
    }

    /**
     * 获取boolean
     *
     * @param key
     * @param defValue
     * @return
     */
    public boolean getValue(String key, boolean defValue) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return defValue;
        }
        return pref.getBoolean(key, defValue);
    }

    /**
     * 获取string
     *
     * @param key
     * @param defValue
     * @return
     */
    public String getValue(String key, String defValue) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return defValue;
        }
        // defValue comes back only when the key is absent. An empty string stored by putValue is
        // returned as it is.
        return pref.getString(key, defValue);
    }

    /**
     * 移除数据
     *
     * @param key
     */
    public void remove(String key) {
        if (null == pref) {
            Log.e(TAG, "SharedPreferences not init");
            return;
        }
        SharedPreferences.Editor editor = pref.edit();
        // After removal, reads of this key give their default again, for example
        // getValue("printText", null) returns null.
        editor.remove(key);
        editor.commit();
    }
}
