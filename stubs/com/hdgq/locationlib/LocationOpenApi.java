/*
 * Stand-in for the regulator's location-reporting SDK (not served; its platform is not reachable
 * here). It keeps the shipping notes that were started, records each position report (send) with
 * the device's last known position from Android's LocationManager, fails a report for a note that
 * was not started or when the device has no position, and gives the interval until the next
 * report in every reply. Replies are made at once on the caller's thread.
 * Tests read what was kept with getStartedNotes() and getSendRecords(). The interval is
 * 60 000 ms unless the system property "locationlib.interval" (milliseconds) says otherwise.
 */
package com.hdgq.locationlib;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationOpenApi {

    private static final String ERROR_NOT_STARTED = "NOT_STARTED";
    private static final String ERROR_NO_LOCATION = "NO_LOCATION";

    private static final Map<String, ShippingNoteInfo> startedNotes = new LinkedHashMap<String, ShippingNoteInfo>();
    private static final List<SendRecord> sendRecords = new ArrayList<SendRecord>();

    /**
     * One position report as the regulator received it.
     */
    public static class SendRecord {
        public final String shippingNoteNumber;
        public final double latitude;
        public final double longitude;

        SendRecord(ShippingNoteInfo note, Location location) {
            this.shippingNoteNumber = note.getShippingNoteNumber();
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }

    /**
     * Starts reporting for the notes of this vehicle and driver.
     */
    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        List<ShippingNoteInfo> list = withInterval(notes);
        synchronized (LocationOpenApi.class) {
            for (ShippingNoteInfo note : list) {
                startedNotes.put(key(note), note);
            }
        }
        if (listener != null) {
            listener.onSuccess(list);
        }
    }

    /**
     * Ends reporting for the notes.
     */
    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, OnResultListener listener) {
        List<ShippingNoteInfo> list = withInterval(notes);
        synchronized (LocationOpenApi.class) {
            for (ShippingNoteInfo note : list) {
                startedNotes.remove(key(note));
            }
        }
        if (listener != null) {
            listener.onSuccess(list);
        }
    }

    /**
     * Reports the device's position for the notes. Fails, recording nothing, when a note was not
     * started or the device has no position.
     */
    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, OnSendResultListener listener) {
        List<ShippingNoteInfo> list = withInterval(notes);
        String errorCode = null;
        String errorMsg = null;
        synchronized (LocationOpenApi.class) {
            for (ShippingNoteInfo note : list) {
                if (!startedNotes.containsKey(key(note))) {
                    errorCode = ERROR_NOT_STARTED;
                    errorMsg = "运单未开始：" + note.getShippingNoteNumber();
                    break;
                }
            }
            Location location = null;
            if (errorCode == null) {
                location = getDeviceLocation(context);
                if (location == null) {
                    errorCode = ERROR_NO_LOCATION;
                    errorMsg = "无法获取当前位置";
                }
            }
            if (errorCode == null) {
                for (ShippingNoteInfo note : list) {
                    sendRecords.add(new SendRecord(note, location));
                }
            }
        }
        if (listener == null) {
            return;
        }
        if (errorCode == null) {
            listener.onSuccess(list);
        } else {
            listener.onFailure(errorCode, errorMsg, list);
        }
    }

    /**
     * The notes started and not stopped, in start order.
     */
    public static synchronized List<ShippingNoteInfo> getStartedNotes() {
        return new ArrayList<ShippingNoteInfo>(startedNotes.values());
    }

    /**
     * Every successful position report so far, oldest first.
     */
    public static synchronized List<SendRecord> getSendRecords() {
        return new ArrayList<SendRecord>(sendRecords);
    }

    private static String key(ShippingNoteInfo note) {
        return note.getShippingNoteNumber() + "/" + note.getSerialNumber();
    }

    private static List<ShippingNoteInfo> withInterval(ShippingNoteInfo[] notes) {
        long interval = Long.getLong("locationlib.interval", 60000L);
        List<ShippingNoteInfo> list = new ArrayList<ShippingNoteInfo>(
                notes == null ? new ArrayList<ShippingNoteInfo>() : Arrays.asList(notes));
        for (ShippingNoteInfo note : list) {
            note.setInterval(interval);
        }
        return list;
    }

    /**
     * The newest last known position of any of the device's location providers, or null.
     */
    private static Location getDeviceLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                location = null;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
