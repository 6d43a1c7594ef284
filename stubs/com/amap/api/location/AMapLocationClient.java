/*
 * Stand-in for the AMap location SDK (the served 5.5.0 never delivers a fix under Robolectric): a
 * device. startLocation takes the newest last known fix of Android's GPS and network providers (tests
 * set it through Robolectric's ShadowLocationManager), names its place with the search stand-in's
 * Gazetteer, and delivers one result to the listener on the main looper: error 12 without location
 * permission, error 4 when there is no fix.
 */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.services.geocoder.Gazetteer;

/**
 * Location client: one result per startLocation, to the listener set last.
 */
public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private Runnable pending;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Removes the listener if it is the one set. */
    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Locates once; the result reaches the listener on the main looper. */
    public void startLocation() {
        // Each call delivers one result here, whatever the option says. AMap's own client keeps
        // reporting at the option's interval unless once-location is set.
        stopLocation();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                AMapLocation result = locate();
                if (listener != null) {
                    listener.onLocationChanged(result);
                }
            }
        };
        main.post(pending);
    }

    /** Drops a result not delivered yet. */
    public void stopLocation() {
        if (pending != null) {
            main.removeCallbacks(pending);
            pending = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return new AMapLocation(AMapLocation.ERROR_NO_PERMISSION, "缺少定位权限");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : PROVIDERS) {
            Location fix = null;
            try {
                fix = manager == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return new AMapLocation(AMapLocation.ERROR_NO_PERMISSION, "缺少定位权限");
            } catch (IllegalArgumentException e) {
                // The device has no such provider.
            }
            if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                best = fix;
            }
        }
        if (best == null) {
            return new AMapLocation(AMapLocation.ERROR_NO_FIX, "没有获取到位置");
        }
        AMapLocation result = new AMapLocation(best);
        if (option.isNeedAddress()) {
            Gazetteer.Place place = Gazetteer.nearest(best.getLatitude(), best.getLongitude());
            if (place != null) {
                result.province = place.province;
                result.city = place.city;
                result.district = place.district;
                result.address = place.formatAddress();
            }
        }
        return result;
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
