/*
 * Stand-in for the AMap search SDK (the served one needs AMap's servers): a reverse-geocode request.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * The point to name. The gazetteer lookup names the nearest place, so the search radius and the
 * coordinate type do not change the answer. Answers carry the query object itself.
 */
public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
