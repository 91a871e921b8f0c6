/*
 * Shows a Flutter view whose initial route is the "params" intent extra. The view is created with
 * this activity's lifecycle and added as content at full display width, at a height reduced by
 * getVirtualBarHeightIfRoom.
 */
package com.privono.eep;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import io.flutter.facade.Flutter;

public class FlutterActivity extends AppCompatActivity {
    private View flutterView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String params = getIntent().getStringExtra("params");
        initFlutter(params);
    }

    private void initFlutter(String routName) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        // With getMetrics reporting 2214 px and a real height of 2340, the bar height is 126 and
        // the view gets 2214 - 126 = 2088 px.
        int height = displayMetrics.heightPixels - getVirtualBarHeightIfRoom();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        flutterView = Flutter.createView(this, getLifecycle(), routName);
        addContentView(flutterView, lp);
    }

    private int getVirtualBarHeightIfRoom() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int heightOfPixels = dm.heightPixels;

        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        int heightOfRealPixels = dm.heightPixels;

        // The difference between the real and reported display heights; 0 when the two match.
        return heightOfRealPixels - heightOfPixels;
    }

    private void destroyFlutter() {
    }

    @Override
    protected void onDestroy() {
        destroyFlutter();
        super.onDestroy();
    }
}
