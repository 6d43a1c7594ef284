/*
 * Drives the app's wallet screens under Robolectric against the test backend's store. The screens
 * cover balances, withdrawal, recharge, the bank card page and the older account screens. Each
 * test seeds the store, either directly or through settledWaybill, then opens a screen and waits
 * for the balances, which load asynchronously. It then clicks and reads views, and checks the
 * store under the store's lock. fromManager, rows and tick chain the usual path: open the manager,
 * wait for balances, open the function screen from the started intent, wait for the list rows,
 * then tick one.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Store;

/**
 * Wallet jobs J40-J43 and the older wallet screens, against the backend stand-in. A phone-sized
 * screen, so that the withdraw list shows two rows.
 */
@Config(qualifiers = "w411dp-h891dp")
public class WalletJobsTest extends AppTest {
    /**
     * Card number the seeded account holds; the confirm dialogs show its last four digits, 0002,
     * after the bank name.
     */
    private static final String CARD = "6200000000000002";

    /** A certified individual carrier with a bank card, logged in. */
    @Before
    public void carrierWithCard() {
        // Runs before every test, so each one starts from the same logged-in party setup.
        parties(4);
    }

    @Test
    public void balancesFromTheBackend() {
        settledWaybill(300);
        // Store fields are changed under the store's lock, the same monitor every store read in
        // these tests takes.
        synchronized (backend.store()) {
            Store.User account = backend.store().users.get(me.ID);
            account.oil_fee = 20.5;
            account.yufuguolufei = 8;
        }
        AccountManagerActivity screen = open(AccountManagerActivity.class, null);
        // The expected sum 320.5 is the 300 settled freight plus the 20.5 oil fee; the toll value
        // 8 is shown on its own and stays out of the sum.
        assertTrue(waitFor(() -> "320.5".equals(textOf(screen, R.id.tv_account_sum))));
        assertEquals("20.5", textOf(screen, R.id.tv_account_oil_fee));
        assertEquals("8.0", textOf(screen, R.id.tv_account_toll_fee));
        assertEquals("300.0", textOf(screen, R.id.tv_account_balance));
    }

    @Test
    public void withdrawTheTickedWaybills() {
        int steel = settledWaybill(300);
        int coal = settledWaybill(500);
        // Two settled waybills of 300 and 500 give the prefilled 800.0 amount and balance; after
        // only the 300 row is ticked, the confirm dialog shows 300.0, not the prefilled 800.0.
        AccountFuncActivity screen = fromManager(R.id.tv_tixian, 2);
        assertEquals("提现", textOf(screen, R.id.tv_function));
        assertEquals("城市商业银行", textOf(screen, R.id.tv_bank));
        assertEquals(CARD, textOf(screen, R.id.tv_kahao_value));
        assertEquals("800.0", textOf(screen, R.id.et_jine_value));
        assertEquals("800.0", textOf(screen, R.id.keyongyue_value));
        RecyclerView list = rows(screen, 2);
        assertNotNull(TestUtil.findText(list, "运  费:500.0"));

        tick(list, "运  费:300.0");
        click(screen, R.id.tv_next);
        assertTrue(dialogTexts().contains("提现到账户：城市商业银行（0002）\n提现金额：300.0元"));
        clickInDialog("确定");
        assertTrue(toastShown("提现提交成功"));
        assertTrue(screen.isFinishing());
        // After submission the withdrawal lists only the ticked waybill's id, the account drops to
        // 800 − 300 = 500, and the unticked waybill keeps all 500 withdrawable.
        synchronized (backend.store()) {
            Store.Withdrawal withdrawal = backend.store().withdrawals.values().iterator().next();
            assertEquals(String.valueOf(steel), withdrawal.waybill_ids);
            assertEquals(300, withdrawal.amount, 0.001);
            assertEquals(500, backend.store().users.get(me.ID).account_banlance, 0.001);
            assertEquals(500, backend.store().waybills.get(coal).withdrawable_amount, 0.001);
        }
    }

    @Test
    public void withdrawMistakesShowTheirMessages() {
        AccountManagerActivity manager;
        synchronized (backend.store()) { // the backend answers nothing yet: a tap before the balances
            manager = open(AccountManagerActivity.class, null);
            manager.findViewById(R.id.tv_tixian).performClick();
        }
        // No screen was started, because the tap landed before any balance was shown.
        assertNull(nextStarted());
        // Once the empty balance 0.0 arrives, the same tap is refused with a toast instead of
        // opening a screen.
        assertTrue(waitFor(() -> "0.0".equals(textOf(manager, R.id.tv_account_balance))));
        click(manager, R.id.tv_tixian);
        assertTrue(toastShown("没有可提现的余额"));
        assertNull(nextStarted());

        settledWaybill(300);
        AccountFuncActivity screen = fromManager(R.id.tv_tixian, 2);
        // Waits until the single waybill row is shown, so the checks below run against a loaded
        // list.
        rows(screen, 1);
        // A lone dot is not a valid amount; it is refused in a dialog even though no row is
        // ticked, so the amount check comes before the selection check.
        type(screen, R.id.et_jine_value, ".");
        click(screen, R.id.tv_next);
        assertTrue(dialogTexts().contains("请正确填写提现金额!"));
        clickInDialog("确定");

        // A valid amount with no ticked row is refused by toast; the screen stays open and no
        // withdrawal reaches the store.
        type(screen, R.id.et_jine_value, "300");
        click(screen, R.id.tv_next);
        assertTrue(toastShown("请选择要提现的运单"));
        assertFalse(screen.isFinishing());
        synchronized (backend.store()) {
            assertTrue(backend.store().withdrawals.isEmpty());
        }
    }

    /** Recharge: its own amount label and confirm dialog, no balance row; it sends as a withdrawal does. */
    @Test
    public void rechargeShowsItsLabelAndDialog() {
        settledWaybill(300);
        // Function 1 is what the recharge view must pass; its dialog echoes the typed amount as
        // 50, while the withdraw test's 300.0 came without typing.
        AccountFuncActivity screen = fromManager(R.id.tv_chongzhi, 1);
        assertEquals("充值金额", textOf(screen, R.id.tv_jine));
        assertEquals(View.GONE, screen.findViewById(R.id.rl_keyongyue).getVisibility());
        tick(rows(screen, 1), "运  费:300.0");
        type(screen, R.id.et_jine_value, "50");
        click(screen, R.id.tv_next);
        assertTrue(dialogTexts().contains("付款账户：城市商业银行（0002）\n充值金额：50元"));
    }

    @Test
    public void bankCardPage() {
        // Function 3 opens the card as a read-only page, with no next-step button and the amount
        // input hidden.
        AccountFuncActivity screen = fromManager(R.id.ll_bank, 3);
        List<String> shown = TestUtil.visibleTexts(screen.getWindow().getDecorView());
        assertTrue(shown.contains("我的银行卡"));
        assertTrue(shown.contains("城市商业银行"));
        assertTrue(shown.contains(CARD));
        assertFalse(shown.contains("下一步"));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_input).getVisibility());
    }

    /** The older generation: balances, then a withdrawal of an amount with tiXian. */
    @Test
    public void olderScreensWithdrawAnAmount() {
        settledWaybill(300);
        ZhangHuGuanLiActivity manager;
        synchronized (backend.store()) { // a tap before the balances arrive
            manager = open(ZhangHuGuanLiActivity.class, null);
            manager.findViewById(R.id.ll_tixian).performClick();
        }
        // The early tap starts nothing; after the balances arrive, 300 shows as both balance and
        // withdrawable, with 0.0 in the third field.
        assertNull(nextStarted());
        assertTrue(waitFor(() -> "300.0".equals(textOf(manager, R.id.tv_zhanghuyue))));
        assertEquals("300.0", textOf(manager, R.id.tv_zhanghuyue_ketixian));
        assertEquals("0.0", textOf(manager, R.id.tv_zhanghuyue_youfei));
        click(manager, R.id.ll_tixian);
        Intent intent = nextStarted();
        assertEquals(ZhangHuChongZhiTiXianActivity.class.getName(), intent.getComponent().getClassName());
        ZhangHuChongZhiTiXianActivity screen = open(ZhangHuChongZhiTiXianActivity.class, intent);
        assertEquals("300.0", textOf(screen, R.id.keyongyue_value));

        // 400 exceeds the 300 withdrawable and is refused in a dialog; 120 then passes, and the
        // store keeps 300 − 120 = 180.
        type(screen, R.id.et_jine_value, "400");
        click(screen, R.id.tv_next);
        assertTrue(dialogTexts().contains("您的可提现余额不足！"));
        clickInDialog("确定");
        type(screen, R.id.et_jine_value, "120");
        click(screen, R.id.tv_next);
        assertTrue(dialogTexts().contains("提现到账户：城市商业银行（0002）\n提现金额：120元"));
        clickInDialog("确定");
        assertTrue(toastShown("提现提交成功"));
        synchronized (backend.store()) {
            Store.Withdrawal withdrawal = backend.store().withdrawals.values().iterator().next();
            assertEquals(120, withdrawal.amount, 0.001);
            assertEquals("城市商业银行", withdrawal.bank_name);
            assertEquals(180, backend.store().users.get(me.ID).account_banlance, 0.001);
        }
    }

    @Test
    public void myAccountPages() {
        // Seeds the two figures the pager shows, 300 on the first page and 45.5 on the second.
        synchronized (backend.store()) {
            backend.store().users.get(me.ID).account_banlance = 300;
            backend.store().users.get(me.ID).oil_fee = 45.5;
        }
        WoDeZhangHuActivity screen = open(WoDeZhangHuActivity.class, null);
        assertTrue(screen.findViewById(R.id.lbl_zhanghu_geren).isSelected());
        assertTrue(waitFor(() -> "300.0".equals(textOf(screen, R.id.txt_gerenzhanghu_current))));
        ((ViewPager) screen.findViewById(R.id.vp_wodezhanghu)).setCurrentItem(1);
        TestUtil.idleUntil(() -> true, 0);
        // Moving to page 1 must move the selected state from the first label to the second.
        assertTrue(screen.findViewById(R.id.lbl_zhanghu_jiayou).isSelected());
        assertFalse(screen.findViewById(R.id.lbl_zhanghu_geren).isSelected());
        assertTrue(waitFor(() -> "45.5".equals(textOf(screen, R.id.txt_jiayouzhanghu_current))));
        // The back button finishes the screen.
        click(screen, R.id.btn_back);
        assertTrue(screen.isFinishing());
    }

    // ---- helpers ----

    /** Opens the account manager, waits for the balances, taps the view and opens the function screen. */
    private AccountFuncActivity fromManager(int viewId, int function) {
        AccountManagerActivity manager = open(AccountManagerActivity.class, null);
        // Waiting for a non-empty balance matters because a tap before the balances arrive starts
        // nothing, as the tests above show.
        assertTrue(waitFor(() -> textOf(manager, R.id.tv_account_balance).length() > 0));
        click(manager, viewId);
        Intent intent = nextStarted();
        // getIntExtra falls back to 0, so a missing function extra fails for every function used
        // here (1, 2 and 3).
        assertEquals(function, intent.getIntExtra("function", 0));
        return open(AccountFuncActivity.class, intent);
    }

    /** The screen's waybill list once it shows this many rows. */
    private RecyclerView rows(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.lv_waybill);
        // getChildCount counts only the row views that are laid out, not adapter items, so count
        // must fit on the screen; the phone-sized qualifier leaves room for two.
        assertTrue(waitFor(() -> list.getChildCount() == count));
        return list;
    }

    /** Taps the row that shows this text; its box is then ticked. */
    private void tick(RecyclerView list, String text) {
        // Clicks the first row whose views contain the text and checks that this ticked its
        // cb_tixian box; if no row matches, the test fails and names the text.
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
        // Reads every visible text of the most recently shown dialog, so a call right after a
        // click checks the dialog that click opened.
        return TestUtil.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
