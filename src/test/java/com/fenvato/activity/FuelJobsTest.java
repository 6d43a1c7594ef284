/*
 * Robolectric tests for the gas-station screens. They list stations sorted by distance from the
 * device location, show them as map markers recorded by WaybillJobsTest.MapRecorder, start route
 * intents and pay at a station through a password popup. setUp clears the recorded markers, logs
 * in a user and adds two stations to the in-process backend. Each test then drives the screens and
 * reads the backend store under its lock, as every store access in this class does.
 */
package com.fenvato.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AmapRouteActivity;
import com.fenvato.AppTest;
import com.fenvato.R;
import com.fenvato.TestUtil;
import com.fenvato.vo.User;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import backend.Store;

/** J44 find a gas station and navigate, J45 pay at a station. */
@Config(shadows = WaybillJobsTest.MapRecorder.class, instrumentedPackages = "com.amap.api.maps")
public class FuelJobsTest extends AppTest {
    /**
     * The logged-in user, whose balance the payment tests set and read back.
     */
    private User user;
    private Store.GasStation north;
    private Store.GasStation east;

    @Before
    public void setUp() {
        // The recorder's marker list is static and outlives a test, so it is emptied here for
        // counts such as markers.size() == 3 to hold.
        WaybillJobsTest.MapRecorder.markers.clear();
        user = loginAs("13900000044", User.ROLE_IDV_HOULIER, true);
        // The 5 comes back as the coupon ratio "5%" in the map's info panel, and the 4 as the gun
        // number in the pay intent.
        north = backend.addGasStation("北站加油站", "北路1号", 31.2404, 121.4737, 5, 4,
                Collections.singletonMap("92#", 6.5));
        east = backend.addGasStation("东站加油站", "东路8号", 31.2304, 121.4800, 3, 2,
                Collections.singletonMap("95#", 7.1));
    }

    @Test
    public void findStationOnListAndMapAndNavigate() {
        AddOilListActivity list = open(AddOilListActivity.class, null);
        final RecyclerView rows = list.findViewById(R.id.lv_oil);
        SmartRefreshLayout pull = list.findViewById(R.id.srl_oil);
        // With the location off the fix fails and the pull ends; the next one, location on, fills the list.
        pull.autoRefresh();
        // The first pull, made with location off, only has to end.
        assertTrue(waitFor(() -> !pull.isRefreshing()));
        setDeviceLocation(31.2304, 121.4737);
        // The return value shows that this second pull really starts.
        assertTrue(pull.autoRefresh());
        // From (31.2304, 121.4737), east is 0.0063° of longitude away (599 m) and north 0.01° of
        // latitude away (1.1 km), so east sorts first; prices show two decimals, e.g. 6.5 becomes
        // "6.50元".
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        assertEquals(asList("东站加油站", "95#：7.10元", "东路8号", "599m", "导航", "支付"),
                TestUtil.visibleTexts(rows.getChildAt(0)));
        assertEquals(asList("北站加油站", "92#：6.50元", "北路1号", "1.1km", "导航", "支付"),
                TestUtil.visibleTexts(rows.getChildAt(1)));

        // A pull relocates: beside the north station it comes first.
        setDeviceLocation(31.2400, 121.4737);
        pull.autoRefresh();
        // The wait is keyed on the first row's distance text because the rows reorder only once
        // the new fix has arrived.
        assertTrue(waitFor(() -> "44m".equals(text(rows.getChildAt(0), R.id.tv_distance))));
        assertEquals("北站加油站", text(rows.getChildAt(0), R.id.txt_oilname));
        TestUtil.findText(rows.getChildAt(0), "导航").performClick();
        // The route starts at the device position and ends at the tapped station.
        assertRoute(nextStarted(), 31.2400, 121.4737, north);

        click(list, R.id.iv_map);
        AddOilActivity map = open(AddOilActivity.class, nextStarted());
        List<Marker> markers = WaybillJobsTest.MapRecorder.markers;
        // Three markers: the current position plus the two stations.
        assertTrue(waitFor(() -> markers.size() == 3 && marker("北站加油站") != null));
        assertEquals(new LatLng(31.2400, 121.4737), marker("当前位置").getPosition());
        assertEquals(new LatLng(east.latitude, east.longitude), marker("东站加油站").getPosition());
        Marker northMarker = marker("北站加油站");
        assertEquals(new LatLng(north.latitude, north.longitude), northMarker.getPosition());
        // Fires the marker click listener that the recorder captured, as a tap on the marker
        // would.
        WaybillJobsTest.MapRecorder.markerClick.onMarkerClick(northMarker);
        assertEquals(asList("北站加油站", "优惠劵返还比例：5%", "92#：6.50元", "北路1号", "导航", "支付"),
                TestUtil.visibleTexts(map.findViewById(R.id.layout_info)));
        click(map, R.id.group_daohang);
        assertRoute(nextStarted(), 31.2400, 121.4737, north);
        // Without this pause, the pay tap right after the navigate tap would be dropped.
        pause();
        click(map, R.id.group_zhifu);
        Intent pay = nextStarted();
        assertEquals(ZhiFuActivity.class.getName(), pay.getComponent().getClassName());
        // The pay intent carries the station id and that station's gun number.
        assertEquals(north.id, pay.getIntExtra("gasid", 0));
        assertEquals(4, pay.getIntExtra("gunnumber", 0));

        // Searching again from a new position finds a station added since.
        backend.addGasStation("西站加油站", "西路3号", 31.2300, 121.4600, 2, 1, Collections.singletonMap("0#", 6.9));
        setDeviceLocation(31.2300, 121.4650);
        TestUtil.findText(map.getWindow().getDecorView(), "搜索").performClick();
        // Four markers now: the position plus three stations.
        assertTrue(waitFor(() -> markers.size() == 4 && marker("西站加油站") != null));
        assertEquals(new LatLng(31.2300, 121.4650), marker("当前位置").getPosition());
        assertEquals(new LatLng(31.2300, 121.4600), marker("西站加油站").getPosition());
        // A new search hides the info panel of the station picked earlier.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.layout_info).getVisibility());
    }

    @Test
    public void payAtStation() {
        // 500 minus the 120.5 paid leaves the 379.5 checked at the end.
        setBalance(500);
        ZhiFuActivity pay = openPay(east.id);
        type(pay, R.id.edt_pay_money, "120.5");
        click(pay, R.id.btn_commit);
        PopupWindow popup = passwordPopup();
        assertTrue(TestUtil.visibleTexts(popup.getContentView()).contains("支付金额：120.5元"));
        // The order already exists once the password popup shows, before any password is typed.
        Store.OilOrder order = onlyOrder();
        synchronized (backend.store()) {
            assertEquals(east.id, order.gas_id);
            assertEquals(2, order.gun_number);
            assertEquals(120.5, order.total_money, 0.001);
        }

        // With the password "000000" accepted, the order turns "paid" and the screen finishes with
        // RESULT_OK.
        enterPassword(popup, "000000");
        assertTrue(toastShown("支付成功"));
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        synchronized (backend.store()) {
            assertEquals("paid", order.status);
            assertEquals(379.5, backend.store().users.get(user.ID).account_banlance, 0.001);
        }
    }

    @Test
    public void paymentRefusals() {
        // No intent, so no gasid extra: the screen reports a missing station and closes.
        ZhiFuActivity unknown = open(ZhiFuActivity.class, null);
        assertTrue(toastShown("对方加油站不存在"));
        assertTrue(unknown.isFinishing());

        setBalance(500);
        ZhiFuActivity pay = openPay(north.id);
        // A lone "." is treated as no amount.
        type(pay, R.id.edt_pay_money, ".");
        click(pay, R.id.btn_commit);
        assertTrue(toastShown("请输入支付金额"));
        // 0.001 is below the smallest unit of 0.01.
        type(pay, R.id.edt_pay_money, "0.001");
        click(pay, R.id.btn_commit);
        assertTrue(toastShown("请输入大于1分的金额"));
        synchronized (backend.store()) {
            // Neither refusal reached the backend.
            assertTrue(backend.store().oilOrders.isEmpty());
        }

        type(pay, R.id.edt_pay_money, "80");
        click(pay, R.id.btn_commit);
        // With a wrong password the order stays "created", the balance stays 500 and the screen
        // stays open.
        enterPassword(passwordPopup(), "123456");
        assertTrue(toastShown("支付密码错误"));
        assertFalse(pay.isFinishing());
        Store.OilOrder order = onlyOrder();
        synchronized (backend.store()) {
            assertEquals("created", order.status);
            assertEquals(500, backend.store().users.get(user.ID).account_banlance, 0.001);
        }
    }

    /** A user's pause between two taps: xUtils drops a click within 300 ms (real time) of the last. */
    private static void pause() {
        // The condition never holds, so this idles the full 350 ms, just over the 300 ms window.
        TestUtil.idleUntil(() -> false, 350);
    }

    private ZhiFuActivity openPay(int gasId) {
        Intent intent = new Intent(app(), ZhiFuActivity.class);
        intent.putExtra("gasid", gasId);
        // Gun numbers match setUp: 4 for north and 2 for any other id.
        intent.putExtra("gunnumber", gasId == north.id ? 4 : 2);
        return open(ZhiFuActivity.class, intent);
    }

    private void setBalance(double balance) {
        synchronized (backend.store()) {
            backend.store().users.get(user.ID).account_banlance = balance;
        }
    }

    private Store.OilOrder onlyOrder() {
        synchronized (backend.store()) {
            // Exactly one order must exist; its fields are read later under the lock again.
            assertEquals(1, backend.store().oilOrders.size());
            return backend.store().oilOrders.values().iterator().next();
        }
    }

    /** The password popup, once the order is created and it shows. */
    private PopupWindow passwordPopup() {

        // The popup must exist and also be showing, since an earlier popup can still be the latest
        // one recorded.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void enterPassword(PopupWindow popup, String digits) {
        // Each digit is tapped as a keypad key found by its text.
        for (char digit : digits.toCharArray()) {
            TestUtil.findText(popup.getContentView(), String.valueOf(digit)).performClick();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertRoute(Intent route, double latitude, double longitude, Store.GasStation end) {
        assertEquals(AmapRouteActivity.class.getName(), route.getComponent().getClassName());
        // Missing extras read as 0, which fails against these real coordinates.
        assertEquals(latitude, route.getDoubleExtra("start_lat", 0), 1e-9);
        assertEquals(longitude, route.getDoubleExtra("start_lng", 0), 1e-9);
        assertEquals(end.latitude, route.getDoubleExtra("end_lat", 0), 1e-9);
        assertEquals(end.longitude, route.getDoubleExtra("end_lng", 0), 1e-9);
    }

    /** The shown marker with this title, or null. */
    private static Marker marker(String title) {
        // Returns the first visible marker with that title; hidden markers are skipped.
        for (Marker marker : WaybillJobsTest.MapRecorder.markers) {
            if (title.equals(marker.getTitle()) && marker.isVisible()) return marker;
        }
        return null;
    }
}
