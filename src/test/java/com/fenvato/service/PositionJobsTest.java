/*
 * Checks the main screen's two position jobs against the in-memory backend. For a driver login,
 * setup schedules one repeating 30 s alarm and starts DaemonService. Firing the alarm by hand runs
 * LocationService, and each run must store one position with the device's current coordinates.
 * Logging out and resuming the main screen must cancel the alarm, and a shipper gets none. The
 * second test checks that the user's own position fills province, city and area, and that the
 * goods filter starts from that province. The backend's store is read under its own lock, because
 * the server thread writes to it.
 */
package com.fenvato.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.fenvato.AppTest;
import com.fenvato.R;
import com.fenvato.activity.MainActivity;
import com.fenvato.activity.MimeActivity;
import com.fenvato.vo.User;
import com.obvato.NiceAddressSelector;
import com.obvato.service.DaemonService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.Store;

/** The position jobs of the main screen: the periodic report (J50) and the one-shot own position (J52). */
public class PositionJobsTest extends AppTest {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(AlarmManager.class));
    }

    /** Fires the alarm and runs the service it starts, as the system would. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the PendingIntent only queues a service start in the shadow application. The
        // loop skips other queued starts until it reaches LocationService's intent. It then builds
        // that service and calls startCommand by hand, because Robolectric does not run started
        // services itself. If no LocationService start is queued, getNextStartedService returns
        // null and the loop fails with a NullPointerException.
        alarm.operation.send();
        Intent started;
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!LocationService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
    }

    private int positions() {
        // Locked on the store because the server thread appends to positions while it answers a
        // location upload.
        synchronized (backend.store()) {
            return backend.store().positions.size();
        }
    }

    @Test
    public void alarmUploadsThePositionWhileNeeded() throws Exception {
        User driver = loginAs("13900000005", 5, true);
        setDeviceLocation(38.04, 114.51);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup must schedule exactly one alarm repeating every 30 000 ms and start DaemonService.
        // peekNextStartedService leaves that start in the queue, so fire() skips past it later.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(30 * 1000, alarm.getIntervalMs());
        assertEquals(DaemonService.class.getName(), shadowOf(app()).peekNextStartedService().getComponent().getClassName());

        // Each fire must add exactly one position. Moving the device between the two fires lets
        // the second record be told apart from the first.
        fire(alarm);
        assertTrue(waitFor(() -> positions() == 1));
        setDeviceLocation(37.5, 115.5);
        fire(alarm);
        assertTrue(waitFor(() -> positions() == 2));
        synchronized (backend.store()) {
            // Index 1 is the second upload, which must belong to the logged-in driver and carry
            // the moved coordinates.
            Store.Position last = backend.store().positions.get(1);
            assertEquals(driver.ID, last.user_id);
            assertEquals(37.5, last.latitude, 0.0001);
            assertEquals(115.5, last.longitude, 0.0001);
        }

        // logged out in "我的", back on the main screen: the alarm goes (J7)
        main.pause();
        // The logout is confirmed in the dialog and its success toast checked before the main
        // screen resumes; the empty alarm list is checked only after resume.
        click(open(MimeActivity.class, null), R.id.btn_quit);
        clickInDialog("确定");
        assertTrue(toastShown("退出成功！"));
        main.resume();
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // a shipper's position is not needed: no alarm
        loginAs("13800000006", 3, true);
        // The alarm list is already empty here, so this checks that a fresh main screen for a
        // shipper (role 3) schedules none.
        open(MainActivity.class, null);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void ownPositionFillsTheRegion() {
        User user = loginAs("13800000007", 3, true);
        setDeviceLocation(36.67, 117.08);
        MainActivity main = open(MainActivity.class, null);
        // The region is filled in later, so the test waits until the province is set before it
        // checks city and area.
        assertTrue(waitFor(() -> "山东省".equals(user.UserProvince)));
        assertEquals("济南市", user.UserCity);
        assertEquals("历下区", user.UserArea);
        // the goods filter starts from the user's region
        click(main, R.id.btn_goods);
        // contains accepts the selector's province with or without its 省 suffix.
        assertTrue(((NiceAddressSelector) main.findViewById(R.id.nas_from)).getProvince().contains("山东"));
    }
}
