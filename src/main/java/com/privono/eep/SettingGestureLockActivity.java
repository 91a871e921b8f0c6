/*
 * Lets the user choose an unlock gesture by drawing it twice, and saves it only when both drawings
 * match. GestureLockView reports each finished drawing to onComplete. onComplete moves between a
 * first-entry state (firstPassword empty) and a confirm state, and counts mismatches in
 * resettingTimes. Each way out of the screen sends onReceiveSettingGlockResult to MainActivity,
 * with settingGlockResult "1" on success or "0" on back, plus the routerType taken from the static
 * RouterType. A match writes the gesture to the fseep preferences under glock before the event is
 * sent.
 */
package com.privono.eep;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.wangnan.library.GestureLockThumbnailView;
import com.wangnan.library.GestureLockView;
import com.wangnan.library.listener.OnGestureLockListener;
import com.wangnan.library.painter.AliPayPainter;

public class SettingGestureLockActivity extends AppCompatActivity implements OnGestureLockListener {

    /**
     * Number of mismatched confirmations allowed. The third mismatch opens the reset dialog
     * instead of another error flash.
     */
    private static final int MAX_TIMES = 3;
    private static final int LINE_MIN_LENGTH = 4;      //至少四个点

    /**
     * Static, so it is shared by every instance and keeps whatever value was last assigned. Here
     * it is only echoed back as routerType.
     */
    public static String RouterType = "login";//进入此页面的来源

    GestureLockView mGestureLockView;
    GestureLockThumbnailView mGestureLockThumbnailView;

    private ImageView backImg = null;
    private TextView tipTextView = null;

    /**
     * An empty string marks the first-entry state. onComplete compares against "" rather than
     * null.
     */
    private String firstPassword = "";      //第一次输入的密码
    /**
     * Counts mismatched confirmations since the last reset. Only the dialog's reset button clears
     * it.
     */
    private int resettingTimes = 0;         //重设手势次数

    private AlertDialog.Builder alertDialogBuilder = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settinggesturelock);
        tipTextView = (TextView) this.findViewById(R.id.setting_glock_tip_text);
        mGestureLockView = (GestureLockView) findViewById(R.id.glv);

        //使用自带主题
        mGestureLockView.setPainter(new AliPayPainter());
        // Registers this activity so that onStarted, onProgress and onComplete receive the drawing
        // callbacks.
        mGestureLockView.setGestureLockListener(this);

        backImg = (ImageView)this.findViewById(R.id.glock_back_img);
        // Tapping the back icon cancels: result "0" is sent and the screen closes without saving
        // anything.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WritableMap params = Arguments.createMap();
                params.putString("settingGlockResult", "0");
                params.putString("routerType", RouterType);
                ((MainApplication)getApplication()).getMainActivity().sendEvent("onReceiveSettingGlockResult", params);

                SettingGestureLockActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key mirrors the back icon, sending result "0" and finishing. Other
        // keys fall through to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            WritableMap params = Arguments.createMap();
            params.putString("settingGlockResult", "0");
            params.putString("routerType", RouterType);
            ((MainApplication)getApplication()).getMainActivity().sendEvent("onReceiveSettingGlockResult", params);

            SettingGestureLockActivity.this.finish();
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onProgress(String password) {

    }

    @Override
    public void onComplete(String password) {
        // An empty drawing is ignored without a toast and does not count as an attempt.
        if(TextUtils.isEmpty(password)) return;

        // Too-short drawings are rejected in either state. firstPassword and resettingTimes stay
        // unchanged, so a short second drawing is not counted as a mismatch.
        if(password.length() < LINE_MIN_LENGTH){
            ToastUtils.showShort("请设置至少三条连接线");
            mGestureLockView.showErrorStatus(400);
            return ;
        }

        // First pass: keep the drawing and clear the view so the same gesture can be drawn again
        // for confirmation.
        if("".equals(firstPassword)){                               //第一次输入手势
            firstPassword = password;
            tipTextView.setText("请再次绘制手势密码");
            mGestureLockView.clearView();
            return ;
        }else if(firstPassword.equals(password)){                   //成功
            mGestureLockView.clearView();
            SharedPreferences.Editor editor = getSharedPreferences("fseep", MODE_PRIVATE).edit();
            editor.putString("glock", password);
            // commit writes synchronously, so the saved gesture is in place before the success
            // event reaches JavaScript.
            editor.commit();

            WritableMap params = Arguments.createMap();
            params.putString("settingGlockResult", "1");
            params.putString("routerType", RouterType);
            ((MainApplication)getApplication()).getMainActivity().sendEvent("onReceiveSettingGlockResult", params);

            SettingGestureLockActivity.this.finish();
            return;
        }else{                                                      //失败
            // firstPassword is kept, so the user retries only the confirmation. Example:
            // mismatches one and two flash an error. On the third, resettingTimes becomes 3, fails
            // the < 3 test, and the dialog opens.
            resettingTimes++;
            if(resettingTimes < SettingGestureLockActivity.MAX_TIMES) {
                ToastUtils.showShort("与上一次手势录入不一致");
                mGestureLockView.showErrorStatus(400);
            }else{  //次数用完
                mGestureLockView.clearView();

                alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle("手势录入失败");
                alertDialogBuilder.setMessage("你可以尝试重新设置");
                alertDialogBuilder.setPositiveButton("重新设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        tipTextView.setText("请设置一个解锁手势");
                        firstPassword = "";
                        resettingTimes = 0;
                    }
                });
                // Not cancelable, so the only way to dismiss it is the reset button, which returns
                // to the first-entry state with the counter at zero.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.create().show();
            }
        }
    }

}
