/*
 * Locks the app behind a gesture pattern compared with the "glock" string in the "fseep"
 * preferences. MainApplication.hasGestureLock is set while the screen is up and cleared on each
 * path that calls finish. A match sends onReceiveGlockSuccess carrying UnlockType and asks the IM
 * service to bring the app forward. The third mismatch sends onReceiveGlockFailGotoLogin, and the
 * login link sends onReceiveGlockGotoLogin. If MainActivity is gone when a pattern is entered, the
 * app is relaunched instead.
 */
package com.privono.eep;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.wangnan.library.GestureLockView;
import com.wangnan.library.listener.OnGestureLockListener;
import com.wangnan.library.painter.AliPayPainter;

public class GestureLockActivity extends AppCompatActivity implements OnGestureLockListener {
    GestureLockView mGestureLockView;
    private TextView settingGlockPasswordLoginText;
    private String glockPassword = null;
    /**
     * Counts wrong patterns in this activity instance, starting at 0 with each new instance.
     */
    private int retryTimes = 0;
    private int retryTimesCount = 3;
    /**
     * Public and non-final, so whatever value it holds when the pattern matches is what the
     * success event reports; it defaults to "openAPP".
     */
    public static String UnlockType="openAPP";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesturelock);
        MainApplication.hasGestureLock = true;

        settingGlockPasswordLoginText = (TextView) findViewById(R.id.setting_glock_password_login_text);
        settingGlockPasswordLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WritableMap params = Arguments.createMap();
                ((MainApplication) (GestureLockActivity.this.getApplication())).getMainActivity().sendEvent("onReceiveGlockGotoLogin", params);

                MainApplication.hasGestureLock = false;
                GestureLockActivity.this.finish();
            }
        });
        mGestureLockView = (GestureLockView) findViewById(R.id.glv);
        mGestureLockView.setPainter(new AliPayPainter());
        mGestureLockView.setGestureLockListener(this);
        SharedPreferences sharepreferences = getSharedPreferences("fseep", Context.MODE_PRIVATE);
        // Defaults to "" when nothing is stored; since onComplete drops empty input, no pattern
        // can match then, and three tries lead to the login event.
        glockPassword = sharepreferences.getString("glock", "");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips the default back handling, so back does
            // not close the lock screen.
            return false;
            // 不执行父类点击事件
        }
        return super.onKeyDown(keyCode, event);
    }

    private void app2Foreground() {
        // Each link in the chain is checked for null; if any is missing nothing is done.
        if (((MainApplication) GestureLockActivity.this.getApplication()).getMainActivity() != null && ((MainApplication) GestureLockActivity.this.getApplication()).getMainActivity().imServiceConnection != null && ((MainApplication) GestureLockActivity.this.getApplication()).getMainActivity().imServiceConnection.getService() != null) {
            ((MainApplication) GestureLockActivity.this.getApplication()).getMainActivity().imServiceConnection.getService().app2Foreground();
            return;
        }
    }
    @Override
    public void onComplete(String password) {
        if (TextUtils.isEmpty(password)) {
            return;
        }
        if (((MainApplication) GestureLockActivity.this.getApplication()).getMainActivity() != null) {
            // 输入正确
            if (glockPassword.equals(password)) {
                mGestureLockView.clearView();
                WritableMap params = Arguments.createMap();
                params.putString("type",UnlockType);
                ((MainApplication) GestureLockActivity.this.getApplication()).getMainActivity().sendEvent("onReceiveGlockSuccess", params);
                app2Foreground();
                MainApplication.hasGestureLock = false;
                GestureLockActivity.this.finish();
            } else {
                // 密码错误次数累计+1
                retryTimes++;
                // With retryTimesCount 3, the first and second mismatches show an error and keep
                // the screen; the third makes retryTimes 3 and ends it.
                if (retryTimes < retryTimesCount) {
                    ToastUtils.showShort("手势错误，请重试");
                    mGestureLockView.showErrorStatus(400);
                } else {
                    mGestureLockView.clearView();
                    WritableMap params = Arguments.createMap();
                    ((MainApplication) GestureLockActivity.this.getApplication()).getMainActivity().sendEvent("onReceiveGlockFailGotoLogin", params);
                    MainApplication.hasGestureLock = false;
                    GestureLockActivity.this.finish();
                }
            }
        } else {
            // With no MainActivity to receive events, the whole app restarts and hasGestureLock is
            // left unchanged.
            AppUtils.relaunchApp(true);
        }

    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onProgress(String progessPassword) {
    }
}
