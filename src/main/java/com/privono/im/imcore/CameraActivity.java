/*
 * Hosts a JCameraView for taking a photo or recording a video, and returns the outcome to the
 * caller through setResult. The "featureType" extra picks capture only (1), record only (2) or
 * both (any other value). On success the library's listener saves a bitmap and reads its size by
 * decoding only its bounds. It packs a one-element JSON array into the "fileArray" extra under
 * CAMERA_PHOTO_RESULT_CODE or CAMERA_VIDEO_RESULT_CODE. A camera error returns 103, and the left
 * button just finishes. Lifecycle calls are forwarded to the view, and onStart hides the system
 * bars.
 */
package com.privono.im.imcore;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.FileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 照相 录视频
 */
public class CameraActivity extends AppCompatActivity {

    //requestCode
    private final int GET_PERMISSION_REQUEST = 100; //权限申请自定义码
    /**
     * Assigned in onCreate before onResume and onPause can run, both of which forward to it.
     */
    private JCameraView jCameraView;
    private boolean granted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0, which falls through to offering both photo and video.
        int featureType = getIntent().getIntExtra("featureType", 0);
        setContentView(R.layout.camera_video);
        jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        jCameraView.setTip("");

        jCameraView.setMediaQuality(JCameraView.MEDIA_QUALITY_HIGH);

        if (featureType == 1) {
            jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_CAPTURE);
        } else if (featureType == 2) {
            jCameraView.setFeatures(JCameraView.BUTTON_STATE_ONLY_RECORDER);
        } else {
            jCameraView.setFeatures(JCameraView.BUTTON_STATE_BOTH);
        }

        // Recorded videos go to a JCamera folder under external storage; saved photos and
        // thumbnails also use the "JCamera" name through FileUtil.saveBitmap.
        jCameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera");
        jCameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {

                //错误监听
                Log.i("CJT", "camera error");
                Intent intent = new Intent();
                // Result code 103 carries an empty intent, so the caller gets no file data.
                setResult(103, intent);
                finish();
            }

            @Override
            public void AudioPermissionError() {
            }
        });

        //JCameraView监听
        jCameraView.setJCameraLisenter(new JCameraListener() {

            @Override
            public void captureSuccess(Bitmap bitmap) {
                String photoPath = FileUtil.saveBitmap("JCamera", bitmap);
                Intent intent = new Intent();

                JSONArray newFiles = new JSONArray();
                JSONObject newFile = new JSONObject();
                try {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds the decode fills only outWidth and outHeight and
                    // allocates no pixels. For a 1080x1920 photo, width is 1080 and height is
                    // 1920.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(photoPath, options);
                    int picWidth = options.outWidth;
                    int picHeight = options.outHeight;

                    // If a put throws, newFiles stays empty and the result still goes out with
                    // "[]" in fileArray.
                    newFile.put("file", photoPath);
                    newFile.put("height", picHeight);
                    newFile.put("width", picWidth);
                    newFiles.put(newFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                intent.putExtra("fileArray", newFiles.toString());
                // selectedNum is always 1 here; type 1 marks a photo, while recordSuccess uses 2
                // for a video.
                intent.putExtra("selectedNum", 1);
                intent.putExtra("type", 1);

                CameraActivity.this.setResult(IMRequestCodes.CAMERA_PHOTO_RESULT_CODE, intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                // The first frame is saved as the thumbnail. Its path, not the video's, goes under
                // "file", and the video path goes under "cameraVideoUrl".
                String thumbUrl = FileUtil.saveBitmap("JCamera", firstFrame);
                Log.i("CJT", "url = " + url + ", Bitmap = " + thumbUrl);

                Intent intent = new Intent();

                JSONArray newFiles = new JSONArray();

                try {
                    JSONObject newFile = new JSONObject();

                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(thumbUrl, options);
                    int picWidth = options.outWidth;
                    int picHeight = options.outHeight;

                    newFile.put("file", thumbUrl);
                    newFile.put("cameraVideoUrl", url);
                    newFile.put("duration", getVideoDuring(url));
                    newFile.put("height", picHeight);
                    newFile.put("width", picWidth);

                    newFiles.put(newFile);

                    // These extras are set inside the try, so if building the object throws, the
                    // video result intent carries no fileArray at all, unlike captureSuccess.
                    intent.putExtra("fileArray", newFiles.toString());
                    intent.putExtra("selectedNum", 1);
                    intent.putExtra("type", 2);
                } catch(Exception e) {
                    e.printStackTrace();
                }

                CameraActivity.this.setResult(IMRequestCodes.CAMERA_VIDEO_RESULT_CODE, intent);
                CameraActivity.this.finish();
            }

        });

        //左边按钮点击事件
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                CameraActivity.this.finish();
            }
        });

    }


    //视频长度
    public static String getVideoDuring(String uri) {
        // Prepares a MediaPlayer on the file to read its length in milliseconds, then cuts it to
        // whole seconds by integer division and returns it as a string of at least "1". For
        // example, 2500 ms gives "2", and 400 ms gives 0, which becomes "1".
        File file=new File(uri);

        MediaPlayer mp =  new MediaPlayer();
        try {
            mp.setDataSource(file.getPath());
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        long duration = mp.getDuration() / 1000;
        // The player is released on every call before returning, so its native resources are not
        // kept.
        mp.release();
        return String.valueOf(duration <= 0 ? 1 : duration);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From KITKAT on, sticky immersive mode hides both bars, and a swipe shows them only
        // briefly. Older versions only hide the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the camera view follows the activity's resume and pause.
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }
}
