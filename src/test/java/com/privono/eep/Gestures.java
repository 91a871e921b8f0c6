package com.privono.eep;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Draws a pattern on a 3×3 gesture view: touch down, moves and up over the centres of the given dots. */
final class Gestures {
    static void draw(View v, String dots) {
        int first = v instanceof PDAGestureView ? 1 : 0;
        float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length(); i++) {
            int d = dots.charAt(Math.min(i, dots.length() - 1)) - '0' - first;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t, action, (v.getWidth() - 3 * cell) / 2 + cell * (d % 3 + 0.5f),
                    (v.getHeight() - 3 * cell) / 2 + cell * (d / 3 + 0.5f), 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }
}
