/*
 * Stand-in for the AMap search SDK (the served one needs AMap's servers): a point to reverse-geocode.
 */
package com.amap.api.services.core;

/**
 * A latitude/longitude pair in degrees.
 */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
