package com.obvato.utils;

import android.content.Context;

/**
 * Keeps the context the library's widgets were created with, for unit conversions.
 */
public class AppUtils {

    private static Context context;

    public static void setContext(Context ctx) {
        // Keeps the application context when there is one, so an Activity is not held in a static
        // field.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /**
     * dip转换px, rounded to the nearest pixel with the density of the stored context.
     */
    public static int dip2px(float dpValue) {
        // setContext has to run first, or context is null here. Example: 11dp at density 1.5 is
        // 16.5 + 0.5, giving 17px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
