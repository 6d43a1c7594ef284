/*
 * String keys for HTTP cache-control and expires headers.
 */
package com.fenvato.constant;

public class HttpConstants {

    //	HTTP预设置
    public static final String CACHE_CONTROL = "cache-control"; //HTTP缓存标识
    public static final String EXPIRES = "expires";             //HTTP缓存标识

}
