/*
 * Draws a small preview of a 3 by 3 gesture grid, colouring the dots whose numbers are in
 * thumbSelectList. Dots sit at fixed pixel offsets, so the preview does not scale with the view's
 * size; callers fill the selection with setThumbSelectList and clear it with reset, each of which
 * triggers a redraw.
 */
package com.privono.eep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PDAThumbGestureView extends View {
  private static final int POINT_COUNT = 9;
  private static final int POINT_LITILE_RADIUS = 6;
  /**
   * Both colour fields hold resource IDs that are resolved to colours on each draw.
   */
  private int pointColor = R.color.point_color;
  private int pointSelectColor = R.color.point_select_color;
  private Paint mLitilePaint;
  private List<Integer> thumbSelectList = new ArrayList<>();

  public PDAThumbGestureView(Context context) {
    this(context, null);
  }

  public PDAThumbGestureView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mLitilePaint = new Paint();
  }

  public void reset() {
    thumbSelectList.clear();
    invalidate();
  }
  /**
   * Adds the elements onto any existing selection rather than replacing it, so a second call
   * without reset shows the points of both lists.
   */
  public void setThumbSelectList (List<Integer> list) {
    for (Integer i: list) {
      thumbSelectList.add(i);
    }
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // 画小点
    for (int i=1; i<=POINT_COUNT;i++) {
      int[] litileLocation = getLitileLocation(i);
      // 如果选中了
      if (thumbSelectList.contains(i)) {
        mLitilePaint.setColor(getResources().getColor(pointSelectColor));
      } else {
        mLitilePaint.setColor(getResources().getColor(pointColor));
      }
      canvas.drawCircle(litileLocation[0],litileLocation[1],POINT_LITILE_RADIUS,mLitilePaint);
    }
  }

  /**
   * Maps dot numbers 1 to 9 row by row onto a grid with 24-pixel spacing, e.g. 5 gives (36, 30)
   * and 9 gives (60, 54); any other number gives (0, 0).
   */
  private int[] getLitileLocation(int i) {
    int width = getWidth();
    int height = getHeight();
    int[] location = new int[2];
    switch (i) {
      case 1:
        location[0] = 12;
        location[1] =  6;
      break;
      case 2:
        location[0] = 36;
        location[1] =  6;
        break;
      case 3:
        location[0] = 60;
        location[1] =  6;
        break;
      case 4:
        location[0] = 12;
        location[1] =  30;
        break;
      case 5:
        location[0] = 36;
        location[1] =  30;
        break;
      case 6:
        location[0] = 60;
        location[1] =  30;
        break;
      case 7:
        location[0] = 12;
        location[1] =  54;
        break;
      case 8:
        location[0] = 36;
        location[1] =  54;
        break;
      case 9:
        location[0] = 60;
        location[1] =  54;
        break;
    }
    return location;
  }

}
