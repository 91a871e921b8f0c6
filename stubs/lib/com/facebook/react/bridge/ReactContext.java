// Stand-in for React Native's ReactContext: no JS engine runs here; it is the app's Context, hands out
// the JS event emitter (events go to JSEvents) and, as the bridge's lookup, the native modules, built
// from the host's getPackages() at the first lookup and keyed by getName().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private volatile Activity currentActivity;
    private Map<String, NativeModule> modules;

    public ReactContext(Context base) {
        super(base);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        if (type != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("no JS module " + type.getName() + " here");
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = JSEvents::deliver;
        return type.cast(emitter);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Set by ReactActivity as it is created, resumed and destroyed. */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** The module registered under that JS name, or null. */
    public synchronized NativeModule getNativeModule(String jsName) {
        if (modules == null) {
            modules = new LinkedHashMap<>();
            ReactApplicationContext context = (ReactApplicationContext) this;
            ReactApplication app = (ReactApplication) getApplicationContext();
            for (ReactPackage p : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
                for (NativeModule m : p.createNativeModules(context)) {
                    modules.put(m.getName(), m);
                }
            }
        }
        return modules.get(jsName);
    }
}
