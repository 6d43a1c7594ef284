/*
 * Stand-in for the Android-PickerView library (not served): told what the time picker picked.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Called on confirm with the picked date and time.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
