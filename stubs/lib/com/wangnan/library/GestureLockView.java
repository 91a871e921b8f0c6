// Stands in for wangnan GestureLockView (UI library, not served): a 3×3 pattern view turning a touch
// path across the dots into the password of their indexes ("0".."8", row by row, in the order touched).
package com.wangnan.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wangnan.library.listener.OnGestureLockListener;
import com.wangnan.library.painter.AliPayPainter;
import com.wangnan.library.painter.Painter;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches go to hit(), which picks the dot whose centre lies within a third of a cell, and then to
 * select(), which appends new dots to selected, adding first a middle dot skipped between two grid
 * points (0 then 8 adds 4). It reports onStarted, onProgress and onComplete to the listener, and
 * onDraw paints lines and dots from that list. The grid is a centred square sized by the shorter
 * side, and showErrorStatus posts clear to empty it later.
 */
public class GestureLockView extends View {
    private final List<Integer> selected = new ArrayList<>();
    private final Runnable clear = new Runnable() {
        @Override
        public void run() {
            clearView();
        }
    };
    private Painter painter = new AliPayPainter();
    private OnGestureLockListener listener;
    private boolean error;
    private float touchX;
    private float touchY;
    private boolean drawing;

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPainter(Painter painter) {
        this.painter = painter;
        invalidate();
    }

    public void setGestureLockListener(OnGestureLockListener listener) {
        this.listener = listener;
    }

    public void clearView() {
        removeCallbacks(clear);
        selected.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    /** Shows the drawn pattern in the error colour, then clears it after the given milliseconds. */
    public void showErrorStatus(long millis) {
        error = true;
        invalidate();
        removeCallbacks(clear);
        postDelayed(clear, millis);
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        return (getWidth() - cell() * 3) / 2 + cell() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return (getHeight() - cell() * 3) / 2 + cell() * (index / 3 + 0.5f);
    }

    /** The dot within a third of a cell of (x, y), or -1. */
    private int hit(float x, float y) {
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centerX(i), y - centerY(i)) < cell() / 3) {
                return i;
            }
        }
        return -1;
    }

    private String password() {
        StringBuilder sb = new StringBuilder();
        for (int i : selected) {
            sb.append(i);
        }
        return sb.toString();
    }

    private void select(int index) {
        if (index < 0 || selected.contains(index)) {
            return;
        }
        if (!selected.isEmpty()) {
            // A dot passed over on the way (same row, column or diagonal) joins first.
            int last = selected.get(selected.size() - 1);
            if ((last / 3 + index / 3) % 2 == 0 && (last % 3 + index % 3) % 2 == 0 && !selected.contains((last + index) / 2)) {
                selected.add((last + index) / 2);
            }
        } else if (listener != null) {
            listener.onStarted();
        }
        selected.add(index);
        if (listener != null) {
            listener.onProgress(password());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearView();
                drawing = true;
                select(hit(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    select(hit(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    if (!selected.isEmpty() && listener != null) {
                        listener.onComplete(password());
                    }
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int state = error ? Painter.ERROR : Painter.SELECTED;
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1);
            int b = selected.get(i);
            painter.drawLine(canvas, centerX(a), centerY(a), centerX(b), centerY(b), state);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            painter.drawLine(canvas, centerX(last), centerY(last), touchX, touchY, state);
        }
        for (int i = 0; i < 9; i++) {
            painter.drawPoint(canvas, centerX(i), centerY(i), cell() / 3, selected.contains(i) ? state : Painter.NORMAL);
        }
    }
}
