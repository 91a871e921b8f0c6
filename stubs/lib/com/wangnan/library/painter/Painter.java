// Stands in for wangnan GestureLockView's Painter (UI library, not served): draws the dots and the lines
// between them in the normal, selected or error state.
package com.wangnan.library.painter;

import android.graphics.Canvas;

public abstract class Painter {
    public static final int NORMAL = 0;
    public static final int SELECTED = 1;
    public static final int ERROR = 2;

    public abstract void drawPoint(Canvas canvas, float x, float y, float radius, int state);

    public abstract void drawLine(Canvas canvas, float fromX, float fromY, float toX, float toY, int state);
}
