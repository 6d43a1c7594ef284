/*
 * Stand-in for the regulator's location-reporting SDK (not served): the reply to starting or
 * stopping the reports of shipping notes.
 */
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    void onFailure(String errorCode, String errorMsg);
}
