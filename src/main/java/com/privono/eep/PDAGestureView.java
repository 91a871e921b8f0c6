/*
 * Draws nine circles in a grid spread over the view's full size and records, in order and without
 * repeats, the ones a single touch stroke passes through. onTouchEvent grows the selected list and
 * redraws. onDraw joins the selected points with lines, plus a trailing line to the finger while
 * touching. Listener calls follow the stroke: onStart on down, onDraw each time a point is added,
 * then onFinish or onError on up or cancel. A finished pattern stays on screen until reset() or
 * the next touch.
 */
package com.privono.eep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern input. Points are numbered 1 to 9, row by row. A finished pattern of at least
 * MIN_POINTS points goes to onFinish; a shorter one to onError.
 */
public class PDAGestureView extends View {

    /**
     * The callbacks come from onTouchEvent on the UI thread. onDraw's argument is the number of
     * points picked so far.
     */
    public interface GestureListener {
        void onStart();

        void onFinish(List<Integer> pts);

        void onError();

        void onDraw(int length);
    }

    private static final int MIN_POINTS = 4;

    private final List<Integer> selected = new ArrayList<>();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureListener listener;
    private float touchX;
    private float touchY;
    private boolean touching = false;

    public PDAGestureView(Context context) {
        this(context, null);
    }

    public PDAGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public void reset() {
        selected.clear();
        touching = false;
        invalidate();
    }

    private float centerX(int point) {
        // Columns and rows sit at 1/6, 3/6 and 5/6 of the size. Point 5 gives (5-1)%3=1, so x is
        // at 3/6, the middle; point 7 gives (7-1)/3=2, so y is at 5/6 of the height.
        return getWidth() * (((point - 1) % 3) * 2 + 1) / 6f;
    }

    private float centerY(int point) {
        return getHeight() * (((point - 1) / 3) * 2 + 1) / 6f;
    }

    private float radius() {
        // Cells are a third of each side, so in a square view each circle's diameter is half a
        // cell wide.
        return Math.min(getWidth(), getHeight()) / 12f;
    }

    /** The point whose circle holds (x, y), or 0. */
    private int pointAt(float x, float y) {
        // A hit counts within 1.5 times the drawn radius, so the touch area is larger than the
        // circle. In a 600-pixel square the radius is 50 and the hit distance 75, while centers
        // are 200 apart, so the hit areas never overlap.
        float hit = radius() * 1.5f;
        for (int i = 1; i <= 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= hit * hit) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStart();
                }
                // Each stroke starts from an empty list, which discards a pattern left on screen.
                selected.clear();
                touching = true;
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addPointAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // The listener gets a copy, so clearing selected later does not change the list it
                // keeps.
                List<Integer> points = new ArrayList<>(selected);
                // A short stroke is erased at once. A long enough one stays drawn until reset() or
                // the next down.
                if (points.size() < MIN_POINTS) {
                    selected.clear();
                    if (listener != null) {
                        listener.onError();
                    }
                } else if (listener != null) {
                    listener.onFinish(points);
                }
                break;
        }
        // Redraws after every event, including moves that add no point, so the trailing line
        // follows the finger.
        invalidate();
        return true;
    }

    private void addPointAt(float x, float y) {
        int point = pointAt(x, y);
        // Point 0 means no circle was hit. contains() keeps each point once, so crossing an
        // already picked point adds nothing.
        if (point != 0 && !selected.contains(point)) {
            selected.add(point);
            if (listener != null) {
                listener.onDraw(selected.size());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int selectColor = getResources().getColor(R.color.point_select_color);
        linePaint.setColor(selectColor);
        for (int i = 1; i < selected.size(); i++) {
            int from = selected.get(i - 1);
            int to = selected.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
        }
        // The line to the finger shows only during a stroke that has at least one point.
        if (touching && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        // Circles are drawn after the lines, so they cover the line ends.
        for (int i = 1; i <= 9; i++) {
            pointPaint.setColor(selected.contains(i) ? selectColor : getResources().getColor(R.color.point_color));
            canvas.drawCircle(centerX(i), centerY(i), radius(), pointPaint);
        }
    }
}
