/*
 * Stand-in for the AMap search SDK (the served one needs AMap's servers): the named place.
 */
package com.amap.api.services.geocoder;

/**
 * Address of a reverse-geocoded point.
 */
public final class RegeocodeAddress {

    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    /** Province, city and district in one line; empty when no place is near. */
    public String getFormatAddress() {
        return formatAddress;
    }
}
