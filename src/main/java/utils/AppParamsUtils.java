/*
 * Keeps the app's printer settings (text, image, barcode and QR code data, plus the cut, paper
 * feed and font options) in the SharedPreferences file held by the base class, with one fixed key
 * per setting. Callers must run init on the single shared instance before storing anything. Until
 * then, writes are dropped and reads return the defaults written here.
 */
package utils;

public class AppParamsUtils extends SharePrefsUtil {
    private AppParamsUtils() {
        //禁止外部实例化
    }

    /**
     * Created lazily by getInstance and then reused, so an init done on it holds for every later
     * caller.
     */
    private static AppParamsUtils instance;

    public static AppParamsUtils getInstance() {
        if (null == instance) {
            instance = new AppParamsUtils();
        }
        return instance;
    }


    /**
     * 设置文字打印数据
     *
     * @param printTextValue
     */
    public void setPrintText(String printTextValue) {
        // Passing null stores an empty string, so getPrintText then returns "" rather than its
        // null default. Only a key that was never written, or was removed, reads as null.
        putValue("printText", printTextValue);
    }

    /**
     * 获取文字打印数据
     *
     * @return
     */
    public String getPrintText() {
        return getValue("printText", null);
    }

    /**
     * 设置图片打印数据
     *
     * @param printImgValue
     */
    public void setPrintImg(String printImgValue) {
        putValue("printImg", printImgValue);
    }

    /**
     * 获取图片打印数据
     *
     * @return
     */
    public String getPrintImg() {
        return getValue("printImg", null);
    }

    /**
     * 设置条码打印数据
     *
     * @param printBarcodeValue
     */
    public void setPrintBarcode(String printBarcodeValue) {
        putValue("printBarcode", printBarcodeValue);
    }

    /**
     * 获取条码打印数据
     *
     * @return
     */
    public String getPrintBarcode() {
        return getValue("printBarcode", null);
    }


    /**
     * 设置二维码打印数据
     *
     * @param printQrcodeValue
     */
    public void setPrintQrcode(String printQrcodeValue) {
        putValue("printQrcode", printQrcodeValue);
    }

    /**
     * 获取二维码打印数据
     *
     * @return
     */
    public String getPrintQrcode() {
        return getValue("printQrcode", null);
    }

    /**
     * 设置打印完自动切刀
     *
     * @param autoCutValue
     */
    public void setPrintAutoCut(boolean autoCutValue) {
        // The literal type picks the base-class overload: boolean here and in getPrintAutoCut.
        // Each key must keep one stored type, or reading it with another type fails.
        putValue("autoCut", autoCutValue);
    }

    /**
     * 获取打印完自动切刀
     *
     * @return
     */
    public boolean getPrintAutoCut() {
        // Reads as enabled until a value is stored.
        return getValue("autoCut", true);
    }

    /**
     * 设置打印完自动走纸的值
     *
     * @param lineCountValue
     */
    public void setPrintLine(int lineCountValue) {
        putValue("lineCount", lineCountValue);
    }

    /**
     * 获取打印完自动走纸的值
     *
     * @return
     */
    public int getPrintLine() {
        // Returns 0 when nothing is stored. The int literal selects the int overload, which
        // matches setPrintLine.
        return getValue("lineCount", 0);
    }

    /**
     * 设置打印字库
     *
     * @param printFontValue
     */
    public void setPrintFont(boolean printFontValue) {
        putValue("printFont", printFontValue);
    }

    /**
     * 获打印字库
     *
     * @return
     */
    public boolean getPrintFont() {
        return getValue("printFont", false);
    }
}
