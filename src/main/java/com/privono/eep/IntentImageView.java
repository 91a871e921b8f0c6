package com.privono.eep;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that loads its picture from an http(s) URL (Utils.getRemoteBitmap), a file:// URL or a
 * plain file path on a worker thread and shows it on the main thread.
 */
public class IntentImageView extends ImageView {

    private String imageUrl;

    public IntentImageView(Context context) {
        super(context);
    }

    public IntentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(final String url) {
        imageUrl = url;
        if (url == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A later call wins over a slower earlier download.
                        if (bitmap != null && url.equals(imageUrl)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String url) {
        if (url.startsWith("http")) {
            return Utils.getRemoteBitmap(url);
        }
        return BitmapFactory.decodeFile(url.replaceFirst("^file://", ""));
    }
}
