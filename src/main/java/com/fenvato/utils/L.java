package com.fenvato.utils;

import android.util.Log;

/**
 * Short log calls under the app's tag.
 */
public class L {

    /**
     * All messages share one tag, so a single logcat filter shows them.
     */
    private static final String TAG = "fenvato";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
