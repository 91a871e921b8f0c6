/*
 * Detects which of three map apps are installed and launches driving-route navigation in one of
 * them through its URI scheme. A helper converts Gaode coordinates to Baidu coordinates. Detection
 * and launching are independent: each open method builds its own intent from the coordinates and
 * name passed in.
 */
package com.privono.eep;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;

public class MapUtils {
    private static final String BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String GAODE_MAP = "com.autonavi.minimap";
    private static final String TENCENT_MAP = "com.tencent.map";

    /**
     * Probes each package separately, so a missing app, which makes getPackageInfo throw, does not
     * stop the other checks. The array lists the apps found in the order Tencent, Baidu, Gaode,
     * and is empty when none is installed.
     */
    public static JSONArray checkMapAppsIsExist(Context context) {
        JSONArray mapArr = new JSONArray();
        try {
            if (context.getPackageManager().getPackageInfo(TENCENT_MAP, 0) != null) {
                mapArr.put("TencentMap");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (context.getPackageManager().getPackageInfo(BAIDU_MAP, 0) != null) {
                mapArr.put("BaiduMap");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (context.getPackageManager().getPackageInfo(GAODE_MAP, 0) != null) {
                mapArr.put("GaodeMap");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapArr;
    }

    /**
     * The coordinates and sname are used as the route destination, with a fixed origin label.
     * setPackage limits the intent to the Gaode app, so startActivity throws
     * ActivityNotFoundException when that app is absent.
     */
    public static void openGaoDeMap(Context context, double slat, double slng, String sname) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(GAODE_MAP);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("androidamap://route?sourceApplication=2131558458&sname=我的位置&dlat=" + slat + "&dlon=" + slng + "&dname=" + Uri.encode(sname) + "&dev=0&m=0&t=0"));
        context.startActivity(intent);
    }

    /**
     * Unlike the Gaode intent, no package is set, so any app that handles the baidumap scheme may
     * receive it. The name is URI-encoded, but the coordinates are appended unencoded.
     */
    public static void openBaiduMap(Context context, double slat, double slng, String sname) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:" + Uri.encode(sname) + "|latlng:" + slat + "," + slng + "&mode=driving&sy=3&index=0&target=1"));
        context.startActivity(intent);
    }

    public static void openTencent(Context context, double slat, double slng, String sname) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=0,0&to=" + Uri.encode(sname) + "&tocoord=" + slat + "," + slng + "&policy=1&referer=myapp"));
        context.startActivity(intent);
    }

    // Converts GCJ-02 (Gaode) coordinates to BD-09 (Baidu); returns {lat, lon}
    public static double[] gaoDeToBaidu(double gg_lat, double gg_lon) {
        double x = gg_lon;
        double y = gg_lat;
        double x_pi = 52.35987755982988d;
        // y carries the latitude and x the longitude. Index 0 of the result is the sine term plus
        // 0.006 and index 1 is the cosine term plus 0.0065, which gives the {lat, lon} order.
        double z = Math.sqrt((x * x) + (y * y)) + (Math.sin(y * x_pi) * 2.0E-5d);
        double theta = Math.atan2(y, x) + (Math.cos(x * x_pi) * 3.0E-6d);
        return new double[]{(z * Math.sin(theta)) + 0.006d, (z * Math.cos(theta)) + 0.0065d};
    }
}
