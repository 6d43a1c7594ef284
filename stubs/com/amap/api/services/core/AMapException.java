/*
 * Stand-in for the AMap search SDK (the served one needs AMap's servers): its result codes.
 */
package com.amap.api.services.core;

/**
 * A failed search; holds the code of a successful one.
 */
public class AMapException extends Exception {

    /** Result code of a successful search. */
    public static final int CODE_AMAP_SUCCESS = 1000;
}
