// Stands in for CJT2325 cameralibrary's JCameraView (a camera: a device that can't be had). The camera
// is a file the tester puts on the device's storage: a click on the view takes camera_frame.jpg as the
// photo, a long click records camera_video.mp4 (copied to the save folder); a missing file is a camera
// error. The left-hand "×" is the library's left button.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class JCameraView extends FrameLayout {
    public static final int MEDIA_QUALITY_HIGH = 20 * 100000;
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    private final ImageView preview;
    private final TextView tip;
    private int features = BUTTON_STATE_BOTH;
    private String saveVideoPath;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tip = new TextView(context);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        TextView left = new TextView(context);
        left.setText("×");
        left.setTextSize(32);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (features == BUTTON_STATE_ONLY_RECORDER) {
                    record();
                } else {
                    capture();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (features == BUTTON_STATE_ONLY_CAPTURE) {
                    capture();
                } else {
                    record();
                }
                return true;
            }
        });
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    public void setMediaQuality(int quality) {
    }

    public void setFeatures(int state) {
        features = state;
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        leftClickListener = listener;
    }

    /** Opens the camera: shows the frame file as the preview. */
    public void onResume() {
        preview.setImageBitmap(frame());
    }

    public void onPause() {
        preview.setImageBitmap(null);
    }

    private Bitmap frame() {
        File file = new File(Environment.getExternalStorageDirectory(), "camera_frame.jpg");
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    private void capture() {
        Bitmap bitmap = frame();
        if (bitmap == null) {
            error();
        } else if (jCameraListener != null) {
            jCameraListener.captureSuccess(bitmap);
        }
    }

    private void record() {
        File source = new File(Environment.getExternalStorageDirectory(), "camera_video.mp4");
        File dir = new File(saveVideoPath);
        File video = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
        dir.mkdirs();
        try {
            Files.copy(source.toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            error();
            return;
        }
        Bitmap firstFrame = null;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(video.getPath());
            firstFrame = retriever.getFrameAtTime();
        } catch (IOException | RuntimeException ignored) {
        }
        if (firstFrame == null) {
            // A video the platform can't read a frame from: the preview frame stands for it.
            firstFrame = frame();
        }
        if (firstFrame == null) {
            error();
        } else if (jCameraListener != null) {
            jCameraListener.recordSuccess(video.getPath(), firstFrame);
        }
    }

    private void error() {
        if (errorListener != null) {
            errorListener.onError();
        }
    }
}
