/*
 * Stand-in for the AMap navigation SDK (the served navi-3dmap clashes with 3dmap and location).
 */
package com.amap.api.navi;

/**
 * Which page the route activity opens with.
 */
public enum AmapPageType {
    NAVI
}
