/*
 * Stand-in for the AMap navigation SDK (the served navi-3dmap clashes with 3dmap and location): a
 * position during navigation, which the route page stand-in never reports.
 */
package com.amap.api.navi.model;

/**
 * A navigation position (never produced by this stand-in).
 */
public class AMapNaviLocation {
}
