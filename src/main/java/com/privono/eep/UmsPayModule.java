/*
 * Exposes payment, receipt printing and barcode scanning to React Native under the name
 * UmsPayModule. Each payment call is passed to a new UMSPayMethod, which reports back through
 * events on MainActivity. The three print entry points first check storage permission. When it is
 * missing, they register a callback on MainActivity holding the same work and request
 * WRITE_EXTERNAL_STORAGE; otherwise they act at once. Receipts open in ResultActivity, or, for a
 * base64 image, are written to print.png on external storage and sent to the printer, with the
 * outcome shown as a toast. scan logs in to the device service before starting the scanner, whose
 * results go out through ScanResultListener.
 */
package com.privono.eep;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ums.AppHelper;
import com.ums.upos.sdk.exception.CallServiceException;
import com.ums.upos.sdk.exception.SdkException;
import com.ums.upos.sdk.scanner.ScannerManager;
import com.ums.upos.sdk.system.BaseSystemManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UmsPayModule extends ReactContextBaseJavaModule{
    /**
     * Looked up in the constructor from MainApplication and used by every method here and by
     * ScanResultListener.
     */
    MainActivity mMainActivity = null;
    private ReactApplicationContext reactApplicationContext = null;

    public UmsPayModule(ReactApplicationContext reactContext) {
        super(reactContext);

        reactApplicationContext = reactContext;
        // The cast requires the application context to be a MainApplication; any other type throws
        // ClassCastException.
        mMainActivity = ((MainApplication)reactContext.getApplicationContext()).getMainActivity();
    }

    @Override
    public String getName() {
        return "UmsPayModule";
    }//这里取的名字就是，在RN里面的调用名字

    /**********************
     *
     * 银 行 卡 支 付 ------------- 对 外 接 口 方 法
     *
     **********************/

    /**
     * 银行卡支付
     */
    @ReactMethod
    public void bankCardPay(final Double amount){
        // A fresh UMSPayMethod per call, so the app id and key meta-data are read again each time.
        UMSPayMethod umsPayMethod = new UMSPayMethod(this.mMainActivity);
        umsPayMethod.bankCardPay(amount);
    }


    /**********************
     *
     * 银 行 卡 支 付 ------------- 对 外 接 口 方 法
     *
     **********************/

    /**
     * 银行卡分期支付
     */
    @ReactMethod
    public void bankCardPayByStages(final Double amount){
        UMSPayMethod umsPayMethod = new UMSPayMethod(this.mMainActivity);
        umsPayMethod.bankCardPayByStages(amount);
    }



    /**********************
     *
     * 扫 码 枪 支 付 ------------- 对 外 接 口 方 法
     *
     **********************/

    /**
     * 扫码枪扫码支付
     */
    @ReactMethod
    public void scanQrcode(final Double amount){
        UMSPayMethod umsPayMethod = new UMSPayMethod(this.mMainActivity);
        umsPayMethod.scanQrcode(amount);
    }


    /**
     * 打印小票界面
     * @param jsonStr
     */
    @ReactMethod
    public void printTips(final String jsonStr){
        if(!mMainActivity.storagePermission()){//如果没有授权access_file_storage权限，就不能打印
            // Without permission, the launch is stored as a callback on MainActivity and the
            // permission request follows; nothing opens at this point.
            mMainActivity.setFilePermissionCallback(new MainActivity.FilePermissionCallback()
            {
                @Override
                public void run() {
                Intent intent = new Intent(UmsPayModule.this.mMainActivity, ResultActivity.class);

                intent.putExtra("orderInfo", jsonStr);
                // An empty type distinguishes this screen from printTips2screen, which passes
                // "2screen".
                intent.putExtra("type", "");
                UmsPayModule.this.mMainActivity.startActivity(intent);
                }
                });

            // All three print methods request the permission with the same request code.
            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.UMS_PRINT_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }else {
            // Permission is already granted, so ResultActivity opens directly with the order JSON.
            Intent intent = new Intent(mMainActivity, ResultActivity.class);

            intent.putExtra("orderInfo", jsonStr);
            intent.putExtra("type", "");
            mMainActivity.startActivity(intent);
        }
    }


    /**
     * 打印小票到副屏
     * @param jsonStr
     */
    @ReactMethod
    public void printTips2screen(final String jsonStr){

        if(!mMainActivity.storagePermission()){//如果没有授权access_file_storage权限，就不能打印
            // Same permission flow as printTips; only the type extra differs.
            mMainActivity.setFilePermissionCallback(new MainActivity.FilePermissionCallback()
            {
                @Override
                public void run() {
                    Intent intent = new Intent(UmsPayModule.this.mMainActivity, ResultActivity.class);

                    intent.putExtra("orderInfo", jsonStr);
                    intent.putExtra("type", "2screen");
                    UmsPayModule.this.mMainActivity.startActivity(intent);
                }
            });

            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.UMS_PRINT_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }else {
            Intent intent = new Intent(mMainActivity, ResultActivity.class);

            intent.putExtra("orderInfo", jsonStr);
            intent.putExtra("type", "2screen");
            mMainActivity.startActivity(intent);
        }
    }


    /**
     * Decodes the base64 image and prints it once storage permission is available, using the same
     * callback mechanism as the receipt screens.
     */
    @ReactMethod
    private void printBase64Image(final String jsonStr){
        if(!mMainActivity.storagePermission()){//如果没有授权access_file_storage权限，就不能打印
            mMainActivity.setFilePermissionCallback(new MainActivity.FilePermissionCallback()
            {
                @Override
                public void run() {
                    generateBase64Image(jsonStr);
                }
            });

            ActivityCompat.requestPermissions(mMainActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.UMS_PRINT_WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }else {
            generateBase64Image(jsonStr);
        }
    }

    /**
     * 扫码枪扫码
     */
    @ReactMethod
    private void scan(){
        try {
            // Scanning starts only when login returns 0 or 2. Any other code, or a failed login,
            // sends an empty scanResult as a scan error does.
            BaseSystemManager.getInstance().deviceServiceLogin(reactApplicationContext, null, "12345678", resultCode -> {
                if (resultCode == 0 || resultCode == 2) {
                    // A new ScannerManager for each scan, bound to the React application context.
                    final ScannerManager scannerManager = new ScannerManager();
                    scannerManager.initContext(reactApplicationContext); // 扫码设备初始化
                    Bundle bundle = new Bundle();
                    try {
                        // A failure in initScanner is only logged; startScan is still attempted
                        // afterwards.
                        scannerManager.initScanner(bundle); // 初始化扫码参数
                    } catch (SdkException e) {
                        e.printStackTrace();
                    } catch (CallServiceException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Results arrive in ScanResultListener, which emits scanResult for
                        // success, timeout, exit and error alike.
                        scannerManager.startScan(30, new ScanResultListener(UmsPayModule.this));
                    } catch (SdkException e) {
                       e.printStackTrace();
                    } catch (CallServiceException e) {
                       e.printStackTrace();
                    }
                } else {
                    // Code -1 falls into the listener's default branch, giving an error toast and
                    // an empty result.
                    new ScanResultListener(UmsPayModule.this).onScanResult(-1, null);
                }
            });
        } catch (SdkException e) {
            e.printStackTrace();
            new ScanResultListener(this).onScanResult(-1, null);
        }

    }

    /**
     * 将base64图片保存为文件并打印
     * @param base64
     */
    private void generateBase64Image(String base64){
        // The bitmap is written as a PNG file because the printer call below takes a file path
        // rather than image data.
        Bitmap bitmap = Utils.base64ToBitmap(base64);

        FileOutputStream fout = null;
        try {
            // Fixed path, overwritten by every print. If it cannot be opened or written, nothing is
            // printed, so an earlier receipt at that path is not printed again.
            fout = new FileOutputStream(android.os.Environment.getExternalStorageDirectory() + "/print.png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.showShort("打印失败");
            return;
        }
        if(fout != null){
            try {
                // PNG is lossless, so the quality value 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                fout.flush();
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showShort("打印失败");
                return;
            }
        }
        // The print result comes back directly as a JSON string. A null answer or unparseable JSON
        // shows the generic unknown-error toast.
        String result = AppHelper.callSyncPrint(reactApplicationContext, android.os.Environment.getExternalStorageDirectory() + "/print.png");
        if(result != null){
            try {
                JSONObject object = new JSONObject(result);
                String resultCode = object.getString("resultCode");
                // Code "0" is success. Any other code is turned into a message by
                // getPrinterErrorMsg.
                if(resultCode.equals("0")) {
                    ToastUtils.showShort("打印成功");

                }else {
                    ToastUtils.showShort(getPrinterErrorMsg(resultCode));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showShort("打印机未知异常");
            }
        }else{
            ToastUtils.showShort("打印机未知异常");
        }

    }

    // 获取打印结果错误码对应的错误信息
    private String getPrinterErrorMsg(String code){

        // Maps the printer result codes -1001 to -1013 and -1999 to user messages; for example,
        // "-1005" gives 打印机缺纸. Any other code, including null, gives 打印机未知异常.
        if("-1001".equals(code)){
            return "打印失败";
        }else if("-1002".equals(code)){
            return "设置字符串缓冲失败";
        }else if("-1003".equals(code)){
            return "设置图片缓冲失败";
        }else if("-1004".equals(code)){
            return "打印机忙";
        }else if("-1005".equals(code)){
            return "打印机缺纸";
        }else if("-1006".equals(code)){
            return "打印数据包格式错";
        }else if("-1007".equals(code)){
            return "打印机故障";
        }else if("-1008".equals(code)){
            return "打印机过热";
        }else if("-1009".equals(code)){
            return "打印未完成";
        }else if("-1010".equals(code)){
            return "打印机未装字库";
        }else if("-1011".equals(code)){
            return "数据包过长";
        }else if("-1012".equals(code)){
            return "无打印机";
        }else if("-1013".equals(code)){
            return "打印机电量低";
        }else if("-1999".equals(code)){
            return "其他异常错误";
        }else{
            return "打印机未知异常";
        }

    }
}
