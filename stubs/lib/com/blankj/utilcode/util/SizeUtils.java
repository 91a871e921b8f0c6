// Stand-in for AndroidUtilCode's SizeUtils (support-library era, not served): pixels to dp with the
// display density.
package com.blankj.utilcode.util;

public final class SizeUtils {

    private SizeUtils() {
    }

    public static int px2dp(float pxValue) {
        float scale = Utils.getApp().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
