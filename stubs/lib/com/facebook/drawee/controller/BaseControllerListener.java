// Stand-in for Fresco's BaseControllerListener (Fresco's pipeline needs its native libimagepipeline.so,
// which can't run under Robolectric): a listener that ignores everything unless overridden.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public class BaseControllerListener<INFO> implements ControllerListener<INFO> {
    @Override
    public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }
}
