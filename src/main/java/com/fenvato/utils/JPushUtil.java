package com.fenvato.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * App version and toast helpers.
 */
public class JPushUtil {

    /**
     * The installed versionName, or "" when it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // The manifest may leave versionName unset, so null becomes "" and callers never
            // receive null.
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package also yields "", the same as the null case.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Shows a short toast. A null context (a fragment already detached) falls back to the
     * application.
     */
    public static void showToast(String toast, Context context) {
        Context ctx = context != null ? context : AppUtils.getContext();
        Toast.makeText(ctx, toast, Toast.LENGTH_SHORT).show();
    }
}
