package com.fenvato;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.User;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import backend.Store;

/**
 * Base of the screen tests: the backend stand-in runs on a free local port, and HttpUtils is
 * pointed at it through its base URL setting. The helpers act as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer().start(0);
        System.setProperty(HttpUtils.BASE_URL_PROPERTY, backend.baseUrl());
    }

    /**
     * xUtils keeps the first Application it is given (x.Ext.init sets it once per JVM), while
     * Robolectric makes one for each test: x.app() must be this test's, or screens read the login
     * of an earlier test. xUtils also drops an @Event click that comes less than 300 ms (real
     * time) after the previous one; a test taps far faster than a user, so that guard is off.
     */
    @Before
    public void xutilsForThisTest() throws Exception {
        java.lang.reflect.Field app = org.xutils.x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        java.lang.reflect.Field quick = Class.forName("org.xutils.view.EventListenerManager")
                .getDeclaredField("AVOID_QUICK_EVENT_SET");
        quick.setAccessible(true);
        ((java.util.Set<?>) quick.get(null)).clear();
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty(HttpUtils.BASE_URL_PROPERTY);
    }

    protected HBWLApplication app() {
        return (HBWLApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Makes a user on the backend and logs the app in as that user, as a login would have left it.
     */
    protected User loginAs(String mobile, int role, boolean certified) {
        Store.User account = backend.createUser(mobile, role);
        if (certified) backend.approveCertification(account.id);
        User user = app().getLoginUser();
        user.ID = account.id;
        user.UserName = account.username;
        user.UserMobile = mobile;
        user.UserRole = role;
        user.CertificationStatus = certified ? 1 : -1;
        user.Token = backend.openSession(account.id);
        user.keepLogin();
        return user;
    }

    /** Starts the screen (created, started, resumed and shown). */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        if (intent == null) intent = new Intent(app(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    protected boolean waitFor(java.util.function.BooleanSupplier condition) {
        return TestUtil.idleUntil(condition, 10_000);
    }

    /** Waits for a toast with exactly this text. */
    protected boolean toastShown(final String text) {
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + id, view);
        assertTrue(view.performClick());
        TestUtil.idleUntil(() -> true, 0);
    }

    /** Taps the button with this text in the dialog shown last (AlertView and system dialogs). */
    protected void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View button = TestUtil.findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", button);
        button.performClick();
        TestUtil.idleUntil(() -> true, 0);
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app started last: checked for its class, then opened with the app's intent. */
    protected <T extends Activity> T openStarted(Class<T> screen) {
        Intent intent = nextStarted();
        assertNotNull("nothing started", intent);
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The text of the screen's TextView (or button) with this id. */
    protected static String textOf(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Sets the device's position, with the location permission granted. */
    protected void setDeviceLocation(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Writes a small JPEG into the device's pictures folder, where the image picker looks. */
    protected File pictureFile(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * Puts a picture with this name on the device, taps the slot's pick button, picks the picture in
     * the picker and waits until the slot's preview shows it.
     */
    protected void pick(Activity screen, int slot, String fileName, int preview) {
        pictureFile(fileName);
        click(screen, slot);
        pickImage(screen, fileName);
        final android.widget.ImageView shown = screen.findViewById(preview);
        assertTrue(waitFor(() -> shown.getDrawable() != null));
    }

    /**
     * In the image picker the screen just started for a result, taps the picture with this file
     * name and hands the picker's answer back to the screen.
     */
    protected void pickImage(Activity screen, String fileName) {
        // screens started earlier (not for a result) are queued there too: take the picker's request
        Intent request = null;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (ImageGridActivity.class.getName().equals(started.intent.getComponent().getClassName())) request = started.intent;
        }
        assertNotNull("the picker was not started", request);
        Activity picker = Robolectric.buildActivity(ImageGridActivity.class, request).setup().get();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (fileName.equals(list.getAdapter().getItem(i))) position = i;
        }
        assertTrue("no picture " + fileName, position >= 0);
        list.performItemClick(null, position, position);
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestUtil.idleUntil(() -> true, 0);
    }
}
