package com.fenvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvato.AppTest;
import com.fenvato.R;
import com.fenvato.TestUtil;
import com.fenvato.vo.User;
import com.obvato.StepperIndicator;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.URI;

import backend.Store;
import cdp.CdpServer;
import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.util.Constant;
import retrofit2.Retrofit;

/**
 * J31 certification: the identity data service's membership check and the liveness licence stay
 * refused; the steps behind them start from the result the passed liveness check would return.
 */
public class CertificationJobsTest extends AppTest {
    /**
     * The liveness frame has to match the ID card pictures for the face compare to pass, so it
     * uses the same colour they are erased to.
     */
    private static final int ID_CARD_COLOUR = 0xFF3366CC; // the colour of AppTest.pictureFile
    private CdpServer cdp;

    /** The identity data service on the port of cdp.base.url, which util.Constant reads once. */
    @Before
    public void startIdentityService() throws Exception {
        // The property is only set when absent: because Constant reads it once per JVM, later
        // tests must reuse the first port. The probe socket is closed at the end of the try block,
        // which frees the port before CdpServer binds it.
        if (System.getProperty("cdp.base.url") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("cdp.base.url", "http://127.0.0.1:" + free.getLocalPort() + "/");
            }
        }
        // The port is taken from Constant.APIURL_PROD rather than from the property, so the server
        // listens where the library actually sends its requests.
        cdp = new CdpServer().start(URI.create(Constant.APIURL_PROD).getPort());
        // This has to run before CDPDataApi first builds its Retrofit client, or the JVM platform
        // would be used.
        retrofitAsOnDevice();
    }

    /**
     * Retrofit picks its platform once, from java.vm.name; on a device that is its Android one,
     * which hands replies to the main thread, as CDPDataApi's listeners expect.
     */
    private static void retrofitAsOnDevice() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Building a Builder is enough to make Retrofit choose its platform; the builder
            // itself is discarded.
            new Retrofit.Builder();
        } finally {
            // The real VM name is restored even if construction fails, so other code that reads it
            // is not misled.
            System.setProperty("java.vm.name", vm);
        }
    }

    @After
    public void stopIdentityService() {
        // Stopping the server frees the fixed port so the next test's CdpServer can bind it again.
        cdp.stop();
    }

    @Test
    public void individualCarrierCertifiesAndIsApproved() throws Exception {
        User user = loginAs("13900000004", 4, false);
        IdentityAuthActivity screen = openCertification();
        // With an empty form, the first check that fails is the user name.
        click(screen, R.id.btn_next);
        assertTrue(toastShown("请填写用户姓名"));
        livenessPassed(screen, fillPersonalForm(screen), ID_CARD_COLOUR);
        chooseBank(screen, "农村商业银行");
        click(screen, R.id.btn_next);
        assertTrue(toastShown("请填写银行账号"));
        type(screen, R.id.ee_bank_account_number, "6222000011112222");
        click(screen, R.id.btn_next);
        assertTrue(toastShown("提交成功"));
        assertTrue(screen.isFinishing());
        synchronized (backend.store()) {
            Store.User kept = backend.store().users.get(user.ID);
            // Status 0 after a submit is what the test expects while the submission is under
            // review; approveCertification later moves it to 1.
            assertEquals(0, kept.certification_status);
            assertEquals("张三", kept.username);
            assertEquals("110101199003074512", kept.idcard_number);
            assertEquals("农村商业银行", kept.company_bank);
            assertEquals("6222000011112222", kept.bank_account_number);
            // The back-of-card picture was uploaded, and its stored key is the one kept on the
            // user.
            assertTrue(backend.store().files.containsKey(kept.pic_idcard_negative));
        }
        // In review: the stepper stands at its "认证中" step; approved: every step is done.
        StepperIndicator steps = reopened(user, 0).findViewById(R.id.si_auth);
        assertEquals(steps.getStepCount() - 1, steps.getCurrentStep());
        backend.approveCertification(user.ID);
        steps = reopened(user, 1).findViewById(R.id.si_auth);
        assertEquals(steps.getStepCount(), steps.getCurrentStep());
    }

    @Test
    public void gatesStayClosedAndTheFaceCompareDecides() throws Exception {
        loginAs("13900000013", 3, false);
        IdentityAuthActivity screen = openCertification();
        Intent check = fillPersonalForm(screen);
        // The liveness screen has no licence file: its licence error is shown.
        Activity liveness = Robolectric.buildActivity(MotionLivenessActivity.class, check).setup().get();
        // The liveness screen's result code comes back with no data, as its licence error leaves
        // it.
        shadowOf(screen).receiveResult(check, shadowOf(liveness).getResultCode(), null);
        assertTrue(toastShown(screen.getString(R.string.txt_error_license_not_found)));
        // Behind the gate: a face unlike the ID card photo shows its score and uploads nothing.
        click(screen, R.id.btn_next);
        livenessResult(screen, shadowOf(screen).getNextStartedActivityForResult().intent, 0xFFCC9933);
        // The pattern accepts a similarity score from 0.00 to 0.79 only.
        assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).matches("匹配相似度：0\\.[0-7]\\d")));
        assertEquals(0, ((StepperIndicator) screen.findViewById(R.id.si_auth)).getCurrentStep());
        synchronized (backend.store()) {
            // The backend is new for each test, so an empty file map means this test uploaded
            // nothing.
            assertTrue(backend.store().files.isEmpty());
        }
    }

    @Test
    public void individualShipperGoesThroughTheBankStep() throws Exception {
        User user = loginAs("13900000003", 3, false);
        IdentityAuthActivity screen = openCertification();
        type(screen, R.id.ee_emergency_contact, "宋晓燕"); // the contact's mobile left blank
        livenessPassed(screen, fillPersonalForm(screen), ID_CARD_COLOUR);
        chooseBank(screen, "民营银行");
        type(screen, R.id.ee_bank_account_number, "6222000033334444");
        click(screen, R.id.btn_next);
        assertTrue(toastShown("提交成功"));
        synchronized (backend.store()) {
            Store.User kept = backend.store().users.get(user.ID);
            assertEquals(0, kept.certification_status);
            assertEquals("民营银行", kept.company_bank);
            assertEquals("宋晓燕", kept.emergency_contact);
            // This checks what the backend kept for the contact mobile that was left blank.
            assertEquals("无", kept.emergency_mobile);
        }
    }

    @Test
    public void companyRolesSubmitFromTheCompanyPage() throws Exception {
        int carrier = loginAs("13900000002", 2, false).ID;
        IdentityAuthActivity screen = openCertification();
        livenessPassed(screen, fillPersonalForm(screen), ID_CARD_COLOUR);
        chooseBank(screen, "城市商业银行");
        type(screen, R.id.ee_bank_account_number, "6222000055556666");
        click(screen, R.id.btn_next);
        // After the bank step the company page replaces it; the test waits for its company field
        // to exist.
        assertTrue(waitFor(() -> screen.findViewById(R.id.ee_company) != null));
        click(screen, R.id.btn_next);
        assertTrue(toastShown("请填写公司名称"));
        fillCompanyForm(screen, "顺达物流有限公司", "村镇银行");
        // the legal representative: the business licence answers first, four ID pictures after it
        ((CompoundButton) screen.findViewById(R.id.sb_is_legal)).setChecked(true);
        submitCompanyPage(screen, 5);

        int shipper = loginAs("13900000001", 1, false).ID;
        IdentityAuthActivity shipperScreen = openCertification();
        // Passing a null bank skips the spinner, so the next tap shows the missing-bank toast
        // before the bank is chosen.
        fillCompanyForm(shipperScreen, "恒通货运有限公司", null);
        click(shipperScreen, R.id.btn_next);
        assertTrue(toastShown("请填写银行账户开户行"));
        chooseBank(shipperScreen, "农村信用合作社");
        submitCompanyPage(shipperScreen, 6);
        synchronized (backend.store()) {
            Store.User kept = backend.store().users.get(carrier);
            assertEquals(0, kept.certification_status);
            assertEquals("张三", kept.username);
            assertEquals("顺达物流有限公司", kept.company);
            assertEquals("城市商业银行", kept.company_bank);
            kept = backend.store().users.get(shipper);
            assertEquals(0, kept.certification_status);
            assertEquals("恒通货运有限公司", kept.company);
            assertEquals("农村信用合作社", kept.company_bank);
            // This is the account number fillCompanyForm typed into ee_bank_account_num, not the
            // one on the personal bank page.
            assertEquals("6228000077778888", kept.bank_account_number);
            assertTrue(backend.store().files.containsKey(kept.pic_commission));
        }
    }

    @Test
    public void olderSingleFormSubmitsAndShowsTheResult() throws Exception {
        User user = loginAs("13900000024", 4, false);
        AuthenticationActivity screen = open(AuthenticationActivity.class, null);
        click(screen, R.id.tv_commit);
        assertTrue(toastShown("请填写用户姓名"));
        type(screen, R.id.ee_username, "赵六");
        type(screen, R.id.ee_emergency_contact, "赵七");
        type(screen, R.id.ee_emergency_mobile, "13700000000");
        type(screen, R.id.ee_idcard_number, "110101198001011234");
        type(screen, R.id.ee_user_address, "北京市东城区");
        // Each slot's file name is built from its view id, so the three pictures differ. Unlike
        // pick, no preview is awaited here.
        for (int slot : new int[]{R.id.iv_pic_idCard_positive, R.id.iv_pic_idCard_negative, R.id.iv_pic_idCard_handheld}) {
            pictureFile("old" + slot + ".jpg");
            click(screen, slot);
            pickImage(screen, "old" + slot + ".jpg");
        }
        chooseBank(screen, "村镇银行");
        type(screen, R.id.ee_bank_account_number, "6222000099990000");
        click(screen, R.id.tv_commit);
        assertTrue(toastShown("提交成功"));
        synchronized (backend.store()) {
            Store.User kept = backend.store().users.get(user.ID);
            assertEquals(0, kept.certification_status);
            assertEquals("赵七", kept.emergency_contact);
            assertTrue(backend.store().files.containsKey(kept.pic_idcard_handheld));
        }
        backend.approveCertification(user.ID);
        // refreshInfo answers asynchronously, so the test waits for the status field before
        // reopening the screen.
        user.refreshInfo();
        assertTrue(waitFor(() -> user.CertificationStatus == 1));
        AuthenticationActivity again = open(AuthenticationActivity.class, null);
        assertEquals("已认证", ((TextView) again.findViewById(R.id.check_result)).getText().toString());
    }

    /**
     * Opens the certification screen, the user having granted the camera and storage it asks
     * for; the refused membership check shows its message.
     */
    private IdentityAuthActivity openCertification() {
        // The permissions are granted before the screen opens, so it finds them granted instead of
        // asking.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IdentityAuthActivity screen = open(IdentityAuthActivity.class, null);
        assertTrue(toastShown("未获取产品信息，请联系服务人员！"));
        return screen;
    }

    /** The certification screen again, after the app refreshed the user as it does at start. */
    private IdentityAuthActivity reopened(User user, int status) {
        user.refreshInfo();
        assertTrue(waitFor(() -> user.CertificationStatus == status));
        return open(IdentityAuthActivity.class, null);
    }

    /** Fills the personal form (the OCR reads nothing) and returns the liveness check it starts. */
    private Intent fillPersonalForm(Activity screen) throws Exception {
        type(screen, R.id.ee_username, "张三");
        type(screen, R.id.ee_idcard_number, "110101199003074512");
        type(screen, R.id.ee_user_address, "北京市东城区");
        pick(screen, R.id.iv_idcard_positive, "id_front.jpg", R.id.iv_preview_idcard_positive);
        // The OCR reads nothing from the front picture, which is why the fields were typed by hand
        // first.
        assertTrue(toastShown("未能识别身份证信息，请手动填写"));
        pick(screen, R.id.iv_idcard_negative, "id_back.jpg", R.id.iv_preview_idcard_negative);
        click(screen, R.id.btn_next);
        // A filled form's next tap starts the liveness check for a result; its intent is returned
        // so a result can be delivered to it.
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MotionLivenessActivity.class.getName(), check.getComponent().getClassName());
        return check;
    }

    /** Answers the check as a passed liveness check would, with a frame of the colour. */
    private void livenessResult(Activity screen, Intent check, int frameColour) throws Exception {
        // The frame is written before the result is delivered, so it already exists when the
        // screen handles RESULT_OK.
        File frame = new File(CDPDataApi.RESULT_PATH + "0.jpg");
        frame.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(frameColour);
        try (FileOutputStream out = new FileOutputStream(frame)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(check, Activity.RESULT_OK, null);
    }

    /** A passed check with the face of the ID card photo: the photos upload, the bank page shows. */
    private void livenessPassed(Activity screen, Intent check, int frameColour) throws Exception {
        livenessResult(screen, check, frameColour);
        // The bank account field appearing is the sign that the uploads answered and the bank page
        // is shown.
        assertTrue(waitFor(() -> screen.findViewById(R.id.ee_bank_account_number) != null));
    }

    private void fillCompanyForm(Activity screen, String company, String bank) throws Exception {
        type(screen, R.id.ee_company, company);
        type(screen, R.id.ee_company_phone, "02088886666");
        type(screen, R.id.ee_company_address, "天河路1号");
        if (bank != null) {
            chooseBank(screen, bank);
        }
        type(screen, R.id.ee_bank_account_num, "6228000077778888");
        type(screen, R.id.ee_bank_unionpay_num, "313100000013");
        type(screen, R.id.ee_idcard_number, "110101199003074512");
        type(screen, R.id.ee_tax_authority, "天河区税务局");
        // The tap is repeated on every poll until the city picker dialog shows, so a tap made
        // before the picker can open is not lost.
        assertTrue(waitFor(() -> {
            click(screen, R.id.fabuhuoyuan_birthland);
            return pickerShown();
        }));
        clickInDialog("确定");
        // Confirming without scrolling keeps the picker's default province, city and district,
        // which this text records.
        assertEquals("北京市,北京市,东城区", ((TextView) screen.findViewById(R.id.fabuhuoyuan_birthland)).getText().toString());
        type(screen, R.id.fabuhuoyuan_from, "东直门大街2号");
        type(screen, R.id.ee_legal_name, "钱八");
        type(screen, R.id.ee_legal_idcard_num, "110101197001011234");
        type(screen, R.id.ee_unified_credit_code, "91110101MA00000000");
        int[][] slots = {{R.id.ll_apply_business_license, R.id.iv_preview_business_license},
                {R.id.ll_id_pos, R.id.iv_preview_idcard_positive}, {R.id.ll_id_neg, R.id.iv_preview_idcard_negative},
                {R.id.ll_legal_card_pos, R.id.iv_preview_legal_idcard_positive},
                {R.id.ll_apply_legal_card_neg, R.id.iv_preview_legal_idcard_negative},
                {R.id.ll_apply_commission, R.id.iv_preview_commission}};
        for (int[] slot : slots) {
            // Each file name is built from its slot's id; pick waits until that slot's preview
            // shows the picture.
            pick(screen, slot[0], "company" + slot[0] + ".jpg", slot[1]);
        }
    }

    /**
     * Submits the filled company page with one tap: once all its uploads have answered, that tap
     * has shown one toast, the one certification's "提交成功".
     */
    private void submitCompanyPage(Activity screen, int uploads) {
        int kept;
        synchronized (backend.store()) {
            // The count is taken before the tap, because uploads from an earlier submit in the
            // same test are already stored.
            kept = backend.store().files.size();
        }
        int toasts = ShadowToast.shownToastCount();
        click(screen, R.id.btn_next);
        assertTrue(toastShown("提交成功"));
        assertTrue(waitFor(() -> {
            synchronized (backend.store()) {
                return backend.store().files.size() == kept + uploads;
            }
        }));
        // An extra second of idling lets a late toast arrive, so the count below would catch it.
        TestUtil.idleUntil(() -> false, 1000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    private boolean pickerShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be an older one, so it must be showing and must contain the
        // picker's title text.
        return dialog != null && dialog.isShowing()
                && TestUtil.findText(dialog.getWindow().getDecorView(), "城市选择") != null;
    }

    /** Opens the bank spinner and taps the bank once the backend's list is there. */
    private void chooseBank(Activity screen, String bank) {
        click(screen, R.id.sp_company_bank);
        // The spinner opens as a popup whose content is a ListView; its rows fill once the
        // backend's bank list arrives.
        ListView rows = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertTrue(waitFor(() -> rows.getAdapter().getCount() > 0));
        int position = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // If a bank appears more than once, the last match wins; -1 remains when the bank is
            // absent.
            if (bank.equals(rows.getAdapter().getItem(i))) position = i;
        }
        assertTrue("no bank " + bank, position >= 0);
        rows.performItemClick(null, position, position);
    }
}
