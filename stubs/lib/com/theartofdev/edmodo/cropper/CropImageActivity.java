// Stands in for Android-Image-Cropper 2.x's crop screen (UI library, not served): crops at once, with
// Bitmap operations, the centred largest rectangle of the asked aspect ratio, scales it to the asked
// size and hands back a cache file; a source it cannot read gives the error result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    /**
     * The result is set and the screen finishes inside onCreate, with no view shown, unlike the
     * library, whose screen waits for the user to move the crop window and confirm.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            Uri out = crop(source, in.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0),
                    in.getIntExtra(CropImage.EXTRA_WIDTH, 0), in.getIntExtra(CropImage.EXTRA_HEIGHT, 0),
                    CropImageView.RequestSizeOptions.valueOf(in.getStringExtra(CropImage.EXTRA_SIZE_OPTIONS)));
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(out, null)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                    new Intent().putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(null, e)));
        }
        finish();
    }

    private Uri crop(Uri source, int aspectX, int aspectY, int reqWidth, int reqHeight,
                     CropImageView.RequestSizeOptions options) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Failed to load image: " + source);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // The largest rectangle of the ratio that fits, centred.
            if ((long) w * aspectY > (long) h * aspectX) {
                w = Math.max(1, h * aspectX / aspectY);
            } else {
                h = Math.max(1, w * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, w, h);
        if (reqWidth > 0 && reqHeight > 0) {
            if (options == CropImageView.RequestSizeOptions.RESIZE_EXACT) {
                cropped = Bitmap.createScaledBitmap(cropped, reqWidth, reqHeight, true);
            } else if (options == CropImageView.RequestSizeOptions.RESIZE_INSIDE && (w > reqWidth || h > reqHeight)) {
                float scale = Math.min((float) reqWidth / w, (float) reqHeight / h);
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            }
        }
        File file = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }
}
