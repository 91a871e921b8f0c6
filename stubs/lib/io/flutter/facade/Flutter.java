// Stands in for Flutter's classic (pre-1.12) embedding facade (the Flutter engine can't be had
// here): createView gives a FlutterView stand-in that shows the initial route.
package io.flutter.facade;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;

import io.flutter.view.FlutterView;

public final class Flutter {
    private Flutter() {
    }

    public static FlutterView createView(Activity activity, Lifecycle lifecycle, String initialRoute) {
        return new FlutterView(activity, initialRoute);
    }
}
