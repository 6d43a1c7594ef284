/*
 * Stand-in for the regulator's location-reporting SDK (not served): the reply to a position
 * report. Both replies carry the notes with the interval until the next report.
 */
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnSendResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> list);
}
