// Stand-in for React Native's ReactApplicationContext: no JS engine runs here; the ReactContext over
// the application, handed to every native module.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
