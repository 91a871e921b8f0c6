// Stands in for AMap's AMapLocation (AMap's location service can't be had): an Android Location
// with an error code (0 = fix) and the address fields that AMapLocationClient took from Geocoder.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    /** No provider is enabled or none gave a fix in time. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 13;
    /** The app lacks the location permission. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode;
    private String errorInfo = "success";
    private String province;
    private String city;
    private String district;
    private String address;
    private String street;
    private String streetNum;
    private String description;
    private String aoiName;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    static AMapLocation error(int code, String info) {
        AMapLocation l = new AMapLocation("");
        l.errorCode = code;
        l.errorInfo = info;
        return l;
    }

    /**
     * The values come from Android's Geocoder, so aoiName holds the premises and description holds
     * the feature name, unlike the SDK, which fills these from AMap's own address data.
     */
    void setAddress(String province, String city, String district, String address, String street,
                    String streetNum, String description, String aoiName) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
        this.street = street;
        this.streetNum = streetNum;
        this.description = description;
        this.aoiName = aoiName;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getDescription() {
        return description;
    }

    public String getAoiName() {
        return aoiName;
    }

    @Override
    public String toString() {
        if (errorCode != 0) {
            return "AMapLocation{errorCode=" + errorCode + ", errorInfo=" + errorInfo + "}";
        }
        return "AMapLocation{latitude=" + getLatitude() + ", longitude=" + getLongitude()
                + ", provider=" + getProvider() + ", province=" + province + ", city=" + city
                + ", district=" + district + ", address=" + address + ", street=" + street
                + ", streetNum=" + streetNum + ", aoiName=" + aoiName + "}";
    }
}
