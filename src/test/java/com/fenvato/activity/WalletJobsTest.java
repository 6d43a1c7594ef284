package com.fenvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.fenvato.AppTest;
import com.fenvato.R;
import com.fenvato.TestUtil;
import com.fenvato.vo.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Store;

/**
 * Wallet jobs J40-J43 and the older wallet screens, against the backend stand-in. A phone-sized
 * screen, so that the withdraw list shows two rows.
 */
@Config(qualifiers = "w411dp-h891dp")
public class WalletJobsTest extends AppTest {
    private static final String CARD = "6222020200112233";

    private User carrier;
    private String shipperToken;
    private int vehicleId;
    private int driverId;

    /** An individual carrier, certified with a bank card, as the certification form sends it. */
    @Before
    public void carrierWithCard() throws Exception {
        carrier = loginAs("13900000004", 4, false);
        call("/user/certify/carrierIndividual", "token", carrier.Token, "username", "李四",
                "idcard_number", "110101199001011234", "company_bank", "中国银行", "bank_account_number", CARD);
        backend.approveCertification(carrier.ID);
    }

    @Test
    public void balancesFromTheBackend() throws Exception {
        settledWaybill("钢材", 300);
        synchronized (backend.store()) {
            Store.User account = backend.store().users.get(carrier.ID);
            account.oil_fee = 20.5;
            account.yufuguolufei = 8;
        }
        AccountManagerActivity screen = open(AccountManagerActivity.class, null);
        assertTrue(waitFor(() -> "320.5".equals(textOf(screen, R.id.tv_account_sum))));
        assertEquals("20.5", textOf(screen, R.id.tv_account_oil_fee));
        assertEquals("8.0", textOf(screen, R.id.tv_account_toll_fee));
        assertEquals("300.0", textOf(screen, R.id.tv_account_balance));
    }

    @Test
    public void withdrawTheTickedWaybills() throws Exception {
        int steel = settledWaybill("钢材", 300);
        int coal = settledWaybill("煤炭", 500);
        AccountFuncActivity screen = fromManager(R.id.tv_tixian, 2);
        assertEquals("提现", textOf(screen, R.id.tv_function));
        assertEquals("中国银行", textOf(screen, R.id.tv_bank));
        assertEquals(CARD, textOf(screen, R.id.tv_kahao_value));
        assertEquals("800.0", textOf(screen, R.id.et_jine_value));
        assertEquals("800.0", textOf(screen, R.id.keyongyue_value));
        RecyclerView list = rows(screen, 2);
        assertNotNull(TestUtil.findText(list, "运  费:500.0"));

        tick(list, "运  费:300.0");
        click(screen, R.id.tv_next);
        assertTrue(dialogTexts().contains("提现到账户：中国银行（2233）\n提现金额：300.0元"));
        clickInDialog("确定");
        assertTrue(toastShown("提现提交成功"));
        assertTrue(screen.isFinishing());
        synchronized (backend.store()) {
            Store.Withdrawal withdrawal = backend.store().withdrawals.values().iterator().next();
            assertEquals(String.valueOf(steel), withdrawal.waybill_ids);
            assertEquals(300, withdrawal.amount, 0.001);
            assertEquals(500, backend.store().users.get(carrier.ID).account_banlance, 0.001);
            assertEquals(500, backend.store().waybills.get(coal).withdrawable_amount, 0.001);
        }
    }

    @Test
    public void withdrawMistakesShowTheirMessages() throws Exception {
        AccountManagerActivity manager = open(AccountManagerActivity.class, null);
        assertTrue(waitFor(() -> "0.0".equals(textOf(manager, R.id.tv_account_balance))));
        click(manager, R.id.tv_tixian);
        assertTrue(toastShown("没有可提现的余额"));
        assertNull(nextStarted());

        settledWaybill("钢材", 300);
        AccountFuncActivity screen = fromManager(R.id.tv_tixian, 2);
        rows(screen, 1);
        type(screen, R.id.et_jine_value, "");
        click(screen, R.id.tv_next);
        assertTrue(dialogTexts().contains("请正确填写提现金额!"));
        clickInDialog("确定");

        type(screen, R.id.et_jine_value, "300");
        click(screen, R.id.tv_next);
        assertTrue(toastShown("请选择要提现的运单"));
        assertFalse(screen.isFinishing());
        synchronized (backend.store()) {
            assertTrue(backend.store().withdrawals.isEmpty());
        }
    }

    /** Recharge as the code does it: the confirm dialog of a recharge sends the withdraw request. */
    @Test
    public void rechargeSendsTheWithdrawRequest() throws Exception {
        int steel = settledWaybill("钢材", 300);
        AccountFuncActivity screen = fromManager(R.id.tv_chongzhi, 1);
        assertEquals("充值金额", textOf(screen, R.id.tv_jine));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_keyongyue).getVisibility());
        tick(rows(screen, 1), "运  费:300.0");
        type(screen, R.id.et_jine_value, "50");
        click(screen, R.id.tv_next);
        assertTrue(dialogTexts().contains("付款账户：中国银行（2233）\n充值金额：50元"));
        clickInDialog("确定");
        assertTrue(toastShown("提现提交成功"));
        synchronized (backend.store()) {
            assertEquals(String.valueOf(steel), backend.store().withdrawals.values().iterator().next().waybill_ids);
            assertEquals(0, backend.store().users.get(carrier.ID).account_banlance, 0.001);
        }
    }

    @Test
    public void bankCardPage() throws Exception {
        AccountFuncActivity screen = fromManager(R.id.ll_bank, 3);
        List<String> shown = TestUtil.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(shown.contains("我的银行卡"));
        assertTrue(shown.contains("中国银行"));
        assertTrue(shown.contains(CARD));
        assertFalse(shown.contains("下一步"));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_input).getVisibility());
    }

    /** The older generation: balances, then a withdrawal of an amount with tiXian. */
    @Test
    public void olderScreensWithdrawAnAmount() throws Exception {
        settledWaybill("钢材", 300);
        ZhangHuGuanLiActivity manager = open(ZhangHuGuanLiActivity.class, null);
        assertTrue(waitFor(() -> "300.0".equals(textOf(manager, R.id.tv_zhanghuyue))));
        assertEquals("300.0", textOf(manager, R.id.tv_zhanghuyue_ketixian));
        assertEquals("0.0", textOf(manager, R.id.tv_zhanghuyue_youfei));
        click(manager, R.id.ll_tixian);
        Intent intent = nextStarted();
        assertEquals(ZhangHuChongZhiTiXianActivity.class.getName(), intent.getComponent().getClassName());
        ZhangHuChongZhiTiXianActivity screen = open(ZhangHuChongZhiTiXianActivity.class, intent);
        assertEquals("300.0", textOf(screen, R.id.keyongyue_value));

        type(screen, R.id.et_jine_value, "400");
        click(screen, R.id.tv_next);
        assertTrue(dialogTexts().contains("您的可提现余额不足！"));
        clickInDialog("确定");
        type(screen, R.id.et_jine_value, "120");
        click(screen, R.id.tv_next);
        assertTrue(dialogTexts().contains("提现到账户：中国银行（2233）\n提现金额：120元"));
        clickInDialog("确定");
        assertTrue(toastShown("提现提交成功"));
        synchronized (backend.store()) {
            Store.Withdrawal withdrawal = backend.store().withdrawals.values().iterator().next();
            assertEquals(120, withdrawal.amount, 0.001);
            assertEquals("中国银行", withdrawal.bank_name);
            assertEquals(180, backend.store().users.get(carrier.ID).account_banlance, 0.001);
        }
    }

    @Test
    public void myAccountPages() {
        synchronized (backend.store()) {
            backend.store().users.get(carrier.ID).account_banlance = 300;
            backend.store().users.get(carrier.ID).oil_fee = 45.5;
        }
        WoDeZhangHuActivity screen = open(WoDeZhangHuActivity.class, null);
        assertTrue(screen.findViewById(R.id.lbl_zhanghu_geren).isSelected());
        assertTrue(waitFor(() -> "300.0".equals(textOf(screen, R.id.txt_gerenzhanghu_current))));
        ((ViewPager) screen.findViewById(R.id.vp_wodezhanghu)).setCurrentItem(1);
        TestUtil.idleUntil(() -> true, 0);
        assertTrue(screen.findViewById(R.id.lbl_zhanghu_jiayou).isSelected());
        assertFalse(screen.findViewById(R.id.lbl_zhanghu_geren).isSelected());
        assertTrue(waitFor(() -> "45.5".equals(textOf(screen, R.id.txt_jiayouzhanghu_current))));
        click(screen, R.id.btn_back);
        assertTrue(screen.isFinishing());
    }

    // ---- helpers ----

    /** Opens the account manager, waits for the balances, taps the view and opens the function screen. */
    private AccountFuncActivity fromManager(int viewId, int function) {
        AccountManagerActivity manager = open(AccountManagerActivity.class, null);
        assertTrue(waitFor(() -> textOf(manager, R.id.tv_account_balance).length() > 0));
        click(manager, viewId);
        Intent intent = nextStarted();
        assertEquals(function, intent.getIntExtra("function", 0));
        return open(AccountFuncActivity.class, intent);
    }

    /** The screen's waybill list once it shows this many rows. */
    private RecyclerView rows(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.lv_waybill);
        assertTrue(waitFor(() -> list.getChildCount() == count));
        return list;
    }

    /** Taps the row that shows this text; its box is then ticked. */
    private void tick(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (TestUtil.findText(row, text) != null) {
                row.performClick();
                assertTrue(((CheckBox) row.findViewById(R.id.cb_tixian)).isChecked());
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> dialogTexts() {
        return TestUtil.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * A waybill of the carrier with this freight, taken through the backend as the app's calls take
     * it (goods, waybill, contract, moves), then settled by the back office (3 to 4).
     */
    private int settledWaybill(String goods, double freight) throws Exception {
        if (shipperToken == null) {
            shipperToken = backend.openSession(backend.createUser("13800000003", 3).id);
            vehicleId = call("/vehicle/add", "token", carrier.Token, "plate_number", "京A12345").getInt("vehicle_id");
            backend.approveVehicle(vehicleId);
            driverId = call("/driver/add", "token", carrier.Token, "username", "王五", "mobile", "13700000005")
                    .getInt("driver_id");
        }
        int goodsId = call("/goods/publish", "token", shipperToken, "goods_name", goods, "need_car_num", 1,
                "load_time", "2024-05-01 08:00", "price", freight, "quote_way", 1, "goods_weight", 10,
                "from_province", "河北省", "from_city", "石家庄市", "to_province", "山东省", "to_city", "济南市")
                .getInt("goods_id");
        int id = call("/waybill/add", "token", carrier.Token, "goods_id", goodsId, "vehicle_id", vehicleId,
                "driver_id", driverId).getInt("waybill_id");
        String doc = call("/esign/doc/create", "token", carrier.Token, "docBizId", id).getString("docId");
        String flow = call("/esign/flow/create", "token", carrier.Token, "waybill_id", id, "docId", doc)
                .getString("flowId");
        call("/esign/flow/platformSign", "token", carrier.Token, "waybill_id", id, "company", 0);
        call("/esign/flow/userSign", "token", carrier.Token, "waybill_id", id, "company", 0);
        call("/esign/flow/archive", "token", carrier.Token, "flowId", flow);
        call("/waybill/confirm", "token", carrier.Token, "waybill_id", id);
        call("/waybill/load", "token", carrier.Token, "waybill_id", id, "load_weight", 10, "load_volume", 0);
        call("/waybill/unload", "token", carrier.Token, "waybill_id", id, "unload_weight", 10, "unload_volume", 0,
                "final_freight", freight);
        call("/waybill/receive", "token", carrier.Token, "waybill_id", id, "remark", "");
        backend.settleWaybill(id);
        return id;
    }

    /** Posts the form to the backend as HttpUtils does; returns the reply's data, failing on a refusal. */
    private JSONObject call(String path, Object... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path.substring(1)).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        boolean esign = reply.has("errCode");
        assertEquals(path + ": " + reply, esign ? 0 : 1, reply.getInt(esign ? "errCode" : "ret_status"));
        return reply.optJSONObject(esign ? "data" : "ret_data");
    }
}
