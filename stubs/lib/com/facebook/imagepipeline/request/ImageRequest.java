// Stand-in for Fresco's ImageRequest (Fresco's pipeline needs its native libimagepipeline.so, which
// can't run under Robolectric): a request for the image at a URI.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
    private final Uri sourceUri;

    private ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public static ImageRequest fromUri(String uri) {
        return uri == null || uri.isEmpty() ? null : new ImageRequest(Uri.parse(uri));
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}
