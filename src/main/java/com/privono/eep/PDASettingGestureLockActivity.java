/*
 * Records a new gesture password in two passes: the first drawing is kept in mList and previewed
 * on the thumbnail grid, and the second must repeat it point for point. A match sends the digit
 * string to MainActivity, as a modify or setting result depending on the "type" extra, and closes
 * the screen 800 ms later. Three mismatches in a row throw away the first drawing so the user
 * starts over.
 */
package com.privono.eep;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

public class PDASettingGestureLockActivity extends AppCompatActivity{
  /**
   * First-pass pattern; while empty, the next drawing is treated as a first pass.
   */
  private List<Integer> mList = new ArrayList<>();
  private final int maxRetryNum = 3;
  /**
   * Mismatches since the last first pass; reaches at most maxRetryNum before being zeroed.
   */
  private int curNum = 0;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pda_gesture_setting);
    Intent intent = getIntent();
    final String type = intent.getStringExtra("type");
    // 根据 type判断是设置还是修改
    if ("modify".equals(type)) {
      TextView title = findViewById(R.id.title);
      title.setText("修改手势密码");
    }
    final TextView errorMsg = findViewById(R.id.errorMsg);
    errorMsg.setVisibility(View.INVISIBLE);
    final TextView tipMsg = findViewById(R.id.tipMsg);
    final PDAThumbGestureView pdaThumbGestureView = findViewById(R.id.pdaThumbGestureView);
    final PDAGestureView gestureView = findViewById(R.id.gestureView1);
    gestureView.setListener(new PDAGestureView.GestureListener() {
      @Override
      public void onStart() {
        gestureView.reset();
      }

      @Override
      public void onFinish(List<Integer> list) {
        // Also reached after the retry limit clears mList, so the flow restarts from the first
        // pass.
        if (mList.isEmpty()) {
          pdaThumbGestureView.setThumbSelectList(list);
          mList.addAll(list);
          errorMsg.setVisibility(View.INVISIBLE);
          tipMsg.setText("两次绘制需一致");
        } else if (isSame(list)) {
          pdaThumbGestureView.reset();
          String gestureLock = "";
          // Digits are joined with no separator, e.g. [2, 5, 8, 9] becomes "2589".
          for (int i=0; i< list.size(); i++) {
            gestureLock = gestureLock + String.valueOf(list.get(i));
          }
          ToastUtils.setGravity(Gravity.CENTER_HORIZONTAL, 30, 20);
          ToastUtils.showShort("手势密码设置成功", "center");
          WritableMap map = Arguments.createMap();
          map.putString("gestureLock", gestureLock);

          String eventName = "";
          // Any type other than "modify", null included, reports as a fresh setting.
          if ("modify".equals(type)) {
            eventName = "PDAModifyGestureLockResult";
          } else {
            eventName = "PDASettingGestureLockResult";
          }
          MainActivity mainActivity = ((MainApplication)getApplication()).getMainActivity();
          mainActivity.sendEvent(eventName, map);

          new Handler().postDelayed(new Runnable() {
            public void run() {
              ActivityUtils.finishActivity(PDASettingGestureLockActivity.this);
            }
          }, 800);

        } else {
          curNum += 1;
          // With a limit of 3: the first mismatch shows 2 tries left, the second 1, and the third
          // zeroes the count and clears the stored pattern.
          if (curNum >= maxRetryNum) {
            pdaThumbGestureView.reset();
            curNum = 0;
            ToastUtils.showShort("错误次数过多,请重试");
            tipMsg.setText("设置手势密码，至少连续绘制4个点");
            errorMsg.setVisibility(View.INVISIBLE);
            mList.clear();

          } else {
            errorMsg.setText("与首次输入不一致，请重新输入,还可尝试 " + (maxRetryNum- curNum)+ " 次");
            errorMsg.setVisibility(View.VISIBLE);
          }
        }
        // Runs after every branch so the main grid is clear for the next drawing.
        gestureView.reset();

      }

      @Override
      public void onError() {
        errorMsg.setText("密码太短，请重新输入");
        errorMsg.setVisibility(View.VISIBLE);
      }

      @Override
      public void onDraw(int length) {
      }

    });
  }//********************** end onCreate ********************************

  /**
   * Compares by length, then element by element in order, so [1, 2, 3, 4] and [4, 3, 2, 1] differ.
   */
  private boolean isSame(List<Integer> list) {
    boolean same = true;
    // long的基本数据类型可以使用==比较 返回布尔类型
    //　Integer的时候 就不可以了 要用equals
    if (mList.size() != list.size()) {
      same = false;
    } else {
      for (int i=0; i< list.size(); i++) {
        if (!mList.get(i).equals(list.get(i))) {
          same = false;
          break;
        }
      }
    }
    return same;
  }



}
