// Stands in for AMap's AMapLocationClientOption (AMap's location service can't be had): the
// settings of AMapLocationClient. gpsFirst, httpTimeOut, needAddress and locationCacheEnable are
// used; the other setters are taken and ignored.
package com.amap.api.location;

public class AMapLocationClientOption {
    /**
     * Only Hight_Accuracy exists here, and setLocationMode ignores it; the SDK also has
     * Battery_Saving and Device_Sensors modes, which change the sources it locates with.
     */
    public enum AMapLocationMode { Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP }

    private boolean gpsFirst;
    private long httpTimeOut = 30000;
    private boolean needAddress = true;
    private boolean locationCacheEnable = true;

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long millis) {
        httpTimeOut = millis;
        return this;
    }

    public AMapLocationClientOption setInterval(long millis) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean sensorEnable) {
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean wifiScan) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        locationCacheEnable = enable;
        return this;
    }

    boolean isGpsFirst() {
        return gpsFirst;
    }

    long getHttpTimeOut() {
        return httpTimeOut;
    }

    boolean isNeedAddress() {
        return needAddress;
    }

    boolean isLocationCacheEnable() {
        return locationCacheEnable;
    }
}
