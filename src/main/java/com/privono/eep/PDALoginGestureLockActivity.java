/*
 * Shows a gesture-unlock screen for a known user, turns each drawn pattern into a digit string and
 * sends it to MainActivity, then acts on the verdict pushed back through
 * loginGestureLockResultCallBack. onCreate fills the user header and wires the pattern listener
 * before any drawing can happen. Every outgoing event has the name "PDALoginGestureLockResult" and
 * a "type" value ("goLogin", "gesture" or "goHomeView") saying what happened.
 */
package com.privono.eep;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PDALoginGestureLockActivity extends AppCompatActivity {
  TextView tipAndErrorMsg;
  /**
   * Set only when the "userInfo" extra parses as JSON; null otherwise.
   */
  JSONObject userInfo;
  /**
   * Echoed back as "toGestureLockType" with each pattern; the value "screenOn" suppresses the
   * "goHomeView" event on success.
   */
  String type;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pda_gesture_login);
    tipAndErrorMsg = findViewById(R.id.tipAndErrorMsg);
    Intent intent = getIntent();
    type = intent.getStringExtra("type");
    String infoStr = intent.getStringExtra("userInfo");
    JSONObject user = null;
    try {
      user =new JSONObject(infoStr);
      // Assigned before the name and image lookups, so JSON lacking "name" or "headImage" still
      // lands in userInfo while the header stays partly empty.
      this.userInfo = user;
      TextView gestureName = findViewById(R.id.gestureName);
      gestureName.setText(user.getString("name"));
      IntentImageView gestureAvater = findViewById(R.id.gestureAvater);
      gestureAvater.setImageURL(user.getString("headImage"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
// 关闭 goLogin
    TextView otherUser = findViewById(R.id.bottomButton);
    otherUser.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityUtils.finishActivity(PDALoginGestureLockActivity.this);
        WritableMap map = Arguments.createMap();
        map.putString("type", "goLogin");
        sendGestureEvent(map);
      }
    });
    // 获取当前的activity 赋值给MainActivity
    MainActivity mainActivity = ((MainApplication) getApplication()).getMainActivity();
    // Gives MainActivity a handle on this instance, whose public result callback receives the
    // verification outcome.
    mainActivity.pdaLoginGestureLockActivity = this;
    final PDAGestureView gestureView = findViewById(R.id.gestureView2);
    gestureView.setListener(new PDAGestureView.GestureListener() {
      @Override
      public void onStart() {
        gestureView.reset();
      }

      @Override
      public void onFinish(List<Integer> list) {
        String lockPsw = "";
        // Joins point indices with no separator, e.g. points [1, 5, 9, 6] become "1596".
        for (int i=0; i< list.size(); i++) {
          lockPsw = lockPsw + String.valueOf(list.get(i));
        }
        ToastUtils.showShort("验证中...", "center");
        WritableMap map = Arguments.createMap();
        map.putString("type", "gesture");
        map.putString("gestureLock", lockPsw);
        map.putString("toGestureLockType", type);
        sendGestureEvent(map);
        // Clears the path right after sending, so the next attempt starts blank while the verdict
        // is still pending.
        gestureView.reset();
      }

      @Override
      public void onError() {
        tipAndErrorMsg.setText("密码太短，请重新输入");
        tipAndErrorMsg.setTextColor(getResources().getColor(R.color.error_point_select_color));
      }

      @Override
      public void onDraw(int length) {

      }
    });
  }//************************* end onCreate ****************************************

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 手势解锁界面不响应返回键
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Returns false without calling super, so the default back handling never runs and the back
      // key cannot leave the lock screen.
      return false;
    }
    return super.onKeyDown(keyCode, event);
  }


  /**
   * Dispatches on resCode: an invalid password shows msg, the attempt limit opens a dialog that
   * leads back to login, success closes the screen, and any other code, null included, shows msg
   * inline and as a toast.
   */
  public void loginGestureLockResultCallBack (String resCode, final String msg) {
    if ("gesture_password_invalid".equals(resCode)) {
      // 登陆失败
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          tipAndErrorMsg.setText(msg);
          tipAndErrorMsg.setTextColor(getResources().getColor(R.color.error_point_select_color));
        }
      });
    } else if ("gesture_password_invalid_upper_limit".equals(resCode)) {
      // 登陆失败次数达到上限
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(PDALoginGestureLockActivity.this);
      AlertDialog dialog = alertDialog.create();
      dialog.show();
      Window window = dialog.getWindow();
      // The layout is installed after show(), replacing the content of the empty dialog built
      // above.
      window.setContentView(R.layout.alert_dialog);
      WindowManager.LayoutParams lp = window.getAttributes();
      // alertDialog 的大小
      DisplayMetrics dm = getResources().getDisplayMetrics();
      // Both sides scale from the screen width: on a 1080-pixel-wide screen the dialog is 788 by
      // 648 pixels.
      lp.width = (int) (dm.widthPixels * 0.73);
      lp.height = (int) (dm.widthPixels * 0.6);
      window.setAttributes(lp);
      // 退出登录
      LinearLayout gotoLogin = window.findViewById(R.id.bottomButton1);
      gotoLogin.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          WritableMap map = Arguments.createMap();
          map.putString("type", "goLogin");
          sendGestureEvent(map);
          ActivityUtils.finishActivity(PDALoginGestureLockActivity.this);
        }
      });
    } else if ("gesture_password_success".equals(resCode)) {
      WritableMap map = Arguments.createMap();
      // Any type other than "screenOn", null included, sends "goHomeView".
      if (!"screenOn".equals(type)) {
        map.putString("type", "goHomeView");
        sendGestureEvent(map);
      }
      // Finishes after 800 ms either way; the Handler posts to the looper of the thread that
      // called this method.
      new Handler().postDelayed(new Runnable() {
        public void run() {
          ActivityUtils.finishActivity(PDALoginGestureLockActivity.this);
        }
      }, 800);
    } else {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          tipAndErrorMsg.setText(msg);
          tipAndErrorMsg.setTextColor(getResources().getColor(R.color.error_point_select_color));
          ToastUtils.showShort(msg, "center");
        }
      });
    }
  }

  private void sendGestureEvent(WritableMap map) {
    MainActivity mainActivity = ((MainApplication)getApplication()).getMainActivity();
    mainActivity.sendEvent("PDALoginGestureLockResult", map);
  }



}
