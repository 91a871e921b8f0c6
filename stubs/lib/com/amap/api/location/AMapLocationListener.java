// Stands in for AMap's AMapLocationListener (AMap's location service can't be had): told each
// result of AMapLocationClient on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
