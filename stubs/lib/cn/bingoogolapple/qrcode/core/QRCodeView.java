// Stands in for BGAQRCode's QRCodeView (UI library, not served). The camera is a file the tester puts on
// the device's storage (camera_frame.jpg or .png): startCamera shows it, startSpotAndShowRect decodes it
// on a worker thread and reports to the delegate on the main thread; no file is a camera that cannot open.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

public abstract class QRCodeView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private Delegate delegate;
    private Bitmap frame;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Decodes the text of a code in the frame, or null. */
    protected abstract String processData(Bitmap frame);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        File dir = Environment.getExternalStorageDirectory();
        File file = new File(dir, "camera_frame.jpg");
        if (!file.isFile()) {
            file = new File(dir, "camera_frame.png");
        }
        frame = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        preview.setImageBitmap(frame);
        if (frame == null && delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    public void startSpotAndShowRect() {
        final Bitmap shot = frame;
        if (shot == null || spotting) {
            return;
        }
        spotting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = processData(shot);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (spotting) {
                            spotting = false;
                            if (delegate != null) {
                                delegate.onScanQRCodeSuccess(result);
                            }
                        }
                    }
                });
            }
        }, "QRCodeView-spot").start();
    }

    public void stopCamera() {
        spotting = false;
        frame = null;
        preview.setImageBitmap(null);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
