/*
 * Stand-in for the AMap search SDK (the served one needs AMap's servers): the result of a forward
 * geocode, which the app never asks for.
 */
package com.amap.api.services.geocoder;

/**
 * Result of an address-to-point search (never produced by this stand-in).
 */
public class GeocodeResult {
}
