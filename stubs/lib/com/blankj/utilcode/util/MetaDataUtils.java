// Stand-in for AndroidUtilCode's MetaDataUtils (support-library era, not served): reads <application>
// meta-data through PackageManager; the value as String.valueOf, so an absent key gives "null".
package com.blankj.utilcode.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class MetaDataUtils {

    private MetaDataUtils() {
    }

    public static String getMetaDataInApp(String key) {
        try {
            ApplicationInfo info = Utils.getApp().getPackageManager()
                    .getApplicationInfo(Utils.getApp().getPackageName(), PackageManager.GET_META_DATA);
            return String.valueOf(info.metaData == null ? null : info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
