/*
 * Exposes Alipay and WeChat Pay to React Native as the "PayModule" native module. Each payment
 * reports its outcome to the MainActivity captured at construction, as an "AlipayResult" or
 * "WXpayResult" event whose "result" value is a short status string for success, failure, cancel
 * or, for WeChat only, not installed.
 */
package com.privono.eep;

import com.blankj.utilcode.util.ToastUtils;
import com.privono.sdk.pay.alipay.Alipay;
import com.privono.sdk.pay.weixin.WXPay;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class PayModule extends ReactContextBaseJavaModule {

  private ReactContext mReactContext = null;
  /**
   * Looked up once in the constructor, so events go to whichever MainActivity the application held
   * at that moment.
   */
  private MainActivity mMainActivity = null;

  public PayModule(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
    mMainActivity =
        ((MainApplication)
                reactContext.getApplicationContext())
        .getMainActivity();
  }

  @ReactMethod
  public void doAlipay(String orderInfo) {
    new Alipay(getCurrentActivity(), orderInfo, new Alipay.AlipayResultCallBack() {
      @Override
      public void onSuccess() {
        ToastUtils.showShort("支付成功");
        WritableMap map = Arguments.createMap();
        map.putString("result", "成功");
        mMainActivity.sendEvent("AlipayResult", map);
      }

      @Override
      public void onDealing() {
        // An in-progress payment only shows a toast; no event is sent.
        ToastUtils.showShort("支付处理中...");
      }

      @Override
      public void onError(int error_code) {
        switch (error_code) {
          case Alipay.ERROR_RESULT:
            ToastUtils.showShort("支付失败:支付结果解析错误");
            break;
          case Alipay.ERROR_PAY:
            ToastUtils.showShort("支付错误:支付码支付失败");
            break;
          case Alipay.ERROR_NETWORK:
            ToastUtils.showShort("支付失败:网络连接错误");
            break;
          default:
            ToastUtils.showShort("支付错误");
            break;
        }
        // Every error code, known or not, ends in the same failure event after its own toast.
        WritableMap map = Arguments.createMap();
        map.putString("result", "失败");
        mMainActivity.sendEvent("AlipayResult", map);
      }

      @Override
      public void onCancel() {
        ToastUtils.showShort("支付取消");
        WritableMap map = Arguments.createMap();
        map.putString("result", "取消");
        mMainActivity.sendEvent("AlipayResult", map);
      }
    }).doPay();
  }

  @ReactMethod
  public void doWXpay(String orderInfo, String appid) {
    wxPayHandler(orderInfo, appid);
  }

  @ReactMethod
  public void doWXpayWithoutAppId(String orderInfo) {
    // Same flow as doWXpay, with the app ID taken from MainApplication.WX_APP_ID.
    wxPayHandler(orderInfo, MainApplication.WX_APP_ID);
  }

  private void wxPayHandler(String orderInfo, String appid) {
    // Initialises WXPay with the given app ID on every call, before getInstance is used for the
    // payment.
    WXPay.init(getCurrentActivity(), appid);
    WXPay.getInstance().doPay(orderInfo, new WXPay.WXPayResultCallBack() {
      @Override
      public void onSuccess() {
        ToastUtils.showShort("支付成功");
        WritableMap map = Arguments.createMap();
        map.putString("result", "成功");
        mMainActivity.sendEvent("WXpayResult", map);
      }

      @Override
      public void onError(int error_code) {
        // Errors show no toast here; NO_OR_LOW_WX gets its own not-installed result value, so the
        // receiver can tell it apart from a failed payment.
        if (error_code == WXPay.NO_OR_LOW_WX) {
          WritableMap map = Arguments.createMap();
          map.putString("result", "未安装");
          mMainActivity.sendEvent("WXpayResult", map);
        } else {
          WritableMap map = Arguments.createMap();
          map.putString("result", "失败");
          mMainActivity.sendEvent("WXpayResult", map);
        }
      }

      @Override
      public void onCancel() {
        ToastUtils.showShort("支付取消");
        WritableMap map = Arguments.createMap();
        map.putString("result", "取消");
        mMainActivity.sendEvent("WXpayResult", map);
      }
    });
  }

  @Override
  public String getName() {
    // The name JavaScript uses to reach these methods.
    return "PayModule";
  }
}
