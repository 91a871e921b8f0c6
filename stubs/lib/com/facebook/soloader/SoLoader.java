// Stand-in for Facebook's SoLoader: the real one needs the APK's native library folder, which does not
// exist under Robolectric (its init fails), and no native library of this app can run here; nothing to load.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
