package com.fenvato.vo;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One point of a waybill's track, and helpers for the whole track.
 */
public class Track {
    public double latitude = 0;
    public double longitude = 0;

    /**
     * The points of a track reply ("list"), in the server's (time) order. Never null: an unreadable
     * reply gives an empty list, a point without coordinates is left out.
     */
    public List<Track> parseTrack(JSONObject jsonData) {
        List<Track> result = new ArrayList<Track>();
        JSONArray list = jsonData == null ? null : jsonData.optJSONArray("list");
        if (list == null) {
            return result;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject point = list.optJSONObject(i);
            // has() is checked first because optDouble gives NaN for a missing key. A present but
            // non-numeric value still reads as NaN.
            if (point == null || !point.has("latitude") || !point.has("longitude")) {
                continue;
            }
            Track track = new Track();
            track.latitude = point.optDouble("latitude");
            track.longitude = point.optDouble("longitude");
            result.add(track);
        }
        return result;
    }

    public LatLng getLatLon() {
        return new LatLng(latitude, longitude);
    }

    /**
     * The points as map coordinates, in the same order.
     */
    public List<LatLng> getTrackLatLng(List<Track> tracks) {
        List<LatLng> result = new ArrayList<LatLng>();
        // tracks must not be null. The order is kept, so a line drawn through the result follows
        // the track.
        for (Track track : tracks) {
            result.add(track.getLatLon());
        }
        return result;
    }
}
