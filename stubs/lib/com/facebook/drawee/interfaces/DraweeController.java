// Stand-in for Fresco's DraweeController (Fresco's pipeline needs its native libimagepipeline.so, which
// can't run under Robolectric): what loads an image into a drawee view.
package com.facebook.drawee.interfaces;

import android.widget.ImageView;

public interface DraweeController {
    /** Starts loading the image into view. */
    void loadInto(ImageView view);
}
