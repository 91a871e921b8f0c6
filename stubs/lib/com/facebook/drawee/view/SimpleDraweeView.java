// Stand-in for Fresco's SimpleDraweeView (Fresco's pipeline needs its native libimagepipeline.so, which
// can't run under Robolectric): an ImageView showing a resource, or what its controller loads.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(DraweeController controller) {
        controller.loadInto(this);
    }

    public void setActualImageResource(int resourceId) {
        setImageResource(resourceId);
    }
}
