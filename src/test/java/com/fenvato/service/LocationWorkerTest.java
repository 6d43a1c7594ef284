/*
 * Runs LocationWorker for one shipping note under Robolectric and reads the result back from
 * LocationOpenApi. A GPS fix is put on the shadow LocationManager, the note is started and the
 * keep-alive callback is fired. The main looper then advances in two steps: no report may exist at
 * about 15 s, and one with the fix's coordinates must appear after 25 s. Stopping the worker must
 * then remove the note from LocationOpenApi's started notes.
 */
package com.fenvato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenvato.TestUtil;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationWorkerTest {

    /**
     * True as soon as any send record carries the note number; it neither counts reports nor
     * checks when they were sent.
     */
    static boolean reported(String noteNumber) {
        for (LocationOpenApi.SendRecord record : LocationOpenApi.getSendRecords()) {
            if (record.shippingNoteNumber.equals(noteNumber)) return true;
        }
        return false;
    }

    @Test
    public void reportsStartedNoteUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission grant lets the worker read a location, and simulateLocation makes this
        // fix the shadow LocationManager's latest GPS position.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.04);
        fix.setLongitude(114.51);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        ShippingNoteInfo note = new ShippingNoteInfo();
        note.setShippingNoteNumber("W-LW-1");
        note.setSerialNumber("0000");
        note.setVehicleNumber("冀A12345");
        note.setDriverName("王五");
        // The regulator's replies set the time of the next report; keep it short here.
        System.setProperty("locationlib.interval", "500");
        LocationWorker worker = LocationWorker.getInstance();
        worker.start(app, note);
        // Starting must register the note with LocationOpenApi at once, before any looper time has
        // passed.
        assertTrue(LocationOpenApi.getStartedNotes().contains(note));

        // The keep-alive callback starts the polling loop: every 5 s after the first 20 s, it
        // reports once the interval from the start reply has passed.
        worker.onWorking(app);
        // 15 s of looper time plus the 800 ms idle below stays short of the 20 s before the first
        // poll, so no report may exist yet. With a condition that is never true, the idle can only
        // end at its limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestUtil.idleUntil(() -> false, 800);
        assertTrue(!reported("W-LW-1"));
        // Another 10 s puts the looper at 25 s, past the first poll at 20 s and on the 5 s grid,
        // and the 500 ms interval is long over, so a report must arrive within the 5 s wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(TestUtil.idleUntil(() -> reported("W-LW-1"), 5000));
        // The test treats the last record as the newest report and expects the simulated
        // coordinates in it.
        LocationOpenApi.SendRecord record = LocationOpenApi.getSendRecords().get(LocationOpenApi.getSendRecords().size() - 1);
        assertEquals(38.04, record.latitude, 0.0001);
        assertEquals(114.51, record.longitude, 0.0001);

        worker.stop(app, note);
        // Cleared so the 500 ms interval does not carry over into later tests in the same JVM.
        System.clearProperty("locationlib.interval");
        assertTrue(!LocationOpenApi.getStartedNotes().contains(note));
    }
}
