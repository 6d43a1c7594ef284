/*
 * Robolectric tests for the goods screens: browsing with refresh, load-more and address filters;
 * publishing with per-field checks; a read-only detail view; taking goods as a waybill; and the
 * older publish and modify screens, hosted in a bare FragmentActivity. Goods are seeded through
 * the app's own HttpUtils.publishGoodsInfo against the in-process backend, and each seed waits
 * until the store grows by one. The screens are then driven by typing, clicking, turning picker
 * wheels and tapping popup rows. goodsTab keeps the MainActivity controller, so a test can pause
 * and resume the main screen to reload its list after work done in another screen.
 */
package com.fenvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvato.AppTest;
import com.fenvato.R;
import com.fenvato.TestUtil;
import com.fenvato.fragment.GoodsManageFragment;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

/**
 * The goods jobs (J14-J18): browse, publish, view and take goods, and the older goods screens.
 */
public class GoodsJobsTest extends AppTest {
    /**
     * Province, city and district triples, used as the from and to addresses in seedGoods.
     */
    private static final String[] HEBEI = {"河北省", "石家庄市", "长安区"};
    private static final String[] BEIJING = {"北京市", "北京市", "东城区"};
    private static final String[] TIANJIN = {"天津市", "天津市", "和平区"};

    /**
     * Set by goodsTab. j15 and j17 pause and resume it, then wait for the list to show the change.
     */
    private ActivityController<MainActivity> mainController;

    // ---- J14 ----

    @Test
    public void j14BrowseRefreshLoadMoreAndFilterGoods() {
        // The ready condition below waits for this position to set the user's province to 河北省.
        setDeviceLocation(38.04, 114.54);
        String shipper = shipper("13800000001");
        // Eleven Hebei goods: a first page of 10 and one left over.
        for (int i = 0; i < 11; i++) seedGoods(shipper, "煤炭" + i, HEBEI, BEIJING);
        // The only Tianjin goods, the one the origin filter has to exclude at first.
        seedGoods(shipper("13800000002"), "钢材", TIANJIN, BEIJING);
        loginAs("13900000001", 2, true);
        // The tab opens only once the location has filled in the user's province, which seeds the
        // origin filter.
        MainActivity main = goodsTab(() -> "河北省".equals(app().getLoginUser().UserProvince));

        // The origin filter starts at the located province and city: the Tianjin goods are left out.
        assertTrue(waitFor(() -> rows(main) == 10));
        assertEquals("石家庄市", ((TextView) main.findViewById(R.id.nas_from).findViewById(R.id.spinner_text)).getText().toString());
        seedGoods(shipper, "新煤", HEBEI, BEIJING);
        assertTrue(refreshLayout(main).autoRefresh());
        // A refresh reloads the first page: still 10 rows, but the newly seeded goods is among
        // them.
        assertTrue(waitFor(() -> rows(main) == 10 && shown(main, "新煤")));
        assertTrue(refreshLayout(main).autoLoadMore());
        // Load-more appends the remaining two, for 12 of the 12 Hebei goods.
        assertTrue(waitFor(() -> rows(main) == 12));

        pickAddress(main, R.id.nas_from, "天津市", "天津市", null);
        // With the origin set to Tianjin, only the steel goods is left.
        assertTrue(waitFor(() -> rows(main) == 1 && shown(main, "钢材")));
        pickAddress(main, R.id.nas_to, "河北省", "石家庄市", null);
        // The steel goods goes to Beijing, so a Hebei destination leaves nothing and the empty
        // message shows.
        assertTrue(waitFor(() -> shown(main, "您当前没有货源！")));
        assertFalse(shown(main, "钢材"));
    }

    @Test
    public void j14ShipperSeesOwnGoodsOnlyAndMayPublish() {
        seedGoods(shipper("13800000002"), "别人的货", HEBEI, BEIJING);
        // Role 3 is the role shipper() gives its users.
        loginAs("13800000001", 3, true);
        seedGoods(app().getLoginUser().Token, "自己的货", HEBEI, BEIJING);
        MainActivity main = goodsTab(() -> true);
        // The other shipper's goods is not listed, only the user's own.
        assertTrue(waitFor(() -> rows(main) == 1 && shown(main, "自己的货")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_add_good).getVisibility());
        // No row offers the take-goods button.
        assertFalse("a shipper takes no goods", shown(main, "生成运单"));
    }

    // ---- J15 ----

    @Test
    public void j15PublishGoods() {
        loginAs("13800000001", 1, true);
        MainActivity main = goodsTab(() -> true);
        assertTrue(waitFor(() -> shown(main, "您当前没有货源！")));
        click(main, R.id.btn_add_good);
        // The add button starts AddGoodsActivity in publish mode.
        AddGoodsActivity add = open(AddGoodsActivity.class, nextStarted());
        fillGoodsForm(add);

        // A blank name is refused and the form stays open.
        type(add, R.id.fabuhuoyuan_editname, "");
        click(add, R.id.fabuhuoyuan_ok);
        assertEquals("货物名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        type(add, R.id.fabuhuoyuan_editname, "钢管");
        click(add, R.id.fabuhuoyuan_ok);
        assertTrue(toastShown("发布成功"));
        assertTrue(add.isFinishing());
        synchronized (backend.store()) {
            assertEquals(1, backend.store().goods.size());
            Store.Goods goods = lastGoods();
            assertEquals("钢管", goods.goods_name);
            // Wheel indices 3, 0, 1 from fillGoodsForm land on this province, city and district.
            assertEquals("河北省石家庄市桥西区", goods.from_province + goods.from_city + goods.from_district);
            // The destination city has no districts, so to_district adds nothing.
            assertEquals("广东省东莞市", goods.to_province + goods.to_city + goods.to_district);
            assertEquals(3, goods.need_car_num);
            assertEquals(1, goods.pay_type);
            assertEquals(1, goods.transport_mode);
            assertEquals(1, goods.carrier_company);
            assertEquals(12.5, goods.goods_weight, 0.001);
            assertEquals("13700000002", goods.consignee_mobile);
            // load_time is in seconds, on a whole minute; times 1000 gives milliseconds for Date,
            // and the year comes from pick(2030).
            assertEquals(0, goods.load_time % 60);
            assertEquals("2030", new java.text.SimpleDateFormat("yyyy").format(new java.util.Date(goods.load_time * 1000)));
        }
        // Pausing and resuming the main screen reloads its list.
        mainController.pause().resume();
        assertTrue(waitFor(() -> rows(main) == 1 && shown(main, "钢管")));
    }

    @Test
    public void j15PublishChecksEachFieldInTurnAndPerCarNeedsNoWeight() {
        loginAs("13800000001", 3, true);
        AddGoodsActivity add = open(AddGoodsActivity.class, null);
        // The agreement checkbox is checked before any field.
        click(add, R.id.fabuhuoyuan_ok);
        assertEquals("需要您仔细阅读相关协议，并同意", ShadowToast.getTextOfLatestToast());
        fillGoodsForm(add);
        // Each row pairs a field id with the message shown when only that field is empty.
        Object[][] checks = {{R.id.fabuhuoyuan_edit_car, "需要车辆数不能为空！"}, {R.id.fabuhuoyuan_editprice, "定价不能为空！"},
                {R.id.fabuhuoyuan_editremark, "货物描述不能为空！"}, {R.id.fabuhuoyuan_loader, "装货人姓名不能为空！"},
                {R.id.fabuhuoyuan_loader_tel, "装货人联系方式不能为空！"}, {R.id.fabuhuoyuan_load_time, "装货时间不能为空！"},
                {R.id.fabuhuoyuan_receiver, "收货人姓名不能为空！"}, {R.id.fabuhuoyuan_receiver_tel, "收货人联系方式不能为空！"},
                {R.id.fabuhuoyuan_birthland, "发货地地址不能为空！"}, {R.id.fabuhuoyuan_from, "发货地详细地址不能为空！"},
                {R.id.fabuhuoyuan_destination, "目的地地址不能为空！"}, {R.id.fabuhuoyuan_to, "目的地详细地址不能为空！"}};
        checkEachEmpty(add, R.id.fabuhuoyuan_ok, checks);
        // A lone "." in the price counts as empty.
        type(add, R.id.fabuhuoyuan_editprice, ".");
        click(add, R.id.fabuhuoyuan_ok);
        assertEquals("定价不能为空！", ShadowToast.getTextOfLatestToast());
        type(add, R.id.fabuhuoyuan_editprice, "80");
        type(add, R.id.fabuhuoyuan_editweight, "");
        type(add, R.id.fabuhuoyuan_editvolume, "");
        click(add, R.id.fabuhuoyuan_ok);
        // Weight and volume may not both be blank under the default quote way.
        assertEquals("货物重量和体积不能同时为空！", ShadowToast.getTextOfLatestToast());
        // Quoting per car drops the weight check; the goods is then stored with weight 0 and
        // quote_way 1.
        add.findViewById(R.id.fabuhuoyuan_way1).performClick();
        type(add, R.id.fabuhuoyuan_edit_car, "1");
        click(add, R.id.fabuhuoyuan_ok);
        assertTrue(toastShown("发布成功"));
        synchronized (backend.store()) {
            Store.Goods goods = lastGoods();
            assertEquals(1, goods.quote_way);
            assertEquals(0, goods.goods_weight, 0);
        }
    }

    // ---- J16 ----

    @Test
    public void j16ViewGoodsReadOnly() {
        loginAs("13900000001", 4, true);
        seedGoods(shipper("13800000001"), "玉米", HEBEI, BEIJING);
        MainActivity main = goodsTab(() -> true);
        assertTrue(waitFor(() -> rows(main) == 1));
        // Tapping a row opens AddGoodsActivity in detail mode.
        row(main, 0).performClick();
        AddGoodsActivity detail = open(AddGoodsActivity.class, nextStarted());
        assertEquals("货源详情", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        List<String> texts = TestUtil.visibleTexts(detail.getWindow().getDecorView());
        // The texts come from seedGoods: loader name and phone joined by "/", and the load time in
        // full.
        assertTrue(texts.toString(), texts.contains("玉米") && texts.contains("张三/13700000001")
                && texts.contains("河北省石家庄市长安区") && texts.contains("2030-01-02 08:00:00"));
        // Read-only: no commit bar, the agreement pre-checked and the fields not focusable.
        assertEquals(View.GONE, detail.findViewById(R.id.ly_commit).getVisibility());
        assertTrue(((CheckBox) detail.findViewById(R.id.fabuhuoyuan_agree)).isChecked());
        assertFalse(detail.findViewById(R.id.fabuhuoyuan_editname).isFocusable());
        click(detail, R.id.fabuhuoyuan_load_time);
        click(detail, R.id.fabuhuoyuan_birthland);
        // Taps on the time and address fields open no picker.
        assertNull("no picker opens", picker());
    }

    // ---- J17 ----

    @Test
    public void j17TakeGoods() {
        seedGoods(shipper("13800000001"), "化肥", HEBEI, BEIJING);
        String token = loginAs("13900000001", 2, true).Token;
        // Registers a driver and a vehicle through the app's calls; the callbacks get a null
        // context.
        HttpUtils.getIntance().addDriverPicture(token, "王师傅", "13600000001", "", "", "", "", "",
                new CommonStringCallback(null, 0));
        HttpUtils.getIntance().addVehiclePicture(token, "冀A12345", "", "", "", "", "", "",
                new CommonStringCallback(null, 0));
        // Both registrations are asynchronous, so the test waits for the store to hold one of
        // each.
        assertTrue(waitFor(() -> {
            synchronized (backend.store()) {
                return backend.store().drivers.size() == 1 && backend.store().vehicles.size() == 1;
            }
        }));
        int vehicleId;
        synchronized (backend.store()) {
            vehicleId = backend.store().vehicles.keySet().iterator().next();
        }
        // The vehicle is approved directly in the backend before the take screen is opened.
        backend.approveVehicle(vehicleId);

        MainActivity main = goodsTab(() -> true);
        // "剩余2车" is the remaining car count shown for the seeded goods.
        assertTrue(waitFor(() -> rows(main) == 1 && shown(main, "剩余2车")));
        TestUtil.findText(row(main, 0), "生成运单").performClick();
        AddWaybillActivity take = open(AddWaybillActivity.class, nextStarted());
        click(take, R.id.btn_waybill_add);
        assertEquals("请选择司机", ShadowToast.getTextOfLatestToast());
        click(take, R.id.ns_driver);
        // The driver list loads asynchronously, so the tap is retried until its row shows.
        assertTrue(waitFor(() -> tapInPopup(take, "王师傅/13600000001")));
        click(take, R.id.btn_waybill_add);
        assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
        // Both refusals happened before anything was sent.
        synchronized (backend.store()) {
            assertTrue(backend.store().waybills.isEmpty());
        }
        click(take, R.id.ns_vehicle);
        assertTrue(tapInPopup(take, "冀A12345"));
        click(take, R.id.btn_waybill_add);
        assertTrue(toastShown("摘单成功"));
        assertTrue(take.isFinishing());
        synchronized (backend.store()) {
            Store.Waybill waybill = backend.store().waybills.values().iterator().next();
            assertEquals("王师傅", waybill.driver_name);
            assertEquals("冀A12345", waybill.car_plate_number);
            // Taking the goods drops its remaining count from 2 to 1.
            assertEquals(1, lastGoods().remain_car_num);
        }
        mainController.pause().resume();
        assertTrue(waitFor(() -> shown(main, "剩余1车")));
    }

    // ---- J18 ----

    @Test
    public void j18OlderGoodsScreensPublishAndModify() {
        seedGoods(shipper("13800000002"), "别人的货", HEBEI, BEIJING);
        loginAs("13800000001", 1, true);
        // The older GoodsManageFragment runs on its own inside a plain FragmentActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GoodsManageFragment()).commitNow();
        // The other shipper's goods is not listed here either.
        assertTrue(waitFor(() -> shown(host, "您当前没有货源！")));
        TestUtil.findText(host.getWindow().getDecorView(), "发布货源").performClick();
        FaBuHuoYuanActivity publish = open(FaBuHuoYuanActivity.class, nextStarted());
        fillGoodsForm(publish);
        // The older form also needs a goods type and a business type, each chosen from a popup.
        click(publish, R.id.fabuhuoyuan_good_type);
        assertTrue(tapInPopup(publish, "钢铁"));
        click(publish, R.id.fabuhuoyuan_bussiness_type);
        assertTrue(tapInPopup(publish, "城市配送"));
        click(publish, R.id.fabuhuoyuan_commit);
        assertTrue(toastShown("发布成功"));
        synchronized (backend.store()) {
            Store.Goods goods = lastGoods();
            assertEquals("钢铁", goods.goods_type);
            assertEquals("城市配送", goods.bussiness_type);
            assertEquals("河北省", goods.from_province);
        }

        // The new goods shows only after a refresh.
        refreshLayout(host).autoRefresh();
        assertTrue(waitFor(() -> rows(host) == 1 && shown(host, "钢管")));
        row(host, 0).performClick();
        FaBuHuoYuanActivity modify = open(FaBuHuoYuanActivity.class, nextStarted());
        // Tapping a row opens the same screen in modify mode, prefilled from the goods.
        assertEquals("修改货源", ((TextView) modify.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(TestUtil.visibleTexts(modify.getWindow().getDecorView()).contains("城市配送"));
        type(modify, R.id.fabuhuoyuan_editprice, "150");
        click(modify, R.id.fabuhuoyuan_modify);
        assertTrue(toastShown("修改成功"));
        synchronized (backend.store()) {
            Store.Goods goods = lastGoods();
            // The price is updated and the earlier popup choices are kept.
            assertEquals(150, goods.price, 0.001);
            assertEquals("钢铁", goods.goods_type);
            assertEquals("城市配送", goods.bussiness_type);
        }
    }

    @Test
    public void j18OlderPublishChecksGoodsTypeAndLogin() {
        loginAs("13800000001", 3, true);
        FaBuHuoYuanActivity publish = open(FaBuHuoYuanActivity.class, null);
        fillGoodsForm(publish);
        // Without a goods type the older form refuses, and nothing is stored.
        click(publish, R.id.fabuhuoyuan_commit);
        assertEquals("货物类型不能为空！", ShadowToast.getTextOfLatestToast());
        synchronized (backend.store()) {
            assertTrue(backend.store().goods.isEmpty());
        }

        // After logout the publish button only asks for a login and starts no screen.
        app().getLoginUser().logout();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GoodsManageFragment()).commitNow();
        TestUtil.findText(host.getWindow().getDecorView(), "发布货源").performClick();
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted());
    }

    // ---- helpers ----

    /** Opens the main screen once the condition holds and switches to the goods tab. */
    private MainActivity goodsTab(java.util.function.BooleanSupplier ready) {
        // setup() takes the activity through create, start and resume.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // The wait comes before switching tabs, so the tab loads with the state the test needs.
        assertTrue(waitFor(ready));
        click(main, R.id.btn_goods);
        return main;
    }

    private static SmartRefreshLayout refreshLayout(android.app.Activity screen) {
        return (SmartRefreshLayout) screen.findViewById(R.id.srl_goods);
    }

    /** Goods in the list; none while the empty-list message stands in its place. */
    private static int rows(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.lv_goods);
        // Counts adapter items, so rows that were never laid out count too.
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(android.app.Activity screen, int position) {
        // findViewHolderForAdapterPosition gives null for a position without a bound view, so only
        // rows on screen can be fetched.
        return ((RecyclerView) screen.findViewById(R.id.lv_goods)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean shown(android.app.Activity screen, String text) {
        // Matches on the joined text, so a part of any text counts, e.g. "剩余2车".
        return TestUtil.visibleTexts(screen.getWindow().getDecorView()).toString().contains(text);
    }

    /** Fills every field of the publishing form (both generations), the pickers included. */
    private void fillGoodsForm(android.app.Activity form) {
        type(form, R.id.fabuhuoyuan_edit_car, "3");
        type(form, R.id.fabuhuoyuan_editname, "钢管");
        type(form, R.id.fabuhuoyuan_editprice, "80");
        type(form, R.id.fabuhuoyuan_editweight, "12.5");
        type(form, R.id.fabuhuoyuan_editvolume, "30");
        type(form, R.id.fabuhuoyuan_editsun_price, "5");
        type(form, R.id.fabuhuoyuan_editsun_weight, "0.1");
        form.findViewById(R.id.fabuhuoyuan_payway1).performClick();
        form.findViewById(R.id.fabuhuoyuan_zhai).performClick();
        form.findViewById(R.id.fabuhuoyuan_company_tian).performClick();
        type(form, R.id.fabuhuoyuan_editremark, "无缝钢管");
        type(form, R.id.fabuhuoyuan_loader, "李四");
        type(form, R.id.fabuhuoyuan_loader_tel, "13700000001");
        type(form, R.id.fabuhuoyuan_receiver, "王五");
        type(form, R.id.fabuhuoyuan_receiver_tel, "13700000002");
        type(form, R.id.fabuhuoyuan_from, "建设路1号");
        type(form, R.id.fabuhuoyuan_to, "长安街2号");
        // The time picker's first wheel is set to 2030; the other wheels keep their values.
        click(form, R.id.fabuhuoyuan_load_time);
        pick(2030);
        // The address picker opens only once its data has loaded, so the click is repeated until a
        // picker shows.
        assertTrue("address data loaded", waitFor(() -> {
            click(form, R.id.fabuhuoyuan_birthland);
            return picker() != null;
        }));
        // Province, city and district indices, giving 河北省石家庄市桥西区.
        pick(3, 0, 1);
        click(form, R.id.fabuhuoyuan_destination);
        pick(7); // 广东省东莞市, a city without districts
        // Clicking toggles the checkbox, so it is clicked only while unchecked.
        if (!((CheckBox) form.findViewById(R.id.fabuhuoyuan_agree)).isChecked()) {
            form.findViewById(R.id.fabuhuoyuan_agree).performClick();
        }
    }

    /** Empties each field in turn: the commit shows its message and nothing is sent. */
    private void checkEachEmpty(android.app.Activity form, int commit, Object[][] checks) {
        for (Object[] check : checks) {
            TextView field = form.findViewById((Integer) check[0]);
            // The text is kept and restored, so each check has exactly one field empty.
            CharSequence kept = field.getText().toString();
            field.setText("");
            click(form, commit);
            assertEquals(check[1], ShadowToast.getTextOfLatestToast());
            field.setText(kept);
        }
        // None of the refused commits stored any goods.
        synchronized (backend.store()) {
            assertTrue(backend.store().goods.isEmpty());
        }
    }

    /** The picker dialog that is showing, or null. */
    private static Dialog picker() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog; a picker is known by its view tagged "submit".
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow().getDecorView().findViewWithTag("submit") != null) return dialog;
        }
        return null;
    }

    /** In the picker shown last, turns the wheels to these values in order, then confirms. */
    private static void pick(int... values) {
        Dialog dialog = picker();
        assertNotNull("no picker", dialog);
        View root = dialog.getWindow().getDecorView();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        collectWheels(root, wheels);
        for (int i = 0; i < values.length; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            // setValue alone does not call the change listener, so the listener is read by
            // reflection and called as a real turn would call it.
            wheel.setValue(values[i]);
            NumberPicker.OnValueChangeListener turned = ReflectionHelpers.getField(wheel, "mOnValueChangeListener");
            if (turned != null) turned.onValueChange(wheel, old, values[i]);
        }
        // Confirms the picker.
        root.findViewWithTag("submit").performClick();
        TestUtil.idleUntil(() -> true, 0);
    }

    private static void collectWheels(View view, List<NumberPicker> wheels) {
        // Depth-first, so the wheels come in layout order: the first value in pick goes to the
        // first wheel.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectWheels(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    /** The content of the popup window the screen shows last, or null. */
    private static View popup(android.app.Activity screen) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews();
        // The newest window is taken; if it is not a popup window, the result is null.
        View last = views.get(views.size() - 1);
        return last.getClass().getName().contains("Popup") ? last : null;
    }

    /** Taps the row with this text in the popup shown last; false when there is none. */
    private static boolean tapInPopup(android.app.Activity screen, String text) {
        View root = popup(screen);
        View view = root == null ? null : TestUtil.findText(root, text);
        // Returning false lets a caller retry inside waitFor.
        if (view == null) return false;
        tap(view);
        return true;
    }

    /** Taps a text as a finger would: on its row of a list, or on the first clickable view holding it. */
    private static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A row in an AdapterView needs performItemClick to reach its item listener; a plain
            // click on the row would not.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
            // Otherwise the first ancestor with a click listener gets the click; if none has one,
            // nothing is clicked.
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
        }
        TestUtil.idleUntil(() -> true, 0);
    }

    /** Picks province, city and (when given) area in the address selector's popup, then OK. */
    private void pickAddress(android.app.Activity screen, int selector, String province, String city, String area) {
        click(screen, selector);
        View root = popup(screen);
        assertNotNull("no address popup", root);
        // Province, city and area are tapped in that order, as a user would, before 确定.
        tap(TestUtil.findText(root.findViewById(R.id.lv_province), province));
        tap(TestUtil.findText(root.findViewById(R.id.lv_city), city));
        if (area != null) tap(TestUtil.findText(root.findViewById(R.id.lv_area), area));
        tap(TestUtil.findText(root, "确定"));
    }

    /** The goods published last; call it holding the store's lock. */
    private Store.Goods lastGoods() {
        Store.Goods last = null;
        // Returns the last value the map's iteration yields, or null when there is none.
        for (Store.Goods goods : backend.store().goods.values()) last = goods;
        return last;
    }

    private String shipper(String mobile) {
        // Creates a role-3 user and returns its session token.
        return backend.openSession(backend.createUser(mobile, 3).id);
    }

    /** Publishes goods for the shipper through the app's own call, loader 张三, load time 2030-01-02 08:00. */
    private void seedGoods(String token, String name, String[] from, String[] to) {
        // Counting first lets the wait check for exactly one new goods.
        final int before;
        synchronized (backend.store()) {
            before = backend.store().goods.size();
        }
        HttpUtils.getIntance().publishGoodsInfo(0, name, "散装", from[0], from[1], from[2], "1号", to[0], to[1], to[2],
                "2号", 10, 20, 100, 0, "2030-01-02 08:00:00", 0, "李四", "13700000002", "张三", "13700000001", 0, 0, 2,
                0, 0, token, new CommonStringCallback(null, 0));
        // The publish call is asynchronous.
        assertTrue(waitFor(() -> {
            synchronized (backend.store()) {
                return backend.store().goods.size() == before + 1;
            }
        }));
    }
}
