// Stand-in for Fresco's ImageInfo (Fresco's pipeline needs its native libimagepipeline.so, which can't
// run under Robolectric): the type of a listener's image info; the app reads none, so none is passed.
package com.facebook.imagepipeline.image;

public interface ImageInfo {
}
