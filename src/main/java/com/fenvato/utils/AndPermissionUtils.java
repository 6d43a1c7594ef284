package com.fenvato.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the platform for runtime permissions by the app's permission codes:
 * 1 camera and storage (identity photos), 8 location, 14 storage, 17 phone calls.
 */
public class AndPermissionUtils {

    /**
     * The app's own codes; only these four map to platform permissions.
     */
    public static final int CODE_CAMERA = 1;
    public static final int CODE_LOCATION = 8;
    public static final int CODE_STORAGE = 14;
    public static final int CODE_CALL_PHONE = 17;

    /**
     * Requests, under requestCode, those permissions of the given codes that are not granted yet.
     * Nothing is asked when all are granted; unknown codes are ignored.
     */
    public static void requestAndPermissions(Context context, Activity activity, int requestCode, int... codes) {
        // Each permission is listed once: codes 1 and 14 together ask for 3 permissions, not 5.
        List<String> missing = new ArrayList<String>();
        for (int code : codes) {
            for (String permission : getPermissions(code)) {
                // Granted ones are left out, so a later call asks only for what was denied.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                        && !missing.contains(permission)) {
                    missing.add(permission);
                }
            }
        }
        // With nothing missing no request is made, and onRequestPermissionsResult is not called
        // for requestCode, so callers must not wait for it.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    private static String[] getPermissions(int code) {
        switch (code) {
            case CODE_CAMERA:
                return new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case CODE_LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
            case CODE_STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case CODE_CALL_PHONE:
                return new String[]{Manifest.permission.CALL_PHONE};
            default:
                // An unknown code adds nothing.
                return new String[0];
        }
    }
}
