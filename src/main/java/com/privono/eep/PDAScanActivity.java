/*
 * Runs a camera barcode scanner whose outcome leaves through MainActivity as a
 * "PDAScanSearchEvent": a decoded code goes out under "scanResult", while tapping the search bar
 * sends a "result" route instead, and either path closes the screen. The camera follows the
 * lifecycle, starting in onStart, stopping in onStop and being released in onDestroy.
 */
package com.privono.eep;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class PDAScanActivity extends AppCompatActivity
  implements QRCodeView.Delegate {

  /**
   * Assigned in onCreate; the lifecycle methods below rely on that having run.
   */
  private QRCodeView mQRCodeView = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pda_scan);
    mQRCodeView = (ZXingView) findViewById(R.id.zxingviewpda);
    mQRCodeView.setDelegate(this);
    // 获取props
    Intent intent = getIntent();
    final String searchTitle = intent.getStringExtra("searchTitle");
    TextView searchTv = findViewById(R.id.searchTitle);
    searchTv.setText(searchTitle);
  // 关闭扫码
    ImageView pdaScanClose = findViewById(R.id.pdaScanClose);
    pdaScanClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ActivityUtils.finishActivity(PDAScanActivity.this);
      }
    });
  // 点击搜索 通过 PDAScanSearchEvent 通知 JS 并关闭扫码界面
    LinearLayout inputSearch = findViewById(R.id.pdaScanSearch);
    inputSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        WritableMap map = Arguments.createMap();
        // The route depends on the title passed in: one exact prompt text gives
        // "goCaseierSearchRoute", any other title, null included, gives "goMakeOrder".
        if ("输入顾客姓名/手机号码".equals(searchTitle)) {
          map.putString("result", "goCaseierSearchRoute");
        } else {
          map.putString("result", "goMakeOrder");
        }
        MainActivity mainActivity = ((MainApplication)getApplication()).getMainActivity();
        mainActivity.sendEvent("PDAScanSearchEvent", map);
        ActivityUtils.finishActivity(PDAScanActivity.this);
      }
    });
  }

  private void playNotificationSound() {
    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
    // getRingtone yields null when the default notification sound cannot be opened, and then
    // nothing plays.
    if (r != null) r.play();
  }

  @Override
  public void onScanQRCodeOpenCameraError() {
    ToastUtils.showShort("打开相机出错");
  }

  @Override
  public void onScanQRCodeSuccess(String result) {
    // Beeps as feedback, then reports the decoded text and closes the scanner.
    playNotificationSound();
    WritableMap map = Arguments.createMap();
    map.putString("scanResult", result);
    MainActivity mainActivity = ((MainApplication)getApplication()).getMainActivity();
    mainActivity.sendEvent("PDAScanSearchEvent", map);
    ActivityUtils.finishActivity(PDAScanActivity.this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Camera and recognition restart each time the screen becomes visible, pairing with the stop
    // in onStop.
    mQRCodeView.startCamera();
    mQRCodeView.startSpotAndShowRect(); // 显示扫描框，并开始识别
  }

  @Override
  protected void onStop() {
    // Releases the camera whenever the screen is hidden, so returning to it goes through onStart
    // again.
    mQRCodeView.stopCamera();
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    mQRCodeView.onDestroy();    // 销毁二维码扫描控件
    super.onDestroy();
  }





}
