/*
 * Lets the user replace the stored gesture lock pattern in two stages, driven by the
 * GestureLockView listener. onCreate reads the current pattern from the "fseep" preferences under
 * "glock". In step 1, onComplete checks a drawn gesture against that pattern. In step 2 it records
 * a new pattern, requires it to be drawn twice identically, and commits it before finishing.
 * Tapping the sub text during step 1 sends "onReceiveGlockForgotten" to the main activity and
 * closes the screen. After three mismatched confirmations, a dialog that cannot be cancelled
 * clears the confirmation state.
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

public class ResettingGestureLockActivity extends AppCompatActivity implements OnGestureLockListener {
    private ImageView backImg = null;
    private TextView tipTextView = null;
    private TextView subTextView = null;
    /**
     * First drawing of the new pattern in step 2; the empty string marks that none has been
     * recorded yet, and onComplete tests for exactly that value.
     */
    private String firstPassword = "";
    private static final int LINE_MIN_LENGTH = 4;
    /**
     * Mismatches between the first and second drawing in step 2; only the dialog button sets it
     * back to 0.
     */
    private int resettingTimes = 0;
    private AlertDialog.Builder alertDialogBuilder = null;
    /**
     * 1 means the current gesture is being verified and 2 means a new one is being set; it only
     * moves from 1 to 2, on a match.
     */
    private int step = 1;
    private String glockPassword = null;
    private static final int MAX_TIMES = 3;
    GestureLockThumbnailView mGestureLockThumbnailView;
    GestureLockView mGestureLockView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resettinggesturelock);
        tipTextView = (TextView)findViewById(R.id.resetting_glock_tip_text);
        subTextView = (TextView)findViewById(R.id.resetting_glock_sub_text);
        subTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps only act during verification; in step 2 this view shows a hint and taps do
                // nothing.
                if (step == 1) {
                    //send forgot glock message to main activity
                    WritableMap params = Arguments.createMap();
                    ((MainApplication)getApplication()).getMainActivity().sendEvent("onReceiveGlockForgotten", params);
                    finish();
                }
            }
        });
        mGestureLockView = (GestureLockView) findViewById(R.id.glv);
        mGestureLockView.setPainter(new AliPayPainter());
        // Routes onStarted, onProgress and onComplete to this activity; only onComplete does any
        // work.
        mGestureLockView.setGestureLockListener(this);
        backImg = (ImageView)this.findViewById(R.id.glock_back_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Defaults to "" when nothing is stored, so glockPassword is never null by the time
        // onComplete uses it.
        glockPassword = getSharedPreferences("fseep",MODE_PRIVATE).getString("glock", "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        //back button closes the activity
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
            // The back key finishes the activity directly, without the default handling; every
            // other key goes to the superclass.
            return false;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onProgress(String progress) {

    }

    @Override
    public void onComplete(String password) {
        // An empty gesture is ignored and leaves the step, the stored first drawing and the
        // counter unchanged.
        if(TextUtils.isEmpty(password)) {
            return ;
        }
        if (step == 1) {
            if (glockPassword.equals(password)){
                mGestureLockView.clearView();
                step = 2;
                tipTextView.setText("请设置一个解锁手势");
                subTextView.setText("至少三条连接线");
            } else {
                mGestureLockView.showErrorStatus(400);
                ToastUtils.showShort("手势错误");
            }
        } else {
            // A gesture string of three characters, such as "123", is rejected here and
            // firstPassword stays as it was, so the user redraws the same stage.
            if (password.length() < LINE_MIN_LENGTH) {
                ToastUtils.showShort("请设置至少三条连接线");
                mGestureLockView.showErrorStatus(400);
                return ;
            }
            // The first valid drawing is kept, and the next valid drawing is compared with it.
            if ("".equals(firstPassword)){
                firstPassword = password;
                tipTextView.setText("请再次绘制手势密码");
                mGestureLockView.clearView();
            } else {
                if (firstPassword.equals(password)) {
                    mGestureLockView.clearView();
                    SharedPreferences.Editor sharedPreferencesEditor=getSharedPreferences("fseep",MODE_PRIVATE).edit();
                    sharedPreferencesEditor.putString("glock", password);
                    // commit() writes synchronously before finish(), so the new pattern is already
                    // on disk when the activity closes.
                    sharedPreferencesEditor.commit();
                    finish();
                } else {
                    // With MAX_TIMES at 3, mismatches 1 and 2 show a toast and the error state,
                    // and the third opens the dialog.
                    resettingTimes++;
                    if (resettingTimes < MAX_TIMES) {
                        ToastUtils.showShort("与上一次手势录入不一致");
                        mGestureLockView.showErrorStatus(400);
                    } else {
                        mGestureLockView.clearView();
                        alertDialogBuilder = new AlertDialog.Builder(ResettingGestureLockActivity.this);
                        alertDialogBuilder.setTitle("手势录入失败");
                        alertDialogBuilder.setMessage("你可以尝试重新设置");
                        alertDialogBuilder.setPositiveButton("重新设置", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                tipTextView.setText("请设置一个解锁手势");
                                firstPassword = "";
                                resettingTimes = 0;
                            }
                        });
                        // Because the dialog cannot be cancelled, its button is the only way out,
                        // and that button clears firstPassword and the counter so the next drawing
                        // starts a fresh pair.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.create().show();
                    }
                }
            }
        }
    }
}
