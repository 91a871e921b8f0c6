// Stand-in for React Native's ReactContextBaseJavaModule: no JS engine runs here; a module that keeps
// its ReactApplicationContext and reads the current activity from it.
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule extends BaseJavaModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }
}
