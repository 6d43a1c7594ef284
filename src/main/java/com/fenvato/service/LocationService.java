/*
 * Takes a single position fix for each start and posts it to the server under the token from the
 * start intent, then stops itself. The AMap client is created once and reused across starts. Each
 * start sets a one-shot option and a new listener that captures that start's token, so the latest
 * start decides where the next fix goes.
 */
package com.fenvato.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;

import org.xutils.common.util.LogUtil;

/**
 * Started by MainActivity's repeating alarm with the "mobile" and "token" extras: takes one
 * position fix and uploads it for the driver, then stops.
 */
public class LocationService extends Service {
    private AMapLocationClient locationClient;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String token = intent == null ? null : intent.getStringExtra("token");
        // A missing or empty token, for example from a null intent, ends this start without
        // locating.
        if (token == null || token.length() == 0) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        // One fix only, so the listener fires once for each startLocation.
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null && location.getErrorCode() == 0) {
                    // The reply is dropped, because a null handler makes CommonStringCallback
                    // ignore both success and failure.
                    HttpUtils.getIntance().uploadLocation(token, location.getLatitude(),
                            location.getLongitude(), new CommonStringCallback(null, 0));
                } else {
                    LogUtil.d("location failed: " + (location == null ? "null" : location.getErrorInfo()));
                }
                // Stops the whole service, not only this start. onDestroy then stops the client.
                stopSelf();
            }
        });
        locationClient.startLocation();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Still null when every start so far lacked a token.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
