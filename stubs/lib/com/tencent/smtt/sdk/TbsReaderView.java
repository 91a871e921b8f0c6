// Stands in for Tencent TBS's TbsReaderView (the X5 document renderer can't be had here): shows the
// file of openFile's "filePath": text files in a scrolling TextView, images through BitmapFactory.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {
    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private static final List<String> IMAGES = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp");

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /**
     * Only txt and image extensions count as openable in this stub, and isDownload is ignored,
     * unlike TBS's reader, which also opens office and PDF documents.
     */
    public boolean preOpen(String ext, boolean isDownload) {
        String e = ext.toLowerCase(Locale.ROOT);
        return "txt".equals(e) || IMAGES.contains(e);
    }

    public void openFile(Bundle params) {
        removeAllViews();
        String path = params.getString("filePath");
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (IMAGES.contains(ext)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                ImageView image = new ImageView(getContext());
                image.setImageBitmap(bitmap);
                addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return;
            }
        }
        TextView text = new TextView(getContext());
        try {
            text.setText(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            text.setText("cannot open " + path + ": " + e.getMessage());
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(text);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onStop() {
        removeAllViews();
    }
}
