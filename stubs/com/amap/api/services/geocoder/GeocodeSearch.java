/*
 * Stand-in for the AMap search SDK (the served one needs AMap's servers, codes 1804/1806 here):
 * reverse geocoding names the nearest place of the Gazetteer table and answers on the main looper.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

/**
 * Reverse geocoding: getFromLocationAsyn answers through
 * OnGeocodeSearchListener.onRegeocodeSearched(result, 1000).
 */
public final class GeocodeSearch {

    /** Coordinate type of AMap (GCJ-02). */
    public static final String AMAP = "autonavi";

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Names the query's point later on the main looper. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        main.post(new Runnable() {
            @Override
            public void run() {
                LatLonPoint p = query.getPoint();
                Gazetteer.Place place = Gazetteer.nearest(p.getLatitude(), p.getLongitude());
                RegeocodeAddress address = new RegeocodeAddress(place == null ? "" : place.formatAddress());
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, address),
                            AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    /** Answers of the searches. */
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
