// Stands in for Tencent MTA's StatService (an analytics service that can't be had here): each call
// is logged and kept in calls as "name event k=v ..." (properties sorted by key) for tests to read.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

public class StatService {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void reportCustomProperty(Context context, JSONObject properties) {
        record("reportCustomProperty " + properties);
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        record("trackCustomKVEvent " + event + text(properties));
    }

    public static void trackCustomBeginKVEvent(Context context, String event, Properties properties) {
        record("trackCustomBeginKVEvent " + event + text(properties));
    }

    public static void trackCustomEndKVEvent(Context context, String event, Properties properties) {
        record("trackCustomEndKVEvent " + event + text(properties));
    }

    private static String text(Properties properties) {
        StringBuilder sb = new StringBuilder();
        if (properties != null) {
            for (String key : new TreeSet<>(properties.stringPropertyNames())) {
                sb.append(' ').append(key).append('=').append(properties.getProperty(key));
            }
        }
        return sb.toString();
    }

    private static void record(String entry) {
        calls.add(entry);
        Log.i("StatService", entry);
    }
}
