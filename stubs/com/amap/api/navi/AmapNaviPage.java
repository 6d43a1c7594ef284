/*
 * Stand-in for the AMap navigation SDK (the served navi-3dmap clashes with 3dmap and location): opens
 * the route page stand-in, com.amap.api.navi.AmapRouteActivity.
 */
package com.amap.api.navi;

import android.content.Context;
import android.content.Intent;

import com.amap.api.maps.model.Poi;

/**
 * Entry to the route page.
 */
public class AmapNaviPage {

    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    /** Callback of the route page opened last. */
    private static INaviInfoCallback callback;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    /** Starts the route page from start to end of the params; it reports to the callback. */
    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        AmapNaviPage.callback = callback;
        Intent intent = new Intent(context, AmapRouteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        put(intent, AmapRouteActivity.EXTRA_START, params.getStart());
        put(intent, AmapRouteActivity.EXTRA_END, params.getEnd());
        context.startActivity(intent);
    }

    static INaviInfoCallback getCallback() {
        return callback;
    }

    private static void put(Intent intent, String key, Poi poi) {
        if (poi == null || poi.getCoordinate() == null) {
            return;
        }
        intent.putExtra(key + "_name", poi.getName());
        intent.putExtra(key + "_lat", poi.getCoordinate().latitude);
        intent.putExtra(key + "_lng", poi.getCoordinate().longitude);
    }
}
