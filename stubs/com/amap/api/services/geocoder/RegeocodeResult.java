/*
 * Stand-in for the AMap search SDK (the served one needs AMap's servers): a reverse-geocode answer.
 */
package com.amap.api.services.geocoder;

/**
 * The query and the address found for it.
 */
public class RegeocodeResult {

    private final RegeocodeQuery query;
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
        this.query = query;
        this.address = address;
    }

    public RegeocodeQuery getRegeocodeQuery() {
        return query;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
