/*
 * Opens an image-only gallery picker as soon as the activity is created. When the picker returns,
 * it reports each chosen image's path and pixel size to the caller as a JSON string, then
 * finishes. The caller sets the static PhotoNumLimit before starting the activity, because
 * onCreate reads it to cap the selection. A cancelled picker gives RESULT_CANCELED with an empty
 * intent.
 */
package com.privono.im.imcore;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMTakePhotoActivity extends AppCompatActivity {

    /**
     * Read in onCreate as the largest number of images the picker allows; being static, a value
     * set for one launch stays in place for later launches.
     */
    public static int PhotoNumLimit = 1;
    public static Boolean IsCameraMode = false;
    private static String LogTag = "FS=====IMTakePhotoActivity=====";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getIntent();

        Log.d(LogTag,"PhotoNumLimit" + IMTakePhotoActivity.PhotoNumLimit);
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isCamera(false)// 是否显示拍照按钮 ture or false
                .maxSelectNum(IMTakePhotoActivity.PhotoNumLimit)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .compress(false)// 是否压缩 true or false
                .previewImage(false)// 是否可预览图片
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

    }

    /**
     * Runs once, when the picker started in onCreate hands back its result; the activity finishes
     * on both branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Intent intent = new Intent();

        Log.d(LogTag,"resultCode" + resultCode);

        if (resultCode == RESULT_OK) {
            Log.d(LogTag,"测试用1");
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            JSONArray json = new JSONArray();
            try {
                for(int a=0;a<selectList.size();a++) {
                    JSONObject fileJson = new JSONObject();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds only the image header is read: outWidth and
                    // outHeight are filled in without allocating pixels, and both stay -1 if the
                    // file can't be decoded.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(selectList.get(a).getPath(), options);
                    int width = options.outWidth;
                    int height = options.outHeight;

                    // Each entry looks like {"file": path, "height": h, "width": w}; selectedNum
                    // repeats the array length and type is always 1.
                    fileJson.put("file", selectList.get(a).getPath());
                    fileJson.put("height", height);
                    fileJson.put("width", width);
                    json.put(fileJson);
                }

                intent.putExtra("fileArray",json.toString());
                intent.putExtra("selectedNum",selectList.size());
                intent.putExtra("type", 1);
            } catch (Exception e) {
                // If building the JSON throws, the extras are left off but the code below still
                // returns RESULT_OK, so a caller can get RESULT_OK without fileArray.
                e.printStackTrace();
                Log.d(LogTag,"resultCode1" + e.toString());
            }
            setResult(RESULT_OK, intent);
            this.finish();
        } else {
            // Any result other than RESULT_OK, such as backing out of the picker, ends here.
            setResult(RESULT_CANCELED, intent);
            this.finish();
        }
    }
}
