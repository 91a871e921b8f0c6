package com.privono.eep;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Customer-facing second screen: one full-screen image, loaded from a URL (setContent) or given
 * as a Bitmap, for example a payment QR code (setContentView).
 */
public class DifferentDisplay extends Presentation {

    private final IntentImageView imageView;

    public DifferentDisplay(Context outerContext, Display display) {
        // The window context is made for the overlay type SecondScreenModule sets before show().
        super(outerContext, display, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        imageView = new IntentImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.WHITE);
        setContentView(imageView);
    }

    public void setContent(String url) {
        imageView.setImageURL(url);
    }

    public void setContentView(final Bitmap bitmap) {
        // Drops any URL still loading, so it cannot replace this bitmap.
        imageView.setImageURL(null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
