package com.fenvato.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fenvato.AppTest;
import com.fenvato.R;
import com.fenvato.TestUtil;
import com.fenvato.fragment.GoodsManagerFragment;
import com.fenvato.vo.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and "我的": jobs J11-J13, J33, J34 (notes/jobs.md §2 B, E). */
public class MainHubJobsTest extends AppTest {
    private static final String MOBILE = "13800000000";

    /** The tab's list that is shown. */
    private static Fragment shownTab(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The list may hold null entries, so they are skipped.
            if (fragment != null && !fragment.isHidden()) return fragment;
        }
        return null;
    }

    /** Goes through what the app started and returns the phone call among it, or null. */
    private Intent callStarted() {
        // Each nextStarted() call yields the next started intent; the loop ends at the first phone
        // call or when none is left.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (Intent.ACTION_CALL.equals(next.getAction())) return next;
        }
        return null;
    }

    /** J11: the tabs switch between the waybill and the goods list; a driver has no goods tab. */
    @Test
    public void j11SwitchTabs() {
        loginAs(MOBILE, User.ROLE_IDV_CONSIGNOR, true);
        MainActivity main = open(MainActivity.class, null);
        // Before any click the waybill tab is the shown one.
        Fragment waybills = shownTab(main);
        click(main, R.id.btn_goods);
        Fragment goods = shownTab(main);
        assertTrue(goods instanceof GoodsManagerFragment);
        // Switching hides the other tab's fragment instead of replacing it, so the same instance
        // comes back when switching back.
        assertTrue(waybills.isHidden());
        assertTrue(main.findViewById(R.id.btn_goods).isSelected());
        click(main, R.id.btn_waybill);
        assertSame(waybills, shownTab(main));
        assertTrue(goods.isHidden());
        assertTrue(main.findViewById(R.id.btn_waybill).isSelected());

        // made anew (a turned screen): one tab shows, and switching still hides the other
        MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        click(turned, R.id.btn_goods);
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).count());

        // A second login replaces the first, and the driver's main screen is opened fresh.
        loginAs("13800000005", User.ROLE_DRIVER, false);
        main = open(MainActivity.class, null);
        assertEquals("司机端", textOf(main, R.id.tv_role));
        assertEquals(View.GONE, main.findViewById(R.id.btn_goods).getVisibility());
    }

    /** J12: 客服 asks to call the number; without the call permission it asks for it and does not call. */
    @Test
    public void j12CallCustomerService() {
        loginAs(MOBILE, User.ROLE_COM_CONSIGNOR, true);
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.btn_ke_fu);
        // The confirm dialog shows the number before anything is dialled.
        assertNotNull(TestUtil.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "4000000000"));
        clickInDialog("确定");
        // With CALL_PHONE not granted, confirming only toasts and requests that one permission.
        assertEquals("请设置拨打电话权限", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The refused attempt must not have started any ACTION_CALL.
        assertNull(callStarted());

        // Granted at the app level, so the next confirm passes the permission check and dials.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(main, R.id.btn_ke_fu);
        clickInDialog("确定");
        // The number from the dialog is dialled as a tel: URI.
        assertEquals("tel:4000000000", callStarted().getDataString());
    }

    /** J13: "我的" offers login when logged out, and shows the entries of each role; J54 its test hook. */
    @Test
    public void j13MineByRole() {
        // Nobody is logged in yet, so the page is in its logged-out state.
        MimeActivity mime = open(MimeActivity.class, null);
        assertEquals("登录", textOf(mime, R.id.btn_mobile));
        assertEquals(View.GONE, mime.findViewById(R.id.btn_quit).getVisibility());
        click(mime, R.id.btn_mobile);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        int[] entries = {R.id.btn_identity_auth, R.id.ly_anquanjiashi, R.id.ly_driver_vehicle_manager,
                R.id.btn_account_manager, R.id.btn_cancellation_account, R.id.btn_quit};
        // One string per role and one character per entry, in the order of entries: '1' visible,
        // '0' not. Index 0 is unused because roles start at 1; role 2's "111111" shows all six
        // entries.
        String[] shownByRole = {"", "100011", "111111", "100011", "111111", "010011"};
        for (int role = 1; role <= 5; role++) {
            // Each role logs in with its own mobile, 13800000001 to 13800000005, which the page
            // must show.
            loginAs("1380000000" + role, role, true);
            mime = open(MimeActivity.class, null);
            assertEquals("1380000000" + role, textOf(mime, R.id.btn_mobile));
            StringBuilder shown = new StringBuilder();
            for (int id : entries) {
                shown.append(mime.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
            }
            assertEquals("role " + role, shownByRole[role], shown.toString());
        }
        // Clicks on the page left by the last loop pass, the role 5 one.
        click(mime, R.id.btn_jiayou_guanli);
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        // J54: the test hook (pinned id 0x7f080089) opens loading with a made-up company 1 waybill
        click(mime, R.id.btn_test);
        // The made-up waybill has no valid location, so loading toasts and closes itself.
        LoadGoodsActivity load = openStarted(LoadGoodsActivity.class);
        assertTrue(toastShown("定位数据不正确，请重新进入"));
        assertTrue(load.isFinishing());
    }

    /** J33: a driver opens 安全驾驶 from "我的"; the page shows its advice and goes back. */
    @Test
    public void j33SafeDriving() {
        loginAs(MOBILE, User.ROLE_DRIVER, false);
        MimeActivity mime = open(MimeActivity.class, null);
        click(mime, R.id.btn_safe_driving);
        SafeDrivingActivity page = openStarted(SafeDrivingActivity.class);
        assertTrue(TestUtil.visibleTexts(page.getWindow().getDecorView()).stream()
                .anyMatch(text -> text.startsWith("安全驾驶，文明行车")));
        click(page, R.id.back_view);
        assertTrue(page.isFinishing());
    }

    /** J34: 设置 opens the privacy policy and the user agreement, and each page goes back. */
    @Test
    public void j34Settings() {
        loginAs(MOBILE, User.ROLE_COM_CONSIGNOR, true);
        MimeActivity mime = open(MimeActivity.class, null);
        click(mime, R.id.btn_setting);
        SettingActivity setting = openStarted(SettingActivity.class);
        click(setting, R.id.btn_privacy_policy);
        PrivacyPolicyActivity policy = openStarted(PrivacyPolicyActivity.class);
        click(policy, R.id.btn_back);
        assertTrue(policy.isFinishing());
        click(setting, R.id.btn_user_agreement);
        UserAgreementActivity agreement = openStarted(UserAgreementActivity.class);
        assertTrue(TestUtil.visibleTexts(agreement.getWindow().getDecorView())
                .contains(app().getString(R.string.content_service_agreement)));
        click(agreement, R.id.ibtn_back);
        assertTrue(agreement.isFinishing());
        click(setting, R.id.back_view);
        assertTrue(setting.isFinishing());
    }
}
