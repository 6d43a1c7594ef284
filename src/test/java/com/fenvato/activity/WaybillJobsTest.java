/*
 * Exercises the waybill screens under Robolectric: the list tabs and counts, the detail, the
 * e-contract, loading and unloading, receipt, the track map, evaluation, complaint, phone calls,
 * the agreement page and the older screens. Waybills are set up with goods, waybill and advance,
 * then fetched back through the app's own getWaybillInfo call, so each screen receives the item
 * just as WaybillItem parses it. MapRecorder, installed as the AMap shadow, keeps markers,
 * polyline options and the marker-click listener in static fields, which clearMap empties before
 * each test and assertTrackDrawn reads. Navigation is checked by polling started intents, and
 * results are checked in the backend store under its lock.
 */
package com.fenvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RatingBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.fenvato.AppTest;
import com.fenvato.R;
import com.fenvato.TestUtil;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.service.LocationWorker;
import com.fenvato.vo.User;
import com.fenvato.vo.WaybillItem;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.xutils.common.Callback;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import backend.Store;

/**
 * The waybill jobs (J19-J30, J49, J51) and the older waybill screens. Waybills are made as the app
 * makes them: a shipper publishes goods, a carrier (an individual carrier who drives) takes a car
 * with a vehicle the back office approved, and each later move is the app's own call.
 */
@Config(shadows = WaybillJobsTest.MapRecorder.class, instrumentedPackages = "com.amap.api.maps")
public class WaybillJobsTest extends AppTest {
    /**
     * Keeps the markers, lines and marker-click listener that the screens give the 3D map (which
     * draws nothing here), then hands them on.
     */
    @Implements(AMap.class)
    public static class MapRecorder {
        /**
         * Static, so tests read them without holding the shadow instance; clearMap empties both
         * lists before each test, while markerClick keeps the last listener given.
         */
        static final List<Marker> markers = new ArrayList<>();
        static final List<PolylineOptions> lines = new ArrayList<>();
        static AMap.OnMarkerClickListener markerClick;
        @RealObject
        private AMap map;

        @ForType(AMap.class)
        interface Real {
            @Direct
            Marker addMarker(MarkerOptions options);

            @Direct
            Polyline addPolyline(PolylineOptions options);

            @Direct
            void setOnMarkerClickListener(AMap.OnMarkerClickListener listener);
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            // Keeps the Marker the real map returned, so tests can later read its position.
            Marker marker = reflector(Real.class, map).addMarker(options);
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            // Keeps the options rather than the returned Polyline; assertTrackDrawn reads the
            // line's points from them.
            lines.add(options);
            return reflector(Real.class, map).addPolyline(options);
        }

        @Implementation
        protected void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
            markerClick = listener;
            reflector(Real.class, map).setOnMarkerClickListener(listener);
        }
    }

    @Before
    public void clearMap() {
        MapRecorder.markers.clear();
        MapRecorder.lines.clear();
    }

    // ---- setup through the app's calls ----

    /** The waybill as the app's list hands it on. */
    private WaybillItem item(int id) {
        // Fetches the waybill at call time, so its fields reflect the store as it is now; ret_data
        // holds the object that WaybillItem parses.
        WaybillItem item = new WaybillItem();
        item.parseItem(call(cb -> http().getWaybillInfo(id, me.Token, cb)).optJSONObject("ret_data"));
        return item;
    }

    private Intent with(Class<?> screen, String key, int id) {
        // The item travels as a serializable extra; the older-detail test reads it back with
        // getSerializableExtra.
        return new Intent(app(), screen).putExtra(key, item(id));
    }

    /** Opens the screen with the waybill under the key, as the app hands it on. */
    private <T extends Activity> T open(Class<T> screen, String key, int id) {
        return open(screen, with(screen, key, id));
    }

    private WaybillDetailActivity detail(int id) {
        return open(WaybillDetailActivity.class, "waybill", id);
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    /** Waits for the app to start this screen; returns its intent. */
    private Intent started(Class<?> screen) {
        AtomicReference<Intent> found = new AtomicReference<>();
        // Each poll takes one intent off the queue; intents for other screens, and those with no
        // component, are dropped, and on timeout the message names the awaited screen.
        assertTrue(screen.getSimpleName(), waitFor(() -> {
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName())) found.set(next);
            return found.get() != null;
        }));
        return found.get();
    }

    /** Loads on the screen: a missing photo is named, then the photos are picked and sent. */
    private void load(LoadGoodsActivity screen) throws Exception {
        // The toasts follow the order of the screen's checks: photos first, then weight, where a
        // lone dot counts as no weight.
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("请添加发货单图片"));
        pick(screen, R.id.ll_load_bill, "bill.jpg", R.id.iv_preview_load_bill);
        pick(screen, R.id.ll_zh_fj, "site.jpg", R.id.iv_preview_zh_fj);
        type(screen, R.id.et_weight, ".");
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("请填写货物重量"));
        type(screen, R.id.et_weight, "19.5");
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("提交成功"));
    }

    /** Unloads on the screen, through the messages of what is missing. */
    private void unload(UnloadGoodsActivity screen) throws Exception {
        // The checks run in order: sign photo, unload photo, received weight, then total freight,
        // and each is refused with its own toast until filled.
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("请添加签收单图片"));
        pick(screen, R.id.tv_add_unload_bill, "sign.jpg", R.id.iv_preview_unload_bill);
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("请添加卸货图片（带水印）"));
        pick(screen, R.id.tv_add_unload_goods, "unload.jpg", R.id.iv_preview_unxh_fj);
        type(screen, R.id.et_rece_weight, ".");
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("请填写货物重量"));
        type(screen, R.id.et_rece_weight, "19.8");
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("请填写运费总计"));
        type(screen, R.id.et_final_price, "2800");
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("提交成功"));
    }

    private static String page(String url) throws Exception {
        // Reads the whole page over a real URL connection and decodes it as UTF-8 text.
        return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    }

    // ---- the jobs ----

    @Test
    public void waybillsByStatusWithCountsRefreshAndLoadMore() {
        // Eleven waybills: one each at status 4, 3 and 1, and eight at -1.
        parties(3);
        int goodsId = goods(0, 11);
        waybill(goodsId, 4);
        waybill(goodsId, 3);
        waybill(goodsId, 1);
        for (int i = 0; i < 8; i++) waybill(goodsId, -1);
        MainActivity main = open(MainActivity.class, null);
        assertTrue(waitFor(() -> "(10)(8)(1)(1)(0)".equals(counts(main))));
        click(main, R.id.waybillManage_ll_4);
        View root = main.getWindow().getDecorView();
        // The fifth tab starts with the empty-result message before the load-more.
        assertTrue(TestUtil.visibleTexts(root).contains("您当前没有符合查询条件的运单！"));
        SmartRefreshLayout list = main.findViewById(R.id.srl_waybill);
        list.autoLoadMore();
        // After load-more on the fifth tab, the first count goes from 10 to 11 and the last from 0
        // to 1; the refresh below restores the first-page values.
        assertTrue(waitFor(() -> "(11)(8)(1)(1)(1)".equals(counts(main))));
        assertTrue(waitFor(() -> TestUtil.visibleTexts(root).containsAll(Arrays.asList("已完成", "从长安区到历下区"))));
        list.autoRefresh();
        assertTrue(waitFor(() -> "(10)(8)(1)(1)(0)".equals(counts(main))));
    }

    /** The counts of the five status tabs. */
    private static String counts(Activity main) {
        // Reads the five count views in tab order and joins them, e.g. (10)(8)(1)(1)(0).
        int[] tabs = {R.id.waybillManage_title_num0, R.id.waybillManage_title_num1, R.id.waybillManage_title_num2,
                R.id.waybillManage_title_num3, R.id.waybillManage_title_num4};
        StringBuilder counts = new StringBuilder();
        for (int tab : tabs) counts.append(textOf(main, tab));
        return counts.toString();
    }

    @Test
    public void cancelUnconfirmedWaybill() {
        parties(3);
        // A waybill at status -1 offers cancel; cancelling sets it to -2 and every tab count drops
        // to 0.
        int id = waybill(goods(0, 1), -1);
        MainActivity main = open(MainActivity.class, null);
        assertTrue(waitFor(() -> TestUtil.findText(main.getWindow().getDecorView(), "取消运单") != null));
        TestUtil.findText(main.getWindow().getDecorView(), "取消运单").performClick();
        clickInDialog("确定");
        assertTrue(toastShown("运单取消成功"));
        assertEquals(-2, stored(id).status);
        assertTrue(waitFor(() -> "(0)(0)(0)(0)(0)".equals(counts(main))));
    }

    @Test
    public void detailShowsFreshDataAndDriverPosition() {
        parties(3);
        int id = waybill(goods(0, 1), 0);
        // The intent is built at status 0, before any position exists; the advance and upload that
        // follow mean the detail passes only if it loads fresh data itself.
        Intent listed = with(WaybillDetailActivity.class, "waybill", id);
        advance(id, 1);
        call(cb -> http().uploadLocation(carrierToken, 38.04, 114.51, cb));
        WaybillDetailActivity detail = open(WaybillDetailActivity.class, listed);
        assertTrue(waitFor(() -> PLACE.equals(textOf(detail, R.id.tv_cur_pos))));
        // Marker 0 is the driver marker, placed at the uploaded coordinates.
        assertEquals(new LatLng(38.04, 114.51), MapRecorder.markers.get(0).getPosition());
        // the data loaded since the list was shown (G5)
        assertTrue(waitFor(() -> !"----".equals(textOf(detail, R.id.tv_load_time))));
        assertEquals("钱师傅/13900000002", textOf(detail, R.id.tv_driver_info));
        assertEquals("3000.00", textOf(detail, R.id.tv_total_price));
        assertFalse(shown(detail, R.id.ll_commit));
    }

    @Test
    public void confirmWithTheEContract() throws Exception {
        parties(4);
        int id = waybill(goods(0, 1), -1);
        WaybillDetailActivity detail = detail(id);
        assertTrue(shown(detail, R.id.ll_agree));
        AtomicReference<Intent> preview = new AtomicReference<>();
        // Clicks again on each poll until an intent appears, so the test does not depend on when
        // the first click takes effect.
        assertTrue(waitFor(() -> {
            click(detail, R.id.ll_HuoWuYunShuXieYi);
            preview.set(nextStarted());
            return preview.get() != null;
        }));
        WebViewActivity web = open(WebViewActivity.class, preview.get());
        // Fetches the contract page the web view was given and checks that it names the goods,
        // plate and driver of this waybill.
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        String contract = page(url);
        assertTrue(contract.contains("钢材") && contract.contains("冀A12345") && contract.contains("钱师傅"));

        // Commit is refused until the agreement box is ticked; after that the waybill moves from
        // -1 to 0 and the detail closes.
        click(detail, R.id.btn_commit);
        assertTrue(toastShown("请先同意货物运输协议"));
        detail.findViewById(R.id.waybill_agree).performClick();
        click(detail, R.id.btn_commit);
        assertTrue(toastShown("订单已确认"));
        assertTrue(detail.isFinishing());
        synchronized (backend.store()) {
            assertEquals(0, stored(id).status);
            // The waybill's signing flow is archived, and its document was filled with the full
            // start and end addresses.
            Store.EsignFlow flow = backend.store().esignFlows.get(stored(id).flow_id);
            assertTrue(flow.archived_at > 0);
            Map<String, String> fields = backend.store().esignDocs.get(flow.doc_id).fields;
            assertEquals("河北省石家庄市长安区中山路1号", fields.get("beginAddress"));
            assertEquals("山东省济南市历下区泉城路2号", fields.get("endAddress"));
            // signed with the account made first, silent signing allowed (G6)
            assertEquals(me.esignAccountId, flow.user_account_id);
            assertTrue(backend.store().esignAccounts.get(flow.user_account_id).silent_auth);
        }
    }

    @Test
    public void viewSignedContract() throws Exception {
        parties(4);
        WaybillDetailActivity detail = detail(waybill(goods(0, 1), 0));
        click(detail, R.id.ll_HuoWuYunShuHeTong);
        // Only the viewUrl extra is used; the fetched page must report the flow as archived with
        // 归档：已完成.
        String url = started(WebViewActivity.class).getStringExtra("viewUrl");
        assertTrue(page(url).contains("归档：已完成"));
    }

    @Test
    public void loadGoodsWithPositionAndWatermark() throws Exception {
        parties(4);
        setDeviceLocation(38.04, 114.51);
        // Started notes can remain from earlier tests, so all are stopped first; otherwise
        // startedNote could match a leftover note.
        for (ShippingNoteInfo note : LocationOpenApi.getStartedNotes()) {
            LocationOpenApi.stop(app(), "", "", "", new ShippingNoteInfo[]{note}, null);
        }
        int id = waybill(goods(1, 1), 0);
        WaybillDetailActivity detail = detail(id);
        assertEquals("确认装货", textOf(detail, R.id.btn_commit));
        click(detail, R.id.btn_commit);
        Intent intent = started(LoadGoodsActivity.class);
        // The load screen receives the resolved place name from the detail, which then finishes.
        assertEquals(PLACE, intent.getStringExtra("waybill_address"));
        assertTrue(detail.isFinishing());

        load(open(LoadGoodsActivity.class, intent));
        // Loading leaves the waybill at status 1 with the typed weight 19.5.
        Store.Waybill w = stored(id);
        assertEquals(1, w.status);
        assertEquals(19.5, w.load_weight, 0.001);
        // a company 1 waybill is reported to the regulator from loading on (G7)
        ShippingNoteInfo note = startedNote(id);
        assertEquals("冀A12345", note.getVehicleNumber());
        assertEquals("钱师傅", note.getDriverName());
        // both pictures were alike; the site photo carries the watermark (time and place)
        assertTrue(differ(picture(w.pic_load_site), picture(w.pic_load_bill)));
    }

    /**
     * Decodes a stored upload, looked up by its uploaded name, into a Bitmap while holding the
     * store's lock.
     */
    private Bitmap picture(String uploadedName) {
        synchronized (backend.store()) {
            byte[] bytes = backend.store().files.get(uploadedName).bytes;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    private static boolean differ(Bitmap a, Bitmap b) {
        // Compares only the lowest byte, the blue channel, of each pixel and stops at the first
        // gap above 48; e.g. 0x30 against 0xA0 differ by 112, so the result is true. b must be at
        // least as large as a, since a's size drives the loops.
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (Math.abs((a.getPixel(x, y) & 0xff) - (b.getPixel(x, y) & 0xff)) > 48) return true;
            }
        }
        return false;
    }

    @Test
    public void loadWaitsForThePosition() {
        parties(4);
        // No device location is set in this test, so the detail warns about the location
        // permission and holds the commit back.
        int id = waybill(goods(1, 1), 0);
        WaybillDetailActivity detail = detail(id);
        assertTrue(toastShown("请前往设置中打开位置权限"));
        click(detail, R.id.btn_commit);
        assertTrue(toastShown("定位正在获取中，请稍候"));
        assertFalse(detail.isFinishing());
        // Opened directly without a position, the load screen toasts and finishes at once.
        LoadGoodsActivity screen = open(LoadGoodsActivity.class, "waybill", id);
        assertTrue(toastShown("定位数据不正确，请重新进入"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unloadGoodsAndItsMessages() throws Exception {
        parties(4);
        setDeviceLocation(38.04, 114.51);
        int id = waybill(goods(1, 1), 1);
        LocationWorker.getInstance().start(app(), LocationWorker.noteOf(item(id))); // as loading did (G7)
        WaybillDetailActivity detail = detail(id);
        assertEquals("确认卸货", textOf(detail, R.id.btn_commit));
        click(detail, R.id.btn_commit);
        unload(open(UnloadGoodsActivity.class, started(UnloadGoodsActivity.class)));
        // Unloading moves the waybill to status 2 with the typed freight 2800 and weight 19.8.
        Store.Waybill w = stored(id);
        assertEquals(2, w.status);
        assertEquals(2800, w.final_freight, 0.001);
        assertEquals(19.8, w.unload_weight, 0.001);
        // Unloading must stop the waybill's regulator note, so none is left started for it.
        assertNull(startedNote(id));
    }

    /** The regulator's started note of the waybill, or null. */
    private static ShippingNoteInfo startedNote(int id) {
        // Matches the note number against the waybill id as text and returns the first match.
        for (ShippingNoteInfo note : LocationOpenApi.getStartedNotes()) {
            if (note.getShippingNoteNumber().equals(String.valueOf(id))) return note;
        }
        return null;
    }

    @Test
    public void confirmReceipt() {
        parties(4);
        // A status 2 waybill offers receipt, which moves it to 3.
        int id = waybill(goods(0, 1), 2);
        WaybillDetailActivity detail = detail(id);
        assertEquals("确认收货", textOf(detail, R.id.btn_commit));
        click(detail, R.id.btn_commit);
        assertTrue(toastShown("确认收货成功"));
        assertEquals(3, stored(id).status);
    }

    @Test
    public void trackShowsUploadedPointsOnTheMap() {
        parties(3);
        int id = waybill(goods(0, 1), 1);
        // Three points are uploaded in order; the track must draw them as one line with start and
        // current markers.
        double[][] points = {{38.04, 114.51}, {37.5, 115.5}, {36.67, 117.08}};
        for (double[] p : points) call(cb -> http().uploadLocation(carrierToken, p[0], p[1], cb));
        WaybillDetailActivity detail = detail(id);
        click(detail, R.id.ll_HuoWuYunShuGuiJi);
        open(WaybillTrackActivity.class, started(WaybillTrackActivity.class));
        assertTrue(waitFor(() -> MapRecorder.lines.size() == 1));
        assertTrackDrawn(points);
    }

    /** Start and current markers (after the detail's driver marker) and the line through the points. */
    private void assertTrackDrawn(double[][] points) {
        // Reads the last two markers, since markers earlier in the list come from screens opened
        // before the track; with the three points above, the second-last sits at 38.04,114.51 and
        // the last at 36.67,117.08.
        List<Marker> markers = MapRecorder.markers;
        LatLng first = new LatLng(points[0][0], points[0][1]);
        LatLng last = new LatLng(points[points.length - 1][0], points[points.length - 1][1]);
        assertEquals(first, markers.get(markers.size() - 2).getPosition());
        assertEquals(last, markers.get(markers.size() - 1).getPosition());
        // The line must hold every point in upload order, no more and no fewer.
        List<LatLng> line = MapRecorder.lines.get(0).getPoints();
        assertEquals(points.length, line.size());
        for (int i = 0; i < points.length; i++) assertEquals(new LatLng(points[i][0], points[i][1]), line.get(i));
    }

    @Test
    public void evaluateSettledWaybill() {
        parties(3);
        int id = waybill(goods(0, 1), 4);
        WaybillDetailActivity detail = detail(id);
        // Evaluation is offered at status 4; the rating 4 and the typed text end up in the stored
        // evaluation.
        assertTrue(shown(detail, R.id.ll_evaluate));
        click(detail, R.id.ll_pingjia);
        WaybillEvaluateActivity screen = open(WaybillEvaluateActivity.class, started(WaybillEvaluateActivity.class));
        assertEquals("承运人：钱师傅", textOf(screen, R.id.tv_pingjia_who));
        ((RatingBar) screen.findViewById(R.id.rb_evaluate_score)).setRating(4);
        type(screen, R.id.et_evaluate_other, "准时送达");
        click(screen, R.id.btn_commit);
        assertTrue(toastShown("已完成评价"));
        synchronized (backend.store()) {
            Store.Evaluation evaluation = backend.store().evaluations.values().iterator().next();
            assertEquals(4, evaluation.score, 0.001);
            assertEquals("准时送达", evaluation.content);
        }
    }

    @Test
    public void complainAboutWaybill() {
        parties(3);
        int id = waybill(goods(0, 1), 1);
        WaybillDetailActivity detail = detail(id);
        click(detail, R.id.ll_tousu);
        WaybillComplaintActivity screen = open(WaybillComplaintActivity.class, started(WaybillComplaintActivity.class));
        // An empty complaint still passes the confirm dialog and is then refused by toast.
        click(screen, R.id.btn_complain);
        clickInDialog("确定");
        assertTrue(toastShown("请填写内容"));
        type(screen, R.id.txt_detail, "司机迟到");
        click(screen, R.id.btn_complain);
        clickInDialog("确定");
        assertTrue(toastShown("已完成投诉"));
        synchronized (backend.store()) {
            Store.Complaint complaint = backend.store().complaints.values().iterator().next();
            assertEquals("司机迟到", complaint.content);
            // The stored complaint names the waybill's driver as the party complained about.
            assertEquals("钱师傅", complaint.be_complained);
        }
    }

    @Test
    public void callDriverLoaderAndConsignee() {
        parties(3);
        WaybillDetailActivity detail = detail(waybill(goods(0, 1), 0));
        // Without CALL_PHONE the first call is refused and a permission request starts instead,
        // which Robolectric records as a started intent with ACTION_REQUEST_PERMISSIONS.
        click(detail, R.id.ll_driver_call);
        clickInDialog("确定");
        assertTrue(toastShown("请设置拨打电话权限"));
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        shadowOf(app()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        int[] buttons = {R.id.ll_driver_call, R.id.ll_laffer_call, R.id.ll_consignee_call};
        String[] numbers = {"tel:13900000002", "tel:13600000004", "tel:13700000003"};
        // After its confirm dialog, each of the three buttons must start ACTION_CALL to the number
        // at the same index in the parallel arrays.
        for (int i = 0; i < buttons.length; i++) {
            click(detail, buttons[i]);
            clickInDialog("确定");
            Intent call = shadowOf(detail).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(numbers[i], call.getDataString());
        }
    }

    @Test
    public void agreementTextPage() {
        parties(3);
        int id = waybill(goods(0, 1), 4);
        synchronized (backend.store()) {
            stored(id).owner_idcard_number = ""; // a company shipper has no ID number
        }
        YunShuXieYiActivity page = open(YunShuXieYiActivity.class, "waybillItem", id);
        assertEquals(String.valueOf(id), textOf(page, R.id.tv_yundanhao));
        assertEquals("河北省石家庄市长安区中山路1号", textOf(page, R.id.tv_yunshuxieyi_chufadi));
        // The empty shipper number is shown as empty; the carrier's 18-character number keeps its
        // first and last character, with 16 stars between them.
        assertEquals("", textOf(page, R.id.tv_yunshuxieyi_tuoyunrenshenfenzheng));
        assertEquals("1****************2", textOf(page, R.id.tv_yunshuxieyi_chengyunrenshenfenzheng));
        assertEquals("钱师傅", textOf(page, R.id.tv_yunshuxieyi_chengyunrenxingming));
    }

    @Test
    public void olderDetailLoadsUnloadsAndConfirms() {
        parties(4);
        int goodsId = goods(0, 4);
        // Statuses -1, 0, 1 and 2 exercise the four commit paths of the older detail screen.
        int[] ids = {waybill(goodsId, -1), waybill(goodsId, 0), waybill(goodsId, 1), waybill(goodsId, 2)};
        YunDanXiangQingActivity old = open(YunDanXiangQingActivity.class, "waybill", ids[0]);
        // its own e-sign calls make the carrier's account
        assertTrue(waitFor(() -> !me.esignAccountId.isEmpty()));
        // At -1 commit is refused until the contract is signed, and the status stays -1.
        click(old, R.id.btn_commit);
        assertTrue(toastShown("请先签订货物运输协议"));
        assertEquals(-1, stored(ids[0]).status);

        Class<?>[] next = {LoadGoodsActivity.class, UnloadGoodsActivity.class};
        // Status 0 starts loading and status 1 starts unloading, each with the same waybill in the
        // extra, and the old screen closes.
        for (int i = 0; i < 2; i++) {
            old = open(YunDanXiangQingActivity.class, "waybill", ids[i + 1]);
            click(old, R.id.btn_commit);
            assertEquals(ids[i + 1], ((WaybillItem) started(next[i]).getSerializableExtra("waybill")).ID);
            assertTrue(old.isFinishing());
        }
        // At status 2 the button confirms receipt, which moves the waybill to 3.
        old = open(YunDanXiangQingActivity.class, "waybill", ids[3]);
        assertEquals("确认收货", textOf(old, R.id.btn_commit));
        click(old, R.id.btn_commit);
        assertTrue(toastShown("确认收货成功"));
        assertEquals(3, stored(ids[3]).status);
    }

    @Test
    public void olderTrackAndEvaluation() {
        parties(3);
        int id = waybill(goods(0, 1), 1);
        // Two points are uploaded at status 1, then the waybill is advanced to 4 so that the older
        // detail offers evaluation.
        double[][] points = {{38.04, 114.51}, {36.67, 117.08}};
        for (double[] p : points) call(cb -> http().uploadLocation(carrierToken, p[0], p[1], cb));
        advance(id, 4);
        YunDanXiangQingActivity old = open(YunDanXiangQingActivity.class, "waybill", id);
        click(old, R.id.ll_huowuyunshuguiji);
        open(YunShuGuiJiActivity.class, started(YunShuGuiJiActivity.class));
        assertTrue(waitFor(() -> MapRecorder.lines.size() == 1));
        assertTrackDrawn(points);

        click(old, R.id.ll_pingjia);
        YunDanPingJiaActivity evaluate = open(YunDanPingJiaActivity.class, started(YunDanPingJiaActivity.class));
        assertEquals("承运人：钱师傅", textOf(evaluate, R.id.tv_pingjia_who));
        // Committing with the untouched rating shows a dialog naming the rating given; confirming
        // it closes the screen.
        click(evaluate, R.id.btn_commit);
        assertNotNull(TestUtil.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "您对此次运单给出的评价为：好评"));
        clickInDialog("确定");
        assertTrue(evaluate.isFinishing());
    }
}
