/*
 * Exercises the carrier's vehicle and driver screens, both the list screens and several
 * generations of add and modify forms, against the test backend. Tests seed vehicles and drivers
 * straight into backend.store() through vehicleOf and driverOf. They drive the forms with type,
 * pick, toggle and choose, then read the stored records under the store's lock. Those reads check
 * the saved fields and that each uploaded picture name is a key in the store's files map. Lists
 * page through SmartRefreshLayout. reloadFailsOnResume points HttpUtils at an address where
 * loading fails for one pause and resume, then restores the backend URL, so a later page load is
 * checked for keeping the same rows. Many tests expect a refusal toast for a missing field before
 * a commit succeeds.
 */
package com.fenvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.fenvato.AppTest;
import com.fenvato.R;
import com.fenvato.TestUtil;
import com.fenvato.fragment.VehicleManageFragment;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.DriverItem;
import com.fenvato.vo.User;
import com.fenvato.vo.VehicleItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Jobs J35-J39: the carrier's vehicles and drivers, in both generations of the screens. */
public class FleetJobsTest extends AppTest {
    /**
     * The file name handed to pick for every photo field in these tests.
     */
    private static final String PICTURE = "licence.jpg";
    /**
     * The toast the older forms show after a licence photo is picked, when no licence details are
     * read from it.
     */
    private static final String NOT_READ = "未能识别证件信息，请手动填写";

    // ---- J35 ----

    @Test
    public void vehicleListRefreshesLoadsMoreAndSaysWhenEmpty() {
        User carrier = loginAs("13800000001", 4, true);
        ActivityController<VehicleManagerActivity> shown = openFromMine(R.id.btn_vehicle_manager, VehicleManagerActivity.class);
        VehicleManagerActivity screen = shown.get();
        // No vehicles have been seeded yet, so the list shows its empty message.
        assertTrue(waitFor(() -> shows(screen, "您当前没有车辆，请添加！")));

        // Eleven plates are made by %05d, from the one ending 00000 to the one ending 00010; only
        // i == 0 gets status 1, approved. With ten rows on the first page, the eleventh arrives
        // only with loadMore.
        for (int i = 0; i < 11; i++) vehicleOf(carrier.ID, String.format("京A%05d", i), i == 0 ? 1 : 0);
        SmartRefreshLayout refresh = screen.findViewById(R.id.srl_vehicle);
        // autoRefresh answers whether it started a refresh, so a refused start fails here rather
        // than as a timeout.
        assertTrue(refresh.autoRefresh());
        assertTrue(waitFor(() -> !refresh.isRefreshing() && shows(screen, "京A00000")));
        RecyclerView list = screen.findViewById(R.id.lv_vehicle);
        // The first page holds ten of the eleven seeded vehicles.
        assertEquals(10, list.getAdapter().getItemCount());
        // These texts are built from the car type, the length of 13 and the max_capacity of 30000
        // that vehicleOf stores.
        assertTrue(shows(screen, "车型：牵引车/13.0米"));
        assertTrue(shows(screen, "最大载重30000.0千克"));
        View firstRow = list.findViewHolderForAdapterPosition(0).itemView;
        // Only the first seeded vehicle is approved, and its row shows the certification badge.
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.iv_authen).getVisibility());

        loadMore(refresh);
        assertEquals(11, list.getAdapter().getItemCount());

        // After a reload that failed, another page load must neither drop rows nor repeat them, so
        // the count stays at 11.
        reloadFailsOnResume(shown);
        loadMore(refresh);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void certifiedCarrierAddsVehicleWithPhotosAndOwnerStatement() {
        loginAs("13800000002", 4, true);
        VehicleManagerActivity vehicles = open(VehicleManagerActivity.class, null);
        click(vehicles, R.id.btn_add);
        Intent next = nextStarted();
        assertEquals(AddVehicleActivity.class.getName(), next.getComponent().getClassName());
        AddVehicleActivity screen = open(AddVehicleActivity.class, next);
        fillVehicleForm(screen);
        // Switching this on reveals the owner-statement block that the commit then requires.
        toggle(screen, R.id.sb_is_legal);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_shengming).getVisibility());
        // The first commit is made before the statement is agreed to, and it must be refused.
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("请同意车主声明"));
        toggle(screen, R.id.cb_agree_shengming);
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("添加成功"));
        assertTrue(screen.isFinishing());

        synchronized (backend.store()) {
            // This test stores only one vehicle, so the first value of the map is the one just
            // added.
            Store.Vehicle vehicle = backend.store().vehicles.values().iterator().next();
            assertEquals("京A12345", vehicle.plate_number);
            assertEquals("Q00", vehicle.car_type);
            assertEquals(13.0, vehicle.car_length, 0);
            // Each of the five picture names the vehicle refers to must have been uploaded into
            // the files map.
            for (String name : new String[]{vehicle.pic_xsz_main, vehicle.pic_xsz_gua, vehicle.pic_rchy,
                    vehicle.pic_yyz, vehicle.pic_shengming}) {
                assertTrue(name, backend.store().files.containsKey(name));
            }
        }
    }

    @Test
    public void ownerStatementSwitchedOffAgainIsNotSent() {
        loginAs("13800000008", 4, true);
        AddVehicleActivity screen = open(AddVehicleActivity.class, null);
        fillVehicleForm(screen);
        // The switch is turned on, the statement preview is opened and closed, and the switch is
        // turned off again before the commit.
        toggle(screen, R.id.sb_is_legal);
        click(screen, R.id.btn_preview_shengming);
        ShadowDialog.getLatestDialog().dismiss();
        toggle(screen, R.id.sb_is_legal);
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("添加成功"));
        synchronized (backend.store()) {
            // With the switch off, no statement picture name is stored, only an empty string.
            assertEquals("", backend.store().vehicles.values().iterator().next().pic_shengming);
        }
    }

    @Test
    public void vehicleFormsRefuseBeforeCertificationAndWithoutPlate() {
        // With the last loginAs argument false, the list refuses to open the add form.
        loginAs("13800000003", 4, false);
        VehicleManagerActivity vehicles = open(VehicleManagerActivity.class, null);
        click(vehicles, R.id.btn_add);
        assertTrue(toastShown("无法添加车辆，请您先实名认证"));
        // A null next intent shows that the refused click started no activity.
        assertNull(nextStarted());

        // The forms and commits arrays are matched by index, so each form is paired with its own
        // commit button.
        Class<?>[] forms = {AddVehicleActivity.class, AddVehicleActivitynew.class, AddVehiclePictureActivity.class};
        int[] commits = {R.id.btn_commit, R.id.btn_add_vehicle, R.id.btn_commit};
        for (int i = 0; i < forms.length; i++) {
            // Toasts are cleared so each form's check sees only its own toast.
            ShadowToast.reset();
            click(open(forms[i].asSubclass(Activity.class), null), commits[i]);
            assertTrue(forms[i].getSimpleName(), toastShown("请填写车牌号"));
        }
        synchronized (backend.store()) {
            assertTrue(backend.store().vehicles.isEmpty());
        }
    }

    @Test
    public void olderVehicleListShowsApprovedVehicles() {
        User carrier = loginAs("13800000004", 2, true);
        // This vehicle starts at status 0, in review.
        int id = vehicleOf(carrier.ID, "京B00001", 0);
        // The older vehicle list is a fragment, so a bare FragmentActivity hosts it; commitNow
        // attaches it before the wait starts.
        ActivityController<FragmentActivity> shown = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = shown.get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new VehicleManageFragment()).commitNow();
        // Only an in-review vehicle exists so far, and the fragment still shows its empty message.
        assertTrue(waitFor(() -> shows(host, "您当前没有车辆，请从后台添加！")));

        // Approving the first vehicle and adding ten approved ones, plates ending 00002 to 00011,
        // makes eleven approved vehicles in all.
        backend.approveVehicle(id);
        for (int i = 2; i <= 11; i++) vehicleOf(carrier.ID, String.format("京B%05d", i), 1);
        SmartRefreshLayout refresh = host.findViewById(R.id.srl_vehicle);
        refresh.autoRefresh();
        assertTrue(waitFor(() -> shows(host, "京B00001")));
        RecyclerView list = host.findViewById(R.id.lv_vehicle);
        loadMore(refresh);
        // All eleven rows are present after the second page.
        assertEquals(11, list.getAdapter().getItemCount());

        reloadFailsOnResume(shown);
        loadMore(refresh);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void olderAddVehicleReadsLicenceAfterPickAndAddsVehicle() {
        loginAs("13800000005", 4, true);
        AddVehicleActivitynew screen = open(AddVehicleActivitynew.class, null);
        // pick takes the button to press, the file to hand back and the preview view that should
        // show it.
        pick(screen, R.id.btn_pic_jiashizheng_pos, PICTURE, R.id.iv_preview_xingcezheng_main);
        assertTrue(toastShown(NOT_READ));
        ShadowToast.reset();
        pick(screen, R.id.btn_pic_jiashizheng_neg, PICTURE, R.id.iv_preview_xingcezheng_fan);
        assertTrue(toastShown(NOT_READ));

        // The fields and values arrays are matched by index, fifteen entries each, so both arrays
        // must change together.
        int[] fields = {R.id.ee_car_num, R.id.ee_car_type, R.id.ee_car_vin, R.id.ee_owner, R.id.ee_model,
                R.id.ee_engine, R.id.ee_use_property, R.id.ee_from_department, R.id.ee_first_issue_date,
                R.id.ee_first_register_date, R.id.ee_cross_weight, R.id.ee_row_number, R.id.ee_recordId,
                R.id.ee_inspection_record, R.id.ee_note};
        String[] values = {"京A54321", "重型半挂牵引车", "LVIN0001", "某某物流有限公司", "某某牌", "ENG0001", "货运",
                "某市公安局交通警察支队", "2020-01-02", "2020-01-01", "25000", "110100000001", "1101000001",
                "检验有效期至2025年01月", "无"};
        for (int i = 0; i < fields.length; i++) type(screen, fields[i], values[i]);
        pick(screen, R.id.btn_pic_rencheheying, PICTURE, R.id.iv_preview_rencheheying);
        pick(screen, R.id.btn_pic_yunyingzheng, PICTURE, R.id.iv_preview_yingyunzheng);
        click(screen, R.id.btn_preview_shengming);
        // The statement preview opens a dialog, which is closed before the commit.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        click(screen, R.id.btn_add_vehicle);
        assertTrue(toastShown("添加成功"));

        synchronized (backend.store()) {
            Store.Vehicle vehicle = backend.store().vehicles.values().iterator().next();
            assertEquals("京A54321", vehicle.plate_number);
            assertEquals("LVIN0001", vehicle.frame_number);
            assertEquals("某某物流有限公司", vehicle.owner);
            // The plate colour is never typed in this test, so the "2" is filled in by the form
            // itself.
            assertEquals("2", vehicle.plate_color);
            // No trailer licence was picked on this form, so its picture name is stored empty.
            assertEquals("", vehicle.pic_xsz_gua);
            assertTrue(backend.store().files.containsKey(vehicle.pic_yyz));
        }
    }

    @Test
    public void addVehicleByPicturesWithTrailer() {
        loginAs("13800000006", 2, true);
        AddVehiclePictureActivity screen = open(AddVehiclePictureActivity.class, null);
        type(screen, R.id.ee_car_num, "京A66666");
        // Turning on the trailer switch brings in the trailer plate field and makes a trailer
        // licence photo required.
        toggle(screen, R.id.sb_is_legal_gua);
        type(screen, R.id.ee_car_num_gua, "京G6666挂");
        pick(screen, R.id.iv_pic_from_cca_pos, PICTURE, R.id.iv_preview_xingcezheng_main);
        pick(screen, R.id.iv_pic_from_cca_neg, PICTURE, R.id.iv_preview_xingcezheng_fan);
        pick(screen, R.id.iv_pic_from_yingyunzheng, PICTURE, R.id.iv_preview_yingyunzheng);
        // The refusals come in a fixed order: the person-and-vehicle photo is asked for before the
        // trailer licence.
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("请添加人车合影图片"));
        pick(screen, R.id.iv_pic_from_rencheheying, PICTURE, R.id.iv_preview_rencheheying);
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("请添加挂车行驶证图片"));
        pick(screen, R.id.iv_pic_from_xingcezhengguan, PICTURE, R.id.iv_preview_xingcezheng_gua);
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("添加成功"));

        synchronized (backend.store()) {
            Store.Vehicle vehicle = backend.store().vehicles.values().iterator().next();
            assertEquals("京A66666", vehicle.plate_number);
            assertEquals("京G6666挂", vehicle.trailer_plate);
            assertTrue(backend.store().files.containsKey(vehicle.pic_xsz_gua));
            assertTrue(backend.store().files.containsKey(vehicle.pic_xsz_fan));
        }
    }

    // ---- J36 ----

    @Test
    public void modifyVehicleLicenceSendsItBackToReview() {
        User carrier = loginAs("13800000007", 4, true);
        // Only the ID is set on the item; the screen receives it as the "VehicleItem" extra.
        VehicleItem item = new VehicleItem();
        item.ID = vehicleOf(carrier.ID, "京C00001", 1);
        ModifyVehicleActivity screen = open(ModifyVehicleActivity.class,
                new Intent(app(), ModifyVehicleActivity.class).putExtra("VehicleItem", item));
        type(screen, R.id.ee_first_register_date, "2021-03-01");
        type(screen, R.id.ee_driver_license_end, "2027-03-01");
        type(screen, R.id.ee_first_issue_date, "2021-03-02");
        pick(screen, R.id.img_jiashizheng_pos_change, PICTURE, R.id.iv_preview_jiashizheng_pos);
        // A commit with the back licence photo still missing is refused.
        click(screen, R.id.btn_add_driver);
        assertTrue(toastShown("请添加行驶证背面照图片"));
        pick(screen, R.id.img_jiashizheng_neg_change, PICTURE, R.id.iv_preview_jiashizheng_neg);
        click(screen, R.id.btn_add_driver);
        assertTrue(toastShown("修改成功"));

        synchronized (backend.store()) {
            Store.Vehicle vehicle = backend.store().vehicles.get(item.ID);
            assertEquals("2021-03-01", vehicle.register_date);
            assertEquals("2027-03-01", vehicle.licence_end_date);
            assertTrue(backend.store().files.containsKey(vehicle.pic_xsz_fan));
            // The vehicle was seeded at status 1, and the change sends it back to 0, in review.
            assertEquals(0, vehicle.certification_status);
        }
    }

    // ---- J37 ----

    @Test
    public void driverListShowsDriversAndAsksBeforeCalling() {
        User carrier = loginAs("13800000010", 2, true);
        DriverManagerActivity screen = openFromMine(R.id.btn_driver_manager, DriverManagerActivity.class).get();
        assertTrue(waitFor(() -> shows(screen, "您当前没有司机，请从后台添加！")));

        // The driver is seeded after the screen has opened, so the refresh is what brings it into
        // the list.
        driverOf(carrier.ID, "张师傅", "13900000011");
        ((SmartRefreshLayout) screen.findViewById(R.id.srl_driver)).autoRefresh();
        assertTrue(waitFor(() -> shows(screen, "姓名：张师傅")));
        assertTrue(shows(screen, "手机号13900000011"));

        // The phone button of the first row opens a confirmation dialog before any call is made.
        View call = ((RecyclerView) screen.findViewById(R.id.lv_driver))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_tel);
        call.performClick();
        assertTrue(TestUtil.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您确定拨打电话？"));
        // Without the CALL_PHONE permission, confirming only shows a toast asking for the
        // permission.
        clickInDialog("确定");
        assertTrue(toastShown("请设置拨打电话权限"));

        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        clickInDialog("确定");
        Intent started;
        // Started intents are drained until a call intent turns up; if none does, started ends up
        // null and the next line fails the test.
        do {
            started = nextStarted();
        } while (started != null && !Intent.ACTION_CALL.equals(started.getAction()));
        assertEquals("tel:13900000011", started.getDataString());
    }

    // ---- J38 ----

    @Test
    public void addDriverWithFivePhotos() {
        loginAs("13800000020", 2, true);
        AddDriverActivity screen = open(AddDriverActivity.class, null);
        type(screen, R.id.ee_username, "李师傅");
        type(screen, R.id.ee_usermobile, "13900000022");
        pick(screen, R.id.tv_pic_jiashizheng_pos, PICTURE, R.id.iv_preview_jiashizheng_pos);
        pick(screen, R.id.tv_pic_jiashizheng_neg, PICTURE, R.id.iv_preview_jiashizheng_neg);
        pick(screen, R.id.tv_pic_qua_certificate, PICTURE, R.id.iv_preview_qua_certificate);
        pick(screen, R.id.tv_pic_card_pos, PICTURE, R.id.iv_idcard_pos);
        pick(screen, R.id.tv_pic_card_neg, PICTURE, R.id.iv_idcard_neg);
        click(screen, R.id.tv_commit);
        assertTrue(toastShown("添加成功"));

        synchronized (backend.store()) {
            // onlyDriver also checks that exactly one driver was stored.
            Store.Driver driver = onlyDriver();
            assertEquals("李师傅", driver.username);
            assertEquals("13900000022", driver.mobile);
            assertTrue(backend.store().files.containsKey(driver.pic_qualification));
            assertTrue(backend.store().files.containsKey(driver.pic_idcard_neg));
            // The added driver's user record gets role 5, the same role that driverOf passes to
            // createUser.
            assertEquals(5, backend.store().userByMobile("13900000022").role);
        }
    }

    @Test
    public void olderAddDriverReadsLicenceAfterPickAndAddsDriver() {
        loginAs("13800000030", 4, true);
        AddDriverActivitynew screen = open(AddDriverActivitynew.class, null);
        pick(screen, R.id.btn_pic_jiashizheng_pos, PICTURE, R.id.iv_preview_jiashizheng_pos);
        assertTrue(toastShown(NOT_READ));

        int[] fields = {R.id.ee_username, R.id.ee_idcard_number, R.id.ee_mobile, R.id.ee_car_type,
                R.id.ee_begin_date, R.id.ee_end_date, R.id.ee_from_department, R.id.ee_road_work_certificate_num};
        String[] values = {"王师傅", "110101199001011234", "13900000031", "A2", "2019-05-01", "2025-05-01",
                "某市公安局交通警察支队", "110101199001011234000"};
        for (int i = 0; i < fields.length; i++) type(screen, fields[i], values[i]);
        pick(screen, R.id.btn_pic_jiashizheng_neg, PICTURE, R.id.iv_preview_jiashizheng_neg);
        pick(screen, R.id.btn_pic_shezhun_neg, PICTURE, R.id.iv_preview_qua_certificate);
        pick(screen, R.id.btn_pic_shenfenzheng_pos, PICTURE, R.id.iv_preview_idcard_positive);
        pick(screen, R.id.btn_pic_shenfenzheng_neg, PICTURE, R.id.iv_preview_idcard_negative);
        click(screen, R.id.btn_add_driver_commit);
        assertTrue(toastShown("添加成功"));

        synchronized (backend.store()) {
            Store.Driver driver = null;
            // The loop keeps the driver with this mobile; if none matches, driver stays null and
            // the next line fails the test.
            for (Store.Driver d : backend.store().drivers.values()) if ("13900000031".equals(d.mobile)) driver = d;
            assertEquals("A2", driver.licence_class);
            assertEquals("2025-05-01", driver.licence_end_date);
            assertEquals("110101199001011234000", driver.qualification_no);
            assertTrue(backend.store().files.containsKey(driver.pic_licence_pos));
        }
    }

    @Test
    public void addDriverByPictures() {
        loginAs("13800000040", 2, true);
        AddDriverPictureActivity screen = open(AddDriverPictureActivity.class, null);
        type(screen, R.id.ee_username, "赵师傅");
        type(screen, R.id.ee_usermobile, "13900000041");
        pick(screen, R.id.iv_add_jiashizheng_pos, PICTURE, R.id.iv_preview_jiashizheng_pos);
        pick(screen, R.id.iv_add_jiashizheng_neg, PICTURE, R.id.iv_preview_jiashizheng_neg);
        pick(screen, R.id.iv_add_jieshou_confirm, PICTURE, R.id.iv_preview_qua_certificate);
        pick(screen, R.id.iv_add_driver_id_pos, PICTURE, R.id.iv_preview_idcard_positive);
        pick(screen, R.id.iv_add_driver_id_neg, PICTURE, R.id.iv_preview_idcard_negative);
        click(screen, R.id.tv_commit);
        assertTrue(toastShown("添加成功"));

        synchronized (backend.store()) {
            Store.Driver driver = onlyDriver();
            assertEquals("赵师傅", driver.username);
            assertTrue(backend.store().files.containsKey(driver.pic_licence_neg));
        }
    }

    @Test
    public void driverFormsRefuseMissingFields() {
        loginAs("13800000050", 2, true);
        // Each form is committed with its first required field still empty and must name that
        // field in its toast.
        click(open(AddDriverActivity.class, null), R.id.tv_commit);
        assertTrue(toastShown("请填写司机姓名"));

        AddDriverActivitynew older = open(AddDriverActivitynew.class, null);
        type(older, R.id.ee_username, "钱师傅");
        click(older, R.id.btn_add_driver_commit);
        assertTrue(toastShown("请填写准驾车型"));

        AddDriverPictureActivity byPictures = open(AddDriverPictureActivity.class, null);
        type(byPictures, R.id.ee_username, "钱师傅");
        click(byPictures, R.id.tv_commit);
        assertTrue(toastShown("请填写司机电话"));

        // The modify form is given only a start date, so it asks for the end date.
        ModifyDriverActivity modify = open(ModifyDriverActivity.class, null);
        type(modify, R.id.ee_begin_date, "2020-01-01");
        click(modify, R.id.btn_add_driver);
        assertTrue(toastShown("请填写驾驶证有效截止日期"));
        synchronized (backend.store()) {
            // Every commit was refused, so no driver was stored.
            assertTrue(backend.store().drivers.isEmpty());
        }
    }

    // ---- J39 ----

    @Test
    public void modifyDriverLicenceSendsItBackToReview() {
        User carrier = loginAs("13800000060", 2, true);
        DriverItem item = new DriverItem();
        item.ID = driverOf(carrier.ID, "孙师傅", "13900000061");
        // The driver is approved first, so that the reset to status 0 after the change can be
        // seen.
        backend.approveDriver(item.ID);
        ModifyDriverActivity screen = open(ModifyDriverActivity.class,
                new Intent(app(), ModifyDriverActivity.class).putExtra("driverItem", item));
        type(screen, R.id.ee_begin_date, "2022-06-01");
        type(screen, R.id.ee_end_date, "2028-06-01");
        pick(screen, R.id.img_jiashizheng_pos_change, PICTURE, R.id.iv_preview_jiashizheng_pos);
        pick(screen, R.id.img_jiashizheng_neg_change, PICTURE, R.id.iv_preview_jiashizheng_neg);
        click(screen, R.id.btn_add_driver);
        assertTrue(toastShown("修改成功"));

        synchronized (backend.store()) {
            Store.Driver driver = backend.store().drivers.get(item.ID);
            assertEquals("2022-06-01", driver.licence_begin_date);
            assertEquals("2028-06-01", driver.licence_end_date);
            assertTrue(backend.store().files.containsKey(driver.pic_licence_neg));
            assertEquals(0, driver.certification_status);
        }
    }

    // ---- helpers ----

    /** Opens the screen as the app does, from its button on the Mine page. */
    private <T extends Activity> ActivityController<T> openFromMine(int button, Class<T> screen) {
        click(open(MimeActivity.class, null), button);
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The controller is returned rather than the activity, so tests can pause and resume the
        // screen.
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Pulls up for the next page and waits until it has been handled. */
    private void loadMore(SmartRefreshLayout refresh) {
        // autoLoadMore answers whether loading started, and the wait then lasts until the page has
        // been handled.
        assertTrue(refresh.autoLoadMore());
        assertTrue(waitFor(() -> !refresh.isLoading()));
    }

    /** The screen is left and come back to while the network is down: its reload fails. */
    private void reloadFailsOnResume(ActivityController<?> shown) {
        ShadowToast.reset();
        // The base URL property is pointed at a local port where the reload fails; the toast wait
        // below confirms that the failure was reported.
        System.setProperty(HttpUtils.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        // Pausing and then resuming is what makes the screen reload.
        shown.pause().resume();
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
        // The real backend URL is restored so that later loads in the test reach the backend
        // again.
        System.setProperty(HttpUtils.BASE_URL_PROPERTY, backend.baseUrl());
    }

    /** Fills plate, length and the four photos of the vehicle form (the car type comes preset). */
    private void fillVehicleForm(AddVehicleActivity screen) {
        // The preset car type has to load before the length spinner is used.
        assertTrue(waitFor(() -> shows(screen, "牵引车")));
        choose(screen, R.id.ns_che_chang, "13");
        type(screen, R.id.ee_che_pai_hao, "京A12345");
        pick(screen, R.id.iv_pick_xingcezheng_main, PICTURE, R.id.iv_preview_xingcezheng_main);
        pick(screen, R.id.iv_pick_xingcezheng_gua, PICTURE, R.id.iv_preview_xingcezheng_gua);
        pick(screen, R.id.iv_pick_rencheheying, PICTURE, R.id.iv_preview_rencheheying);
        pick(screen, R.id.iv_pick_yingyunzheng, PICTURE, R.id.iv_preview_yingyunzheng);
    }

    /** Flips a switch or check box (these take no click listener, so performClick answers false). */
    private static void toggle(Activity screen, int id) {
        CompoundButton button = screen.findViewById(id);
        boolean was = button.isChecked();
        button.performClick();
        // The check confirms that the state really flipped, since performClick's answer cannot
        // show it.
        assertEquals(!was, button.isChecked());
    }

    /** Opens the spinner and taps the row with this text once the rows have come. */
    private void choose(Activity screen, int spinner, String text) {
        click(screen, spinner);
        // The spinner's rows sit in the latest popup window as a ListView, and they may fill in
        // later, hence the wait.
        final ListView rows = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertTrue(waitFor(() -> rows.getAdapter().getCount() > 0));
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (text.equals(rows.getAdapter().getItem(i))) {
                // No row view is passed; the position and the id are both i.
                rows.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no row matches the text.
        fail("no row " + text);
    }

    private static boolean shows(Activity screen, String text) {
        // Matches only a whole visible text, not part of one.
        return TestUtil.visibleTexts(screen.getWindow().getDecorView()).contains(text);
    }

    /** A vehicle the back office already keeps for the carrier (status 1 approved, 0 in review). */
    private int vehicleOf(int owner, String plate, int status) {
        synchronized (backend.store()) {
            Store.Vehicle vehicle = new Store.Vehicle();
            // IDs start at 50000 and grow with the map size, so the first seeded vehicle gets
            // 50000 and the eleventh gets 50010.
            vehicle.id = 50000 + backend.store().vehicles.size();
            vehicle.owner_user_id = owner;
            vehicle.plate_number = plate;
            vehicle.car_type = "Q00";
            vehicle.car_length = 13;
            vehicle.max_capacity = 30000;
            vehicle.certification_status = status;
            backend.store().vehicles.put(vehicle.id, vehicle);
            return vehicle.id;
        }
    }

    /** A driver the back office already keeps for the carrier. */
    private int driverOf(int owner, String name, String mobile) {
        synchronized (backend.store()) {
            Store.Driver driver = new Store.Driver();
            // A user with role 5 is created first, so the driver links to a real user record; IDs
            // start at 60000 in the same way as for vehicles.
            driver.id = 60000 + backend.store().drivers.size();
            driver.owner_user_id = owner;
            driver.user_id = backend.createUser(mobile, 5).id;
            driver.username = name;
            driver.mobile = mobile;
            backend.store().drivers.put(driver.id, driver);
            return driver.id;
        }
    }

    /**
     * Both callers already hold the store lock when they call this method.
     */
    private Store.Driver onlyDriver() {
        assertEquals(1, backend.store().drivers.size());
        return backend.store().drivers.values().iterator().next();
    }
}
