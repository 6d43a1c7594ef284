/*
 * Stand-in for the AMap location SDK (the served 5.5.0 never delivers a fix here): the request
 * options.
 */
package com.amap.api.location;

/**
 * Options of a location request. This stand-in reads the platform's last known fix once per
 * startLocation, so mode, once, latest and timeout are accepted as given and change nothing;
 * needAddress decides whether the place is filled in.
 */
public class AMapLocationClientOption {

    private boolean needAddress = true;

    /**
     * AMap's own client does change its positioning mode and timing on these setters.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public AMapLocationClientOption setHttpTimeOut(long millis) {
        return this;
    }

    /** Location modes. */
    public enum AMapLocationMode {
        /** Satellite and network positioning. */
        Hight_Accuracy
    }
}
