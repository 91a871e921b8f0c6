// Stands in for wangnan GestureLockView's thumbnail view (UI library, not served): the app only
// declares a field of this type, so it is an empty view.
package com.wangnan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GestureLockThumbnailView extends View {
    public GestureLockThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
