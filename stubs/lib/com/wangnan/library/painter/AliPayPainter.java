// Stands in for wangnan GestureLockView's AliPayPainter (UI library, not served): plain rings and dots,
// grey when normal, blue when selected, red on error.
package com.wangnan.library.painter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class AliPayPainter extends Painter {
    private static final int[] COLORS = {Color.LTGRAY, Color.rgb(0x10, 0x8E, 0xE9), Color.rgb(0xF3, 0x3C, 0x3C)};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void drawPoint(Canvas canvas, float x, float y, float radius, int state) {
        paint.setColor(COLORS[state]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 12);
        canvas.drawCircle(x, y, radius, paint);
        if (state != NORMAL) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, radius / 3, paint);
        }
    }

    @Override
    public void drawLine(Canvas canvas, float fromX, float fromY, float toX, float toY, int state) {
        paint.setColor(COLORS[state]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        canvas.drawLine(fromX, fromY, toX, toY, paint);
    }
}
