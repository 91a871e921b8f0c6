// Stand-in for React Native's ReactInstanceManager: no JS engine runs here; it holds the ReactContext,
// which ReactActivity.onCreate makes at once (null until then), and the host's packages.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactNativeHost host;
    private volatile ReactApplicationContext currentContext;

    ReactInstanceManager(ReactNativeHost host) {
        this.host = host;
    }

    public ReactContext getCurrentReactContext() {
        return currentContext;
    }

    public List<ReactPackage> getPackages() {
        return host.getPackages();
    }

    /** Called by ReactActivity: makes the context on the first call and records the activity. */
    synchronized void onHostResume(Activity activity) {
        if (currentContext == null) {
            currentContext = new ReactApplicationContext(host.getApplication());
        }
        currentContext.setCurrentActivity(activity);
    }

    synchronized void onHostDestroy(Activity activity) {
        if (currentContext != null && currentContext.getCurrentActivity() == activity) {
            currentContext.setCurrentActivity(null);
        }
    }
}
