package com.fenvato.utils;

import android.content.Context;

import com.fenvato.HBWLApplication;

import org.xutils.x;

/**
 * Access to the running application for code that has no Context at hand. The application is the
 * one xUtils was initialised with.
 */
public class AppUtils {

    public static HBWLApplication getApplication() {
        // The cast holds because the application passes itself to x.Ext.init in its onCreate.
        return (HBWLApplication) x.app();
    }

    public static Context getContext() {
        return x.app();
    }

    /**
     * Converts dp to whole pixels for the current screen density.
     */
    public static int dip2px(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
