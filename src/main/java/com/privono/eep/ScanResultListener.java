/*
 * Forwards the outcome of one scanner session to the JavaScript side as a scanResult event whose
 * map holds a single result string. Only code 0 carries the scanned bytes. Timeout (-3), user exit
 * (-2001) and every other code show a toast and send an empty result, so listeners must treat an
 * empty string as "no scan".
 */
package com.privono.eep;

import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ums.upos.sdk.scanner.OnScanListener;

class ScanResultListener implements OnScanListener {
    /**
     * Owning module. Its mMainActivity is read at each callback to emit the event.
     */
    final UmsPayModule module;
    ScanResultListener(UmsPayModule module){
        this.module = module;
    }
    @Override
    public void onScanResult(int resultCode, byte[] bytes) {
        switch (resultCode) {
            case 0:
                // The bytes become a String in the platform default charset. Unlike the other
                // branches, no toast is shown.
                WritableMap resultParams = Arguments.createMap();
                // 扫码结果其中可能会包含有不可显示字符，接收处终端要注意处理
                // 获取到扫码结果内容，为字节数组，要注意不是所有的字节都是可以显示的字符

                resultParams.putString("result", new String(bytes));
                module.mMainActivity.sendEvent("scanResult", resultParams);
                break;
            case -3:
                // 扫码超时间
                ToastUtils.showShort("扫码超时");
                WritableMap timeoutParams = Arguments.createMap();
                timeoutParams.putString("result", "");
                module.mMainActivity.sendEvent("scanResult", timeoutParams);
                break;
            case -2001:
                // 退出扫码
                ToastUtils.showShort("退出扫码");
                WritableMap params = Arguments.createMap();
                params.putString("result", "");
                module.mMainActivity.sendEvent("scanResult", params);

                break;
            // Also reached with code -1 and null bytes from UmsPayModule.scan when device login
            // fails or is refused.
            default:
                // 其他错误
                ToastUtils.showShort("扫码错误");
                WritableMap errorParams = Arguments.createMap();
                errorParams.putString("result", "");
                module.mMainActivity.sendEvent("scanResult", errorParams);
                break;
        }
    }
}
