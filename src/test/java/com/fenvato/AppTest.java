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

import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.User;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.common.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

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
        // The port differs per test, so the URL is set for each test and cleared again in
        // stopBackend.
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
        // Cleared so that a later test without a backend does not reach this stopped one.
        System.clearProperty(HttpUtils.BASE_URL_PROPERTY);
    }

    protected HBWLApplication app() {
        return (HBWLApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Makes a user on the backend and logs the app in as that user, as a login would have left it.
     */
    protected User loginAs(String mobile, int role, boolean certified) {
        // The account exists on the backend first; its id and a session token are then copied into
        // the app's user.
        Store.User account = backend.createUser(mobile, role);
        if (certified) backend.approveCertification(account.id);
        User user = app().getLoginUser();
        user.ID = account.id;
        user.UserName = account.username;
        user.UserMobile = mobile;
        user.UserRole = role;
        // Uncertified is -1, not 0: in these tests 0 is the status of a submitted certification
        // still in review.
        user.CertificationStatus = certified ? 1 : -1;
        user.Token = backend.openSession(account.id);
        user.keepLogin();
        return user;
    }

    /** Starts the screen (created, started, resumed and shown). */
    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // With no intent given, the screen starts with a plain intent that has no extras.
        if (intent == null) intent = new Intent(app(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    protected boolean waitFor(java.util.function.BooleanSupplier condition) {
        // The limit is 10_000 ms of wall-clock time; past it this returns false instead of
        // throwing.
        return TestUtil.idleUntil(condition, 10_000);
    }

    /** Waits for a toast with exactly this text. */
    protected boolean toastShown(final String text) {
        // Only the latest toast is compared. A matching toast left from earlier in the test passes
        // at once, and one replaced before the check is missed.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + id, view);
        // performClick returns false when the view has no click listener, so this also asserts
        // that the tap reached a handler.
        assertTrue(view.performClick());
        // An always-true condition with a 0 ms limit runs the main looper exactly once, so what
        // the click posted has run before the next step.
        TestUtil.idleUntil(() -> true, 0);
    }

    /** Taps the button with this text in the dialog shown last (AlertView and system dialogs). */
    protected void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // findText also searches hidden views; the first exact match in depth-first order is
        // tapped.
        View button = TestUtil.findText(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", button);
        button.performClick();
        TestUtil.idleUntil(() -> true, 0);
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        // Each call removes the intent from the queue, so a second call returns the next one or
        // null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the app started last: checked for its class, then opened with the app's intent. */
    protected <T extends Activity> T openStarted(Class<T> screen) {
        Intent intent = nextStarted();
        assertNotNull("nothing started", intent);
        // The check is by class name only; the intent's extras go unchecked and are passed on as
        // the app set them.
        org.junit.Assert.assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** The text of the screen's TextView (or button) with this id. */
    protected static String textOf(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Sets the device's position, with the location permission granted. */
    protected void setDeviceLocation(double latitude, double longitude) {
        // Permissions are granted before the position is simulated, so a screen that checks them
        // sees the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The current time is used so the position looks as recent as one from a real device.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Writes a small JPEG into the device's pictures folder, where the image picker looks. */
    protected File pictureFile(String name) {
        // mkdirs returns false when the folder already exists; the result is not needed.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // A 40×30 picture in one colour. The liveness frame in CertificationJobsTest is compared
        // against this colour.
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
        // The file is written before the tap, so it is on the device when the picker lists the
        // folder.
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
        // Drains the whole queue of started-for-result intents. If the picker was started more
        // than once, the last request wins.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            if (ImageGridActivity.class.getName().equals(started.intent.getComponent().getClassName())) request = started.intent;
        }
        assertNotNull("the picker was not started", request);
        Activity picker = Robolectric.buildActivity(ImageGridActivity.class, request).setup().get();
        // The list is reached by position: the second child of the content's first child. A change
        // to the picker's layout breaks this cast.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items are compared to the file name itself. The last match is kept.
            if (fileName.equals(list.getAdapter().getItem(i))) position = i;
        }
        assertTrue("no picture " + fileName, position >= 0);
        // Clicked with no item view and with the position used as the id.
        list.performItemClick(null, position, position);
        // The picker's own result code and data are delivered as the screen's onActivityResult for
        // the same request.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestUtil.idleUntil(() -> true, 0);
    }

    // ---- the parties of a waybill and its moves, through the app's own calls ----

    protected static final String SHIPPER = "13800000001";
    protected static final String CARRIER = "13900000002";
    protected static final String PLACE = "河北省石家庄市长安区";

    protected User me;
    protected String shipperToken;
    protected String carrierToken;
    /**
     * Set in account for the party with role 4; it stays 0 until parties has run.
     */
    protected int carrierId;
    protected int vehicleId;
    /**
     * Stays 0 if the backend holds no driver owned by carrierId.
     */
    protected int driverId;

    /** Calls the backend as the app does and waits for a successful reply. */
    protected JSONObject call(Consumer<Callback.CommonCallback<String>> request) {
        // The callback may run on another thread, so the reply is handed over through an
        // AtomicReference.
        AtomicReference<String> reply = new AtomicReference<>();
        // Only onSuccess is overridden. An error reply leaves reply null, so the assert below
        // fails after the 10 s wait.
        request.accept(new CommonStringCallback(null, 0) {
            @Override
            public void onSuccess(String result) {
                reply.set(result);
            }
        });
        assertTrue(waitFor(() -> reply.get() != null));
        try {
            JSONObject json = new JSONObject(reply.get());
            // Success means ret_status is absent or 1 and errCode is absent or 0. The raw reply is
            // used as the failure message.
            assertTrue(reply.get(), json.optInt("ret_status", 1) == 1 && json.optInt("errCode", 0) == 0);
            return json;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    protected static HttpUtils http() {
        return HttpUtils.getIntance();
    }

    /** A certified shipper (role 3) and carrier (role 4, with an approved vehicle); the app is logged in as appRole. */
    protected void parties(int appRole) {
        // appRole picks the party the app is logged in as; the other party is made directly on the
        // backend. The carrier must come before the driver lookup below, because that lookup needs
        // carrierId.
        shipperToken = account(SHIPPER, 3, "赵货主", "130102198001011111", appRole == 3);
        carrierToken = account(CARRIER, 4, "钱师傅", "130102199002022222", appRole == 4);
        vehicleId = call(cb -> http().addVehicle(carrierToken, "冀A12345", "H01", "9.6", "", "", "", "0", "",
                "xsz.jpg", "gua.jpg", "", "yyz.jpg", "", "", "", "rchy.jpg", "", cb))
                .optJSONObject("ret_data").optInt("vehicle_id");
        // The vehicle is approved on the backend right after the app's call adds it.
        backend.approveVehicle(vehicleId);
        synchronized (backend.store()) {
            // Takes the last driver owned by the carrier.
            for (Store.Driver driver : backend.store().drivers.values()) {
                if (driver.owner_user_id == carrierId) driverId = driver.id;
            }
        }
    }

    private String account(String mobile, int role, String name, String idcard, boolean inApp) {
        // The in-app party starts uncertified, so the certification goes through the app's call
        // before it is approved.
        if (inApp) me = loginAs(mobile, role, false);
        int id = inApp ? me.ID : backend.createUser(mobile, role).id;
        String token = inApp ? me.Token : backend.openSession(id);
        if (role == 3) {
            call(cb -> http().authenticateHuoZhuIndividialUser(name, "", "", "f.jpg", "b.jpg", "h.jpg", idcard,
                    PLACE, token, "城市商业银行", "6200000000000001", cb));
        } else {
            // Set for every role except 3, even when the carrier is not the logged-in party.
            carrierId = id;
            call(cb -> http().authenticateChengYunRenIndividialUser(name, "f.jpg", "b.jpg", "h.jpg", idcard,
                    PLACE, token, "城市商业银行", "6200000000000002", cb));
        }
        backend.approveCertification(id);
        if (inApp) {
            // The app's user is refreshed and awaited until it shows status 1, so screens see the
            // approval.
            me.refreshInfo();
            assertTrue(waitFor(() -> me.CertificationStatus == 1));
        }
        return token;
    }

    /** Goods for this many cars (150 yuan a ton, 20 t); returns its id. */
    protected int goods(int company, int cars) {
        // Weight 20 t at a price of 150 gives 150 × 20 = 3000. That is the freight advance passes
        // at loading and unloading.
        return call(cb -> http().publishGoodsInfo(0, "钢材", "盘螺", "河北省", "石家庄市", "长安区", "中山路1号",
                "山东省", "济南市", "历下区", "泉城路2号", 20, 0, 150, 0, "2030-01-01 08:00:00", 0, "孙收货",
                "13700000003", "李装货", "13600000004", 0, 0, cars, 0, company, shipperToken, cb))
                .optJSONObject("ret_data").optInt("goods_id");
    }

    /** The carrier takes a car of the goods; the waybill is then moved on to the status. */
    protected int waybill(int goodsId, int status) {
        // The waybill id comes from ret_data.waybill_id of the add reply.
        int id = call(cb -> http().addWaybill(carrierToken, goodsId, vehicleId, driverId, cb))
                .optJSONObject("ret_data").optInt("waybill_id");
        advance(id, status);
        return id;
    }

    /** Moves the waybill on by the app's calls (4: settled by the back office). */
    protected void advance(int id, int status) {
        // Each step runs only if now is below its status and the target is at or above it. Steps
        // therefore run once and in order, and a target at or below now does nothing.
        int now = stored(id).status;
        if (now < 0 && status >= 0) {
            // Below 0 the waybill is unsigned. Each e-sign call needs the id from the one before
            // it: docId goes into the process, whose flowId is archived before the carrier
            // confirms.
            String docId = call(cb -> http().esignCreateDoc(carrierToken, String.valueOf(id), "", "", "", "", "",
                    "", "钢材", "", "", "", "", "", "", "", "", "", "", "", "", "", cb))
                    .optJSONObject("data").optString("docId");
            String flowId = call(cb -> http().esignCreateSignProcess(carrierToken, id, docId, cb))
                    .optJSONObject("data").optString("flowId");
            call(cb -> http().esignUserSignTaskPlatform(carrierToken, id, 0, cb));
            call(cb -> http().esignUserSignTask(carrierToken, id, 0, cb));
            call(cb -> http().esignArchiveProcess(carrierToken, flowId, cb));
            call(cb -> http().confirmWaybill(id, carrierToken, cb));
        }
        if (now < 1 && status >= 1) {
            call(cb -> http().loadGoods(id, carrierId, 0, 150, 3000, "bill.jpg", "bill.jpg", 20, 0, "site.jpg",
                    carrierToken, cb));
        }
        if (now < 2 && status >= 2) {
            call(cb -> http().unloadGoods(id, carrierId, 0, 150, 3000, "sign.jpg", "sign.jpg", 20, 0, "unload.jpg",
                    carrierToken, cb));
        }
        if (now < 3 && status >= 3) call(cb -> http().confirmGoods(shipperToken, id, "", cb));
        // Settling is done on the backend directly, not through an app call.
        if (now < 4 && status >= 4) backend.settleWaybill(id);
    }

    protected Store.Waybill stored(int id) {
        synchronized (backend.store()) {
            return backend.store().waybills.get(id);
        }
    }

    /** A waybill of new goods, unloaded with this final freight, then received and settled. */
    protected int settledWaybill(double freight) {
        // The waybill is loaded, then unloaded here with the given freight instead of advance's
        // 3000. advance starts from the stored status, so it does not unload again.
        int id = waybill(goods(0, 1), 1);
        call(cb -> http().unloadGoods(id, carrierId, 0, 150, freight, "sign.jpg", "sign.jpg", 20, 0, "unload.jpg",
                carrierToken, cb));
        advance(id, 4);
        return id;
    }
}
