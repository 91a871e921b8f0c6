/*
 * Builds an order receipt from the "orderInfo" JSON extra into one of two layouts, prints it and
 * closes. onCreate fills the header fields and adds one ProductPrintItemView row per productList
 * entry, each parsed by ProductItemDTO. After a 500 ms delay, saveBitmapByView draws the scroll
 * view into a PNG on external storage, and print sends that same file path to
 * AppHelper.callSyncPrint, so the write has to happen first. print then shows the result code as a
 * toast and finishes the activity.
 */
package com.privono.eep;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ums.AppHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends Activity {
    /**
     * Counts calls to print; on the second call a delayed task sets it back to 0.
     */
    int times = 0;
    LinearLayout linearLayout1 = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "2screen" selects the second-screen layout, and any other value or a missing extra
        // selects the PDA layout; both layouts must contain every view ID looked up below.
        if ("2screen".equals(getIntent().getStringExtra("type"))) {
            setContentView(R.layout.activity_2screen_tips);
        } else {
            setContentView(R.layout.activity_pda_tips);
        }

        final String billInfo = getIntent().getStringExtra("orderInfo");
        // These defaults mean that a missing key leaves its field blank, and a missing productList
        // adds no rows.
        JSONArray productList = new JSONArray();
        String amount = "";
        String amountReceived = "";
        String collectAccount = "";
        String createTime = "";
        String orderCodeReference = "";
        String customerName = "";
        String customerPhone = "";
        String discount = "";
        String storeName = "";
        String operatorName = "";
        String operatorCode = "";
        // Every key is optional; if parsing throws, the catch keeps whatever was read before the
        // failure and leaves the rest at their defaults.
        try {
            JSONObject jObject = new JSONObject(billInfo);
            if(jObject.has("orderNo")) {
                orderCodeReference = jObject.getString("orderNo");
            }
            if(jObject.has("market")) {
                storeName = jObject.getString("market");
            }
            if(jObject.has("cashierName")) {
                operatorName = jObject.getString("cashierName");
            }
            if(jObject.has("cashierNo")) {
                operatorCode = jObject.getString("cashierNo");
            }
            if(jObject.has("createTime")) {
                // orderCodeReference holds the order number; the QR payload and the order-number
                // view both use it.
                createTime = jObject.getString("createTime");
            }
            if(jObject.has("customName")) {
                customerName = jObject.getString("customName");
            }
            if(jObject.has("customPhone")) {
                customerPhone = jObject.getString("customPhone");
            }
            if(jObject.has("amount")) {
                amount = jObject.getString("amount");
            }
            if(jObject.has("realAmount")) {
                amountReceived = jObject.getString("realAmount");
            }
            if(jObject.has("productList")) {
                productList = jObject.getJSONArray("productList");
            }
            if(jObject.has("payType")) {
                collectAccount = jObject.getString("payType");
            }
            if(jObject.has("promotion")) {
                discount = jObject.getString("promotion");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((ImageView)findViewById(R.id.dsdsdsd)).setImageBitmap(createQRCodeImage("'{\"orderCode\":\"" + orderCodeReference + "\",\"sourceFrom\":\"tips\"}'", 150));
        ((ImageView)findViewById(R.id.dsdsdsdfdsadfsaf)).setImageResource(R.drawable.wxxg_mp);

        TextView textView = ((TextView) findViewById(R.id.textView61ee));
        textView.setText(storeName);

        textView = ((TextView) findViewById(R.id.texteeView61ee));
        textView.setText(createTime);

        textView = ((TextView) findViewById(R.id.texdfteeView61wee));
        textView.setText(orderCodeReference);

        // The operator code comes first, then the name.
        textView = ((TextView) findViewById(R.id.texdftsseeView61wee));
        // Reads "cashierNo-cashierName".
        textView.setText(operatorCode + "-" + operatorName);

        textView = ((TextView) findViewById(R.id.texdftsseeVidew61wee));
        textView.setText(customerName);

        textView = ((TextView) findViewById(R.id.texdftsseeVidefw61wee));
        textView.setText(customerPhone);

        textView = ((TextView) findViewById(R.id.fff));
        textView.setText("" + amount);

        textView = ((TextView) findViewById(R.id.fffd));
        textView.setText("" + discount);

        textView = ((TextView) findViewById(R.id.fdffd));
        textView.setText(amountReceived);

        // main body, product details
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.ddddxxxx);
        ProductPrintItemView itemView = null;
        ProductItemDTO prod = null;
        for (int i = 0; i < productList.length(); i++) {
            try {
                // A failing getJSONObject skips only that entry; ProductItemDTO catches its own
                // errors, so an entry with missing keys still gets a row.
                prod = new ProductItemDTO(productList.getJSONObject(i));
                itemView = new ProductPrintItemView(this);
                itemView.setData(prod);
                linearLayout1.addView(itemView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The delay gives the layout pass time to run, so the views have their measured sizes when
        // the scroll view is drawn into the bitmap.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ScrollView scrollView = (ScrollView) ResultActivity.this.findViewById(R.id.scrollViewwwwww);
                saveBitmapByView(scrollView);
                print();
            }
        }, 500);
    }

    /**
     * Encodes the string as a black square QR image of imageSize pixels, converts it to Base64
     * through Utils, and decodes that into a new bitmap. Any exception is logged and null is
     * returned.
     */
    public Bitmap createQRCodeImage(String string, int imageSize) {
        Bitmap b = null;
        try {
            int qrColor = Color.parseColor("#000000");
            Bitmap encodedQRCode = QRCodeEncoder.syncEncodeQRCode(string,  imageSize, qrColor);
            String imageDataBytes = Utils.bitmapToBase64String(encodedQRCode);
            byte[] decodeBytes = Base64.decode(imageDataBytes, Base64.DEFAULT);

            b = BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.length);
            // The encoder's bitmap is recycled only after decoding, because the returned bitmap is
            // the decoded copy.
            encodedQRCode.recycle();

        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        return b;
    }

    private void saveBitmapByView(ScrollView pView) {
        FileOutputStream fos = null;
        Bitmap bt = null;
        //将要保存图片的路径
        final String dirPath = android.os.Environment.getExternalStorageDirectory() + "/";
        final String appendName = "cpos_print.png";
        try {
            int height = 0;
            // The height is the sum of the children's heights rather than the scroll view's
            // visible height, so content scrolled out of view is captured too; for example, a 2400
            // px child inside an 800 px viewport gives a 2400 px tall bitmap.
            for (int i = 0; i < pView.getChildCount(); i++) {
                View baseView = pView.getChildAt(i);
                height += baseView.getHeight();
                // A white background on each child keeps the printed image from picking up other
                // backgrounds.
                baseView.setBackgroundResource(R.color.colorWhite);
            }
            bt = Bitmap.createBitmap(pView.getWidth(), height, Bitmap.Config.ARGB_8888);//创建位图

            Canvas canvas = new Canvas(bt);
            pView.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Uses the same fixed path that print() reads; each receipt overwrites the previous
            // file.
            fos = new FileOutputStream( dirPath +  appendName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fos != null) {
            // The quality argument of 100 has no effect for PNG, which is lossless.
            bt.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();

                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void print() {
        String printResult_ = "";
        final String dirPath = android.os.Environment.getExternalStorageDirectory() + "/";
        final String appendName = "cpos_print.png";
        // callSyncPrint returns a JSON string whose "resultCode" is "0" on success.
        printResult_ = AppHelper.callSyncPrint(this, dirPath + appendName);
        times++;
        // Only the second call schedules the 3000 ms reset of the counter.
        if (times == 2) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    times = 0;
                    linearLayout1.setEnabled(true);

                }
            }, 3000);
        }
        // A null result and an unparsable one both end in the same generic printer-error toast.
        if (null != printResult_) {
            try {
                JSONObject result_json_p = new JSONObject(printResult_);
                String resultCode = result_json_p.getString("resultCode");
                if (resultCode.equals("0")) {
                    ToastUtils.showShort("打印成功");
                } else {
                    ToastUtils.showShort(getPrinterErrorMsg(resultCode));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtils.showShort("打印机未知异常");
            }
        } else {
            ToastUtils.showShort("打印机未知异常");
        }
        // Runs on every path, so the activity closes whether or not printing succeeded.
        ActivityUtils.finishActivity(this);
    }

    /**
     * 根据打印错误码返回打印错误信息
     */
    private String getPrinterErrorMsg(String code) {
        // Codes from -1001 to -1013 and -1999 each map to their own message; any other code, null
        // included, falls through to the generic message.
        String errorMsg = "";
        if ("-1001".equals(code)) {
            errorMsg = "打印失败";
        } else if ("-1002".equals(code)) {
            errorMsg = "设置字符串缓冲失败";
        } else if ("-1003".equals(code)) {
            errorMsg = "设置图片缓冲失败";
        } else if ("-1004".equals(code)) {
            errorMsg = "打印机忙";
        } else if ("-1005".equals(code)) {
            errorMsg = "打印机缺纸";
        } else if ("-1006".equals(code)) {
            errorMsg = "打印数据包格式错";
        } else if ("-1007".equals(code)) {
            errorMsg = "打印机故障";
        } else if ("-1008".equals(code)) {
            errorMsg = "打印机过热";
        } else if ("-1009".equals(code)) {
            errorMsg = "打印未完成";
        } else if ("-1010".equals(code)) {
            errorMsg = "打印机未装字库";
        } else if ("-1011".equals(code)) {
            errorMsg = "数据包过长";
        } else if ("-1012".equals(code)) {
            errorMsg = "无打印机";
        } else if ("-1013".equals(code)) {
            errorMsg = "打印机电量低";
        } else if ("-1999".equals(code)) {
            errorMsg = "其他异常错误";
        } else {
            errorMsg = "打印机未知异常";
        }
        return errorMsg;
    }

    /**
     * Each field keeps its default once a getString or getInt throws, so a product missing
     * "quantity" also keeps "0" for salesPrice and amount, even if those keys are present.
     */
    public class ProductItemDTO {
        public String productName = null;			//商品名称
        public int quantity = 0;								//商品数量
        public String salesPrice = "0";			//商品销售价
        public String amount = "0";				//商品总价

        public ProductItemDTO(JSONObject jobject) {
            try {
                productName = jobject.getString("productName");
                quantity = jobject.getInt("quantity");
                salesPrice = jobject.getString("salesPrice");
                amount = jobject.getString("amount");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class ProductPrintItemView extends LinearLayout {

        public ProductPrintItemView(Context context) {
            this(context, null);
        }

        public ProductPrintItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Inflates the product_print_item layout into this LinearLayout, so setData finds the
            // row's views with its own findViewById.
            LayoutInflater.from(context).inflate(R.layout.product_print_item, this);
        }

        public void setData(ProductItemDTO data) {
            TextView textView = (TextView) findViewById(R.id.texdftsseeViwdefw61wee);
            textView.setText(data.productName);

            textView = (TextView) findViewById(R.id.texdftsseerViwdeffw61wee);
            // The int quantity is turned into text by concatenating it with an empty string.
            textView.setText(data.quantity + "");

            textView = (TextView) findViewById(R.id.price_number);
            textView.setText(data.salesPrice + "");

            textView = (TextView) findViewById(R.id.amount_number);
            textView.setText(data.amount + "");
        }
    }
}
