/*
 * Stand-in for the AMap location SDK (the served 5.5.0 never delivers a fix here): the fix listener.
 */
package com.amap.api.location;

/**
 * Hears each result of AMapLocationClient.startLocation on the main thread.
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
