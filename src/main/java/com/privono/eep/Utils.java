/*
 * Static helpers for image and file handling: decoding and compressing bitmaps, and converting
 * between bitmaps, Base64 and byte arrays. They also fetch a bitmap over HTTP, take a frame from a
 * video, and write images to external storage or the gallery. Device checks built on the utility
 * library's ROM detection and a byte-size formatter sit alongside. The methods keep no shared
 * state. Most report failure by printing the stack trace and returning null or false rather than
 * throwing.
 */
package com.privono.eep;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.RomUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Utils {
    /**
     * Decodes with downsampling toward a 1000 by 1000 limit. The upload path uses it to bound
     * memory and payload size.
     */
    public static Bitmap getimage(String processedImagePath){
        return ImageUtils.getBitmap(processedImagePath, 1000, 1000);
    }

    public static byte[] getBitmapByte(Bitmap bm) {
        // The returned bytes are JPEG encoded at quality 50.
        return ImageUtils.compressByQuality(bm, 50);
    }

    public static byte[] getPngBitmapByte(Bitmap bitmap,boolean recycle) {
        // PNG is lossless, so the quality value has no effect on the PNG bytes. The recycle flag
        // is passed through to the library once the bytes are taken.
        byte[] bytes = ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG);
        ImageUtils.compressByQuality(bitmap, 100, recycle );
        return bytes;
    }

    /**
     * Input that is not valid Base64 throws IllegalArgumentException. Valid Base64 that is not an
     * image makes decodeByteArray return null.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap getRemoteBitmap(String url){
        URL netUrl = null;
        Bitmap bitmap = null;
        try {
            netUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A malformed URL is logged and yields null before any connection is opened.
        if (netUrl == null) {
            return null;
        }
        try {
            // Any connect or read failure returns null, and a reply that is not an image also
            // decodes to null. This performs network I/O on the calling thread, so it cannot be
            // called from the main thread.
            HttpURLConnection connect = (HttpURLConnection)netUrl.openConnection();  //使用http协议连接对象
            connect.setDoInput(true);
            connect.connect();
            InputStream input = connect.getInputStream();
            //将内容 解码
            bitmap =  BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * NO_WRAP gives a single line with no newline characters. A null bitmap throws
     * NullPointerException.
     */
    public static String bitmapToBase64String(Bitmap bitmap){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();//初始化一个流对象
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);//把bitmap按50%质量压缩到bos里
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Reads in 1 KB chunks into memory, so the whole file ends up held as a byte array. A missing
     * or unreadable file returns null.
     */
    public static byte[] fileToByteArray(String fileUrl){
        try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileUrl))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bs = new byte[1024];
            int len = -1;
            while((len = in.read(bs)) != -1){
                out.write(bs, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getFrameAtTime with no argument returns a frame chosen by the platform, or null if none can
     * be extracted. The catch is needed because release declares IOException.
     */
    public static Bitmap getVideoThumb(String fileUrl){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        //视频文件的本地地址
        media.setDataSource(fileUrl);
        //获得视频中一帧的Bitmap对象
        Bitmap bitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String saveBitmapToFile(Bitmap bitmap, String imageName){
        // Writes name.jpg at the root of external storage. An existing file with that name is
        // deleted first, and failure to create the file returns null.
        String filePath = PathUtils.getExternalStoragePath() + "/" + imageName + ".jpg";
        if(!FileUtils.createFileByDeleteOldFile(filePath)) return null;
        File file = FileUtils.getFileByPath(filePath);

        if(ImageUtils.save(bitmap, file, Bitmap.CompressFormat.JPEG)){
            return file.getAbsolutePath();
        }else{
            return null;
        }
    }


    /**
     * 保存图片到系统相册
     */
    public static boolean saveBmp2Gallery(Context context, Bitmap image, String imageName)
    {

        // Writes name.jpg at JPEG quality 90 under DCIM/eepImage. It then also inserts the bitmap
        // into MediaStore and asks the media scanner to index the written file.
        String fileName = null;
        //系统相册目录
        String imangePaths = Environment.getExternalStorageDirectory()+ File.separator+Environment.DIRECTORY_DCIM+File.separator+"eepImage"+File.separator;;

        // 声明文件对象
        File file = null;
        // 声明输出流
        FileOutputStream outStream = null;

        File path = new File(imangePaths);
        //查看文件路径是否存在，不存在创建文件路径
        if (!path.exists())
        {
            // mkdir creates only the last folder, so DCIM must already exist. If the folder cannot
            // be made, opening the stream below throws and the method returns false.
            path.mkdir();
        }

        try
        {
            file = new File(imangePaths, imageName + ".jpg");
            fileName = file.toString();
            // 创建文件输出流
            outStream = new FileOutputStream(fileName);
            // A failed encode returns false, with the stream still closed by finally. The gallery
            // steps below run only after a complete write.
            if (!image.compress(Bitmap.CompressFormat.JPEG, 90, outStream)) return false;
            outStream.flush();
            outStream.close();

        }
        catch (Exception e)
        {
            return false;
        }
        finally {
            //判断输出流是否为空，不为空关闭输出流
            if (outStream != null){
                try {
                    outStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        //插入图库
        MediaStore.Images.Media.insertImage(context.getContentResolver(), image, fileName, null);
        // 通知图库更新
        Uri uri = Uri.fromFile(file);
        // The scan broadcast indexes the written file itself, separately from the MediaStore copy
        // inserted just above.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        return true;
    }

    private static int huaweiEmui4dot1 = 10;

    /**
     * Reads the hw_emui_api_level system property through reflection, because SystemProperties is
     * not part of the public SDK. Any failure, including a missing or non-numeric property, yields
     * 0.
     */
    private static int huaweiEmuiVersion() {
        int huaweiEmuiVersion = 0;
        try {
            Class<?> systemPropertiesCls = Class.forName("android.os.SystemProperties");
            String cls_getPro = "get";
            Method systemPropertiesMethod = systemPropertiesCls.getDeclaredMethod(cls_getPro, String.class);
            String huaweiEmuiProp = "ro.build.hw_emui_api_level";
            huaweiEmuiVersion = Integer.parseInt((String) systemPropertiesMethod.invoke(systemPropertiesCls, huaweiEmuiProp));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return huaweiEmuiVersion;
    }

    public static Boolean isHuaweiDevice () {
        Boolean flag = false;

        // Requires both a Huawei ROM and an SDK level above 22, so Huawei devices on API 22 or
        // lower report false.
        if (RomUtils.isHuawei() && DeviceUtils.getSDKVersionCode() > 22) {
            flag = true;
        }
        return flag;
    }

    public static Boolean isXiaomiDevice () {
        Boolean flag = false;
        if (RomUtils.isXiaomi()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Divides by 1024 at each step and uses the first unit whose value is below 1024, rounded half
     * up to two places. For example, 1536 bytes gives kiloByte 1.5, printed as "1.50K", and
     * anything under 1024 bytes prints "0K".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";

        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building from Double.toString rounds the printed decimal, so 1.005 rounds from
            // exactly 1.005 rather than from its binary approximation.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP) .toPlainString() + "K";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
