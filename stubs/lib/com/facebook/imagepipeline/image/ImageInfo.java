// Stand-in for Fresco's ImageInfo (Fresco's pipeline needs its native libimagepipeline.so, which can't
// run under Robolectric): the size of a loaded image.
package com.facebook.imagepipeline.image;

public interface ImageInfo {
    int getWidth();

    int getHeight();
}
