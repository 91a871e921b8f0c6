// Stand-in for AndroidUtilCode's RomUtils (support-library era, not served): tells the vendor ROM from
// Build.MANUFACTURER / Build.BRAND.
package com.blankj.utilcode.util;

import android.os.Build;

public final class RomUtils {

    private RomUtils() {
    }

    public static boolean isHuawei() {
        return isRom("huawei");
    }

    public static boolean isXiaomi() {
        return isRom("xiaomi");
    }

    private static boolean isRom(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
