// Stands in for WeChat OpenSDK's WXImageObject (WeChat sharing can't be had here): a shared image,
// compressed to JPEG when made (the caller may recycle the bitmap right after).
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            imageData = out.toByteArray();
        }
    }

    @Override
    public void serialize(Bundle b) {
        b.putByteArray("_wximageobject_imageData", imageData);
    }
}
