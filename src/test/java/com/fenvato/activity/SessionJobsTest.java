/*
 * Drives the start, login, registration, agreement, logout, account cancellation and
 * session-expiry flows against AppTest's local backend. Each test checks both what the screens
 * show and what the backend's Store holds. sendCode types a mobile and waits until the backend
 * records an SMS code for it, and account reads a stored user under the store's lock. Tests that
 * read started intents through nextStarted consume them in order. One test points HttpUtils' base
 * URL at a throwaway server and must point it back before continuing.
 */
package com.fenvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;

import com.fenvato.AppTest;
import com.fenvato.R;
import com.fenvato.TestUtil;
import com.fenvato.fragment.WaybillManageFragment;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.SPUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Store;
import cn.jpush.android.api.JPushInterface;

/** The start and the session: jobs J1-J10 (notes/jobs.md §2 A), and the rules they rest on. */
public class SessionJobsTest extends AppTest {
    private static final String MOBILE = "13800000000";

    /** Types the mobile, taps the code button and returns the code the server sent. */
    private String sendCode(Activity screen, int mobileField, String mobile) {
        type(screen, mobileField, mobile);
        click(screen, R.id.btn_sendcode);
        // The code is sent in the background, so the method waits until the backend holds one
        // instead of reading right after the click.
        assertTrue(waitFor(() -> backend.lastSmsCode(mobile) != null));
        return backend.lastSmsCode(mobile);
    }

    private Store.User account(String mobile) {
        // The backend answers requests while the test runs, so reads of the store take its lock.
        synchronized (backend.store()) {
            return backend.store().userByMobile(mobile);
        }
    }

    /** Ticks a box or a radio button. */
    private static void tick(Activity screen, int id) {
        // performClick on the view itself toggles a box or radio button as a tap would.
        screen.findViewById(id).performClick();
    }

    private void pressBack(Activity screen) {
        // Only ACTION_DOWN is dispatched. idleUntil with an always-true condition and a zero limit
        // then lets queued main-thread work run before the caller checks toasts or started
        // intents.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestUtil.idleUntil(() -> true, 0);
    }

    /** J1: logged out the start goes to login; a saved session comes back on a new start and shows the main screen. */
    @Test
    public void j1OpenTheApp() {
        open(MainActivity.class, null);
        // With nobody logged in, opening the main screen immediately starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        User before = loginAs(MOBILE, User.ROLE_COM_HOULIER, true);
        // Running the application's onCreate again rebuilds the login user from what was saved, as
        // a fresh process would.
        app().onCreate(); // a new start of the process
        User user = app().getLoginUser();
        // assertNotSame proves a new User was restored rather than the old object kept.
        assertNotSame(before, user);
        assertTrue(user.isLogin());
        assertTrue(waitFor(() -> user.ID == before.ID)); // the rest of the profile comes from the server

        MainActivity main = open(MainActivity.class, null);
        // A logged-in ROLE_COM_HOULIER shows "承运人端", keeps the goods tab, and starts on the
        // waybill tab with WaybillManageFragment.
        assertEquals("承运人端", textOf(main, R.id.tv_role));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_goods).getVisibility());
        assertTrue(main.findViewById(R.id.btn_waybill).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ly_content) instanceof WaybillManageFragment);
    }

    /** J2: the code is sent, a wrong one is refused with the server's message, the right one logs in. */
    @Test
    public void j2LogIn() throws Exception {
        int id = backend.createUser(MOBILE, User.ROLE_IDV_HOULIER).id;
        LoginActivity login = open(LoginActivity.class, null);
        String code = sendCode(login, R.id.login_mobile, MOBILE);

        // A wrong code of the same length is made by changing the first digit: "912345" becomes
        // "012345", and "123456" becomes "923456", so it always differs from the real code.
        type(login, R.id.login_code, (code.startsWith("9") ? "0" : "9") + code.substring(1));
        click(login, R.id.btn_login);
        assertTrue(toastShown("验证码错误或已过期"));
        assertFalse(app().getLoginUser().isLogin());

        // a proxy's page in place of the backend's reply: the dialog closes and the failure is told
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port. The handler answers every path with status 200
        // and an HTML body, and a length of 0 in sendResponseHeaders means the body is sent
        // chunked with no fixed size.
        proxy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>502 Bad Gateway</html>".getBytes());
            exchange.close();
        });
        proxy.start();
        // Requests made after this property is set go to the throwaway server. The property must
        // be set back to backend.baseUrl() before the right code is tried.
        System.setProperty(HttpUtils.BASE_URL_PROPERTY, "http://127.0.0.1:" + proxy.getAddress().getPort() + "/");
        click(login, R.id.btn_login);
        assertTrue(toastShown("操作失败"));
        // The progress dialog has to close on this failure as well, not only on a normal reply.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        proxy.stop(0);
        System.setProperty(HttpUtils.BASE_URL_PROPERTY, backend.baseUrl());

        // The same code still logs in after the wrong attempt and the failed request.
        type(login, R.id.login_code, code);
        click(login, R.id.btn_login);
        assertTrue(toastShown("登录成功"));
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        User user = app().getLoginUser();
        assertEquals(User.ROLE_IDV_HOULIER, user.UserRole);
        // The token is saved under "user_token", the push alias becomes the mobile, and the
        // backend maps the token to the account created above.
        assertEquals(user.Token, SPUtils.get(app(), "user_token", ""));
        assertEquals(MOBILE, JPushInterface.getAlias());
        synchronized (backend.store()) {
            assertEquals(Integer.valueOf(id), backend.store().sessions.get(user.Token));
        }
    }

    /** J2 rules: a wrong mobile number (G1) is refused before anything is sent, and so is an empty code. */
    @Test
    public void loginRefusesBadMobileAndEmptyCode() {
        backend.createUser(MOBILE, User.ROLE_IDV_HOULIER);
        LoginActivity login = open(LoginActivity.class, null);
        // "1380000000" has ten digits, one short of a mobile number, so G1 refuses it.
        type(login, R.id.login_mobile, "1380000000");
        click(login, R.id.btn_sendcode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // The button stays enabled because nothing was sent.
        assertTrue(login.findViewById(R.id.btn_sendcode).isEnabled());

        type(login, R.id.login_code, "123456");
        click(login, R.id.btn_login);
        // Exactly two toasts: the login tap checks the mobile again and repeats that message
        // before any code check.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_mobile, MOBILE);
        type(login, R.id.login_code, "");
        click(login, R.id.btn_login);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // idleUntil returns false after 500 ms without a login, and the next line shows the
        // backend never got an SMS request for the short number.
        assertFalse(TestUtil.idleUntil(() -> app().getLoginUser().isLogin(), 500));
        assertNull(backend.lastSmsCode("1380000000"));
    }

    /** J3: back twice within 2 s on the login screen sends "exit" to the single main screen, which ends. */
    @Test
    public void j3LeaveFromLogin() throws Exception {
        // The exit path relies on MainActivity being singleTask, so an intent to it reaches the
        // existing instance. The launch mode is checked in the manifest first.
        ActivityInfo info = app().getPackageManager().getActivityInfo(new ComponentName(app(), MainActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // Setting up the main screen with nobody logged in starts LoginActivity, which openStarted
        // then builds.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = openStarted(LoginActivity.class);

        pressBack(login);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms moves the clock past the 2 s window, so the next press counts as a first
        // press again and starts nothing.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS); // too late: warns again
        pressBack(login);
        assertNull(nextStarted());
        // This press comes within 2 s of the previous one, so it starts an intent to MainActivity.
        pressBack(login);
        Intent exit = nextStarted();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        // The intent is delivered by hand through newIntent, the way a singleTask activity
        // receives it, and that makes the main screen finish.
        main.newIntent(exit);
        assertTrue(main.get().isFinishing());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
    }

    /** J4: from login to the carrier registration; a driver registers and is logged in, and login closes. */
    @Test
    public void j4RegisterAsCarrier() {
        // Login is built through a controller so it can be paused while registration is shown and
        // resumed afterwards. Finishing on resume is what J4 expects of it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.btn_register);
        RegisterChengYunRenActivity register = openStarted(RegisterChengYunRenActivity.class);
        login.pause();

        type(register, R.id.et_code, sendCode(register, R.id.et_mobile, MOBILE));
        tick(register, R.id.rb_siji);
        tick(register, R.id.registerChengyunren_agree);
        click(register, R.id.btn_register);
        assertTrue(toastShown("注册成功！"));
        assertTrue(register.isFinishing());
        login.resume();
        assertTrue(login.get().isFinishing());

        Store.User account = account(MOBILE);
        // Choosing rb_siji stores ROLE_IDV_HOULIER with is_driver set to 1, not a separate driver
        // role.
        assertEquals(User.ROLE_IDV_HOULIER, account.role);
        assertEquals(1, account.is_driver);
        User user = app().getLoginUser();
        assertEquals(account.id, user.ID);
        // getUserRoleString gives "承运人端" for this account.
        assertEquals("承运人端", user.getUserRoleString());
    }

    /** J5: the carrier registration switches to the shipper one, where a shipper registers. */
    @Test
    public void j5RegisterAsShipper() {
        RegisterChengYunRenActivity carrier = open(RegisterChengYunRenActivity.class, null);
        click(carrier, R.id.btn_register_huozhu);
        // The carrier screen finishes as it hands over to the shipper registration.
        assertTrue(carrier.isFinishing());
        RegisterHuoZhuActivity register = openStarted(RegisterHuoZhuActivity.class);

        type(register, R.id.et_code, sendCode(register, R.id.et_mobile, MOBILE));
        tick(register, R.id.registerHuoZhu_agree);
        click(register, R.id.btn_register);
        assertTrue(toastShown("注册成功！"));
        assertTrue(register.isFinishing());
        assertEquals(User.ROLE_IDV_CONSIGNOR, account(MOBILE).role);
        assertEquals(User.ROLE_IDV_CONSIGNOR, app().getLoginUser().UserRole);
        assertTrue(app().getLoginUser().isLogin());
    }

    /** J4/J5 rules: wrong mobile (G1), empty code, unticked agreement. */
    @Test
    public void registerRefusals() {
        RegisterChengYunRenActivity register = open(RegisterChengYunRenActivity.class, null);
        // "12800000000" has eleven digits yet is refused, so G1 checks more than the length.
        type(register, R.id.et_mobile, "12800000000");
        click(register, R.id.btn_sendcode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_code, "123456");
        click(register, R.id.btn_register);
        // Two toasts: the register tap checks the mobile again before the code.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(register, R.id.et_mobile, MOBILE);
        type(register, R.id.et_code, "");
        click(register, R.id.btn_register);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // With a valid code but the agreement unticked, registration stops at the agreement
        // message.
        type(register, R.id.et_code, sendCode(register, R.id.et_mobile, MOBILE));
        click(register, R.id.btn_register);
        assertEquals("需要您仔细阅读相关协议，并同意", ShadowToast.getTextOfLatestToast());

        RegisterHuoZhuActivity shipper = open(RegisterHuoZhuActivity.class, null);
        type(shipper, R.id.et_code, sendCode(shipper, R.id.et_mobile, MOBILE));
        click(shipper, R.id.btn_register);
        assertEquals("需要您仔细阅读相关协议，并同意", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts logged anyone in.
        assertFalse(app().getLoginUser().isLogin());
    }

    /** J6: the login screen's links (G2) and the register screen's open the agreements; the privacy policy shows its PDF. */
    @Test
    public void j6AgreementsAndPrivacyPolicy() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_service_agreement);
        RegisterAgreementActivity page = openStarted(RegisterAgreementActivity.class);
        // One RegisterAgreementActivity serves both the service agreement and the trading rules.
        // The link that starts it chooses the title, and the texts come from string resources.
        assertEquals(app().getString(R.string.activity_service_agreement), textOf(page, R.id.register_agreement_title));
        assertEquals(app().getString(R.string.content_service_agreement), textOf(page, R.id.tv_agreement));
        click(login, R.id.tv_trading_rules);
        page = openStarted(RegisterAgreementActivity.class);
        assertEquals(app().getString(R.string.activity_trading_rules), textOf(page, R.id.register_agreement_title));
        click(login, R.id.tv_privacy_policy);
        PrivacyPolicyActivity policy = openStarted(PrivacyPolicyActivity.class);
        // File.length() is 0 for a missing file, so a positive length shows the policy PDF was
        // written into the cache directory.
        assertTrue(new java.io.File(policy.getCacheDir(), "隐私政策.pdf").length() > 0);

        RegisterChengYunRenActivity register = open(RegisterChengYunRenActivity.class, null);
        click(register, R.id.btn_vat_agreement);
        page = openStarted(RegisterAgreementActivity.class);
        assertEquals("《代开增值税专用发票协议》", textOf(page, R.id.agreement_title));
        assertEquals("即将注册为承运人的用户", textOf(page, R.id.jiafang));

        // agreementType 3 with a "jiafang" extra gives the contract layout. Party A comes from the
        // extra, party B from R.string.hb, and the date is today's.
        page = open(RegisterAgreementActivity.class, new Intent(app(), RegisterAgreementActivity.class)
                .putExtra("agreementType", 3).putExtra("jiafang", "张三"));
        assertEquals("张三", textOf(page, R.id.jiafang));
        assertEquals(app().getString(R.string.hb), textOf(page, R.id.yifang));
        assertEquals(TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE), textOf(page, R.id.time));
        assertEquals(app().getString(R.string.wuliuyunshuhetong_content), textOf(page, R.id.tv_agreement));
    }

    /** J7: "我的" → 退出登录 → 确定 logs out, shows the page logged out and drops the push alias (J53). */
    @Test
    public void j7LogOut() {
        User user = loginAs(MOBILE, User.ROLE_IDV_HOULIER, false);
        // The approval changes only the backend; the app learns of it from the profile refresh
        // awaited below.
        backend.approveCertification(user.ID);
        MimeActivity mime = open(MimeActivity.class, null);
        // "我的" refreshes the profile on showing; let that reply land before logging out
        assertTrue(waitFor(() -> user.CertificationStatus == 1));
        assertEquals(MOBILE, textOf(mime, R.id.btn_mobile));
        assertEquals(MOBILE, JPushInterface.getAlias());
        click(mime, R.id.btn_quit);
        clickInDialog("确定");
        assertTrue(toastShown("退出成功！"));
        assertEquals("登录", textOf(mime, R.id.btn_mobile));
        assertEquals(View.GONE, mime.findViewById(R.id.btn_quit).getVisibility());
        assertFalse(user.isLogin());
        // The default "?" tells a stored empty token apart from a missing key: the token must be
        // stored as "".
        assertEquals("", SPUtils.get(app(), "user_token", "?"));
        // Logging out also clears the push alias to "".
        assertEquals("", JPushInterface.getAlias());
    }

    /** J8: "我的" → 注销账户 → confirm: the server forgets the account and its sessions, the app logs out. */
    @Test
    public void j8CancelTheAccount() {
        User user = loginAs(MOBILE, User.ROLE_COM_HOULIER, true);
        int id = user.ID;
        MimeActivity mime = open(MimeActivity.class, null);
        click(mime, R.id.btn_cancellation_account);
        CancellationAccountActivity cancel = openStarted(CancellationAccountActivity.class);
        click(cancel, R.id.btn_cancel_account);
        clickInDialog("确定");
        assertTrue(toastShown("账户已注销"));
        assertTrue(cancel.isFinishing());
        assertFalse(user.isLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        synchronized (backend.store()) {
            // The stored user remains but is flagged cancelled, no session points to its id, and
            // looking it up by mobile finds nothing.
            assertTrue(backend.store().users.get(id).cancelled);
            assertFalse(backend.store().sessions.containsValue(id));
        }
        assertNull(account(MOBILE));
    }

    /** J9: the main screen reads the invoice info, finds no new app and asks for permissions once. */
    @Test
    public void j9BackgroundWork() {
        loginAs(MOBILE, User.ROLE_COM_CONSIGNOR, true);
        MainActivity main = open(MainActivity.class, null);
        // The log tag, trailing spaces included, must match exactly. A line containing
        // company_name shows the invoice info was read.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("Hbinfo      ").stream()
                .anyMatch(log -> log.msg.contains("company_name"))));
        // No alert dialog within 1.5 s means no update prompt, since the installed version is not
        // older than the server's.
        assertFalse(TestUtil.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 1500));
        List<String> asked = Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(android.Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(asked.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));

        MainActivity again = open(MainActivity.class, null);
        // A second main screen requests no permissions, so the request is made only once.
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    /** J9 rule: an installed version older than the server's gets the forced update dialog. */
    @Test
    public void olderVersionGetsForcedUpdate() {
        loginAs(MOBILE, User.ROLE_COM_CONSIGNOR, true);
        // A versionName of "0.9", older than the server's "1.0", brings up the update dialog,
        // which cannot be cancelled.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        open(MainActivity.class, null);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(TestUtil.findText(dialog.getWindow().getDecorView(), "发现新版本 1.0"));
        assertFalse(shadowOf(dialog).isCancelable());
    }

    /** J10: a reply saying the session is gone (901) logs out and goes to login. */
    @Test
    public void j10SessionExpiry() {
        User user = loginAs(MOBILE, User.ROLE_COM_CONSIGNOR, true);
        // The backend drops the token, so the main screen's next request gets the 901 reply.
        backend.endSession(user.Token);
        open(MainActivity.class, null);
        // Each poll takes one started intent and drops it unless it targets LoginActivity, so any
        // earlier intents are consumed here.
        assertTrue(waitFor(() -> {
            Intent next = nextStarted();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        }));
        assertFalse(user.isLogin());
        // As after logout, the stored token is "" and not missing.
        assertEquals("", SPUtils.get(app(), "user_token", "?"));
    }
}
