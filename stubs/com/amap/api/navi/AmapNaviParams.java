/*
 * Stand-in for the AMap navigation SDK (the served navi-3dmap clashes with 3dmap and location): the
 * route request.
 */
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

/**
 * Start, way points and end of a route. This stand-in has no voice, so setUseInnerVoice changes
 * nothing.
 */
public class AmapNaviParams {

    private final Poi start;
    private final Poi end;

    public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        // Way points are dropped here, though AMap's route passes through them.
        this.start = start;
        this.end = end;
    }

    public AmapNaviParams setUseInnerVoice(boolean useInnerVoice) {
        return this;
    }

    Poi getStart() {
        return start;
    }

    Poi getEnd() {
        return end;
    }
}
