// Stand-in only (no React Native counterpart): no JS engine runs here, so the JS side's event hook is
// this listener; RCTDeviceEventEmitter.emit hands each event to it (the start console, tests).
package com.facebook.react.bridge;

import android.util.Log;

public final class JSEvents {
    public interface Listener {
        void onEvent(String name, Object params);
    }

    private static volatile Listener listener;

    private JSEvents() {
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    static void deliver(String name, Object params) {
        Listener l = listener;
        if (l != null) {
            l.onEvent(name, params);
        } else {
            Log.i("ReactNativeJS", "event " + name + " " + params);
        }
    }
}
