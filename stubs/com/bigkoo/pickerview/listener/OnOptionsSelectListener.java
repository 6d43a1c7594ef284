/*
 * Stand-in for the Android-PickerView library (not served): told what the options picker picked.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Called on confirm with the picked index of each column (0 for a column not shown).
 */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
