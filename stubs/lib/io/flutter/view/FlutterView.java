// Stands in for Flutter's FlutterView (the Flutter engine can't be had here): a plain TextView that
// shows the route the app asked for.
package io.flutter.view;

import android.content.Context;
import android.widget.TextView;

public class FlutterView extends TextView {
    private final String route;

    public FlutterView(Context context, String route) {
        super(context);
        this.route = route;
        setText("Flutter route: " + route);
    }

    public String getRoute() {
        return route;
    }
}
