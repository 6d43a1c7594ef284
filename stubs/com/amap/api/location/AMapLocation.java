/*
 * Stand-in for the AMap location SDK (the served 5.5.0 never delivers a fix here): a fix with its
 * place, or an error code and text.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * A location result. Error code 0 means a fix; then province, city, district and address hold the
 * place (empty when none is known).
 */
public class AMapLocation extends Location {

    /** No location permission. */
    static final int ERROR_NO_PERMISSION = 12;
    /** No fix available. */
    static final int ERROR_NO_FIX = 4;

    private int errorCode;
    private String errorInfo = "success";
    String province = "";
    String city = "";
    String district = "";
    String address = "";

    /** A fix copied from the platform's location. */
    AMapLocation(Location fix) {
        super(fix);
    }

    /** A failed result. */
    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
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
}
