/*
 * Guides the logged-in user through a role-dependent certification flow. A stepper shows the
 * steps, and one container swaps between the personal, bank card and company form fragments. For
 * steps 0 and 2 the fragment's deal() is left to move the flow on through doStep, while the bank
 * page's boolean result is handled in onNextClicked itself. Both paths move the stepper and either
 * show the next form or call doAuthen. doAuthen reads the fragment instances created in onCreate
 * and posts one request, whose reply reaches updateUI as AUTHENTICATION_USER and closes the
 * screen. An uncertified user also gets the CDP SDK initialised once.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.StepperIndicator;
import com.fenvato.R;
import com.fenvato.fragment.BankCardInfoFragment;
import com.fenvato.fragment.BaseFragment;
import com.fenvato.fragment.CompanyInfoFragment;
import com.fenvato.fragment.DealFragment;
import com.fenvato.fragment.IndividualInfoFragment;
import com.fenvato.utils.AndPermissionUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;

import java.util.List;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.bean.BaseModel;
import library.cdpdata.com.cdplibrary.bean.CheckUserModel;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.util.GsonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_identity_auth)
public class IdentityAuthActivity extends BaseActivity {
    /**
     * Set in onCreate and used for every replacement in the fl_renzheng container, both there and
     * in changeFragment.
     */
    private FragmentManager fragmentManager;
    /**
     * The form fragments are built once per activity instance and reused, so doAuthen reads its
     * values from the same objects that were shown in the container.
     */
    private IndividualInfoFragment individualInfoFragment;
    private BankCardInfoFragment bankCardInfoFragment;
    private CompanyInfoFragment companyInfoFragment;
    private List<DealFragment> fragmentList;

    @ViewInject(R.id.si_auth)
    private StepperIndicator si_auth;
    @ViewInject(R.id.btn_next)
    private TextView btn_next;

    /**
     * Message code given to every CommonStringCallback in doAuthen and matched in updateUI to end
     * the flow.
     */
    public final static int AUTHENTICATION_USER = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first on each creation, before the CDP and stepper setup, passing CODE_CAMERA with
        // request code 1.
        AndPermissionUtils.requestAndPermissions(this,
                this,
                1,
                AndPermissionUtils.CODE_CAMERA);

        // CertificationStatus 1 skips the SDK entirely. InitCDP lives on the shared loginUser, so
        // after one successful init a later visit skips it too. A failure leaves it false, and the
        // next onCreate tries again.
        if (1 != loginUser.CertificationStatus && !loginUser.InitCDP) {
            CDPDataApi.getInstance().init(getApplicationContext(), "YOUR_CDP_APP_KEY", new CallBackListener() {
                @Override
                public void onSuccess(String data) {
                    // Marked before parsing, so a reply that fails to parse or carries no data
                    // still counts as initialised.
                    loginUser.InitCDP = true;
                    BaseModel<CheckUserModel> response = GsonUtils.getInstance().fromJson(data, CheckUserModel.class);

                    if (response == null || response.data == null) {
                        return;
                    }

                    if (response.data.interfaceProductOne != null) {
                        response.data.interfaceProductOne.size();
                    }

                    if (response.data.interfaceProductTwo != null) {
                        response.data.interfaceProductTwo.size();
                    }
                }

                @Override
                public void onFailure(String err) {
                    // Shows the SDK's error text as it is; the stepper and form setup below run
                    // regardless of the init outcome.
                    Toast.makeText(IdentityAuthActivity.this, err, Toast.LENGTH_SHORT).show();
                }
            });
        }

        fragmentManager = getSupportFragmentManager();
        individualInfoFragment = new IndividualInfoFragment();
        bankCardInfoFragment = new BankCardInfoFragment();
        companyInfoFragment = new CompanyInfoFragment();

        // Labels read personal info, bank card info, company info, under review, success.
        // ROLE_COM_HOULIER gets all five. ROLE_IDV_HOULIER and ROLE_IDV_CONSIGNOR get four,
        // without company info. ROLE_COM_CONSIGNOR gets three: company info, under review,
        // success. Any other role leaves the indicator's labels and count untouched.
        if (loginUser.UserRole == User.ROLE_COM_HOULIER) {
            si_auth.setLabels(new CharSequence[]{"个人信息", "银行卡信息", "公司信息", "认证中", "成功"});
            si_auth.setStepCount(5);
        } else if (loginUser.UserRole == User.ROLE_IDV_HOULIER) {
            si_auth.setLabels(new CharSequence[]{"个人信息", "银行卡信息", "认证中", "成功"});
            si_auth.setStepCount(4);
        } else if (loginUser.UserRole == User.ROLE_IDV_CONSIGNOR) {
            si_auth.setLabels(new CharSequence[]{"个人信息", "银行卡信息", "认证中", "成功"});
            si_auth.setStepCount(4);
        } else if (loginUser.UserRole == User.ROLE_COM_CONSIGNOR) {
            si_auth.setLabels(new CharSequence[]{"公司信息", "认证中", "成功"});
            si_auth.setStepCount(3);
        }

        // Status 1 sets the current step to the count itself, e.g. 4 for a four-step role, one
        // past the last label index 3. Status 0 sets count - 1, e.g. 3, the under-review label.
        // Both hide Next and load no form, so nothing can advance. Any other status starts the
        // form flow at step 0.
        if (1 == loginUser.CertificationStatus) {
            si_auth.setCurrentStep(si_auth.getStepCount());
            btn_next.setVisibility(View.GONE);
        } else if (loginUser.CertificationStatus ==
                0) {
            si_auth.setCurrentStep(si_auth.getStepCount() - 1);
            btn_next.setVisibility(View.GONE);
        } else if (loginUser.UserRole == User.ROLE_IDV_CONSIGNOR
                || loginUser.UserRole == User.ROLE_COM_HOULIER
                || loginUser.UserRole == User.ROLE_IDV_HOULIER) {
            // First form for the three roles whose flow opens with personal info; onNextClicked's
            // step 0 then calls individualInfoFragment.deal().
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_renzheng, individualInfoFragment);
            fragmentTransaction.commit();
        } else if (loginUser.UserRole == User.ROLE_COM_CONSIGNOR) {
            // ROLE_COM_CONSIGNOR opens on the company page, which onNextClicked also treats as
            // step 0.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fl_renzheng, companyInfoFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Submits every collected field in one request and shows a loading dialog until updateUI
     * receives AUTHENTICATION_USER. Each role reads only the fragments its steps showed; role 1
     * sends the bank of its company page.
     */
    private void doAuthen() {
        // Shown here and dismissed in updateUI when the AUTHENTICATION_USER reply arrives.
        loadingDialog.show("提交中。。。");
        // The fields sent differ by role: the ROLE_IDV_HOULIER call carries no emergency contact,
        // and ROLE_COM_CONSIGNOR sends no personal fields at all.
        switch (loginUser.UserRole) {
            case User.ROLE_IDV_CONSIGNOR:
                HttpUtils.getIntance().authenticateHuoZhuIndividialUser(individualInfoFragment.getUserName(),
                        individualInfoFragment.getEmerContact(),
                        individualInfoFragment.getEmerMobile(),
                        individualInfoFragment.getIdCardPositivePic(),
                        individualInfoFragment.getIdCardNegativePic(),
                        individualInfoFragment.getIdCardHandheldPic(),
                        individualInfoFragment.getIdCardNum(),
                        individualInfoFragment.getUserAddr(),
                        loginUser.Token,
                        bankCardInfoFragment.getBankName(),
                        bankCardInfoFragment.getBankAccount(),
                        new CommonStringCallback(handler, AUTHENTICATION_USER));
                break;
            case User.ROLE_COM_HOULIER:
                HttpUtils.getIntance().authenticateChengYunRenCompanyUser(individualInfoFragment.getUserName(),
                        individualInfoFragment.getEmerContact(),
                        individualInfoFragment.getEmerMobile(),
                        individualInfoFragment.getIdCardPositivePic(),
                        individualInfoFragment.getIdCardNegativePic(),
                        individualInfoFragment.getIdCardHandheldPic(),
                        individualInfoFragment.getIdCardNum(),
                        individualInfoFragment.getUserAddr(),
                        loginUser.Token,
                        companyInfoFragment.getCompanyName(),
                        companyInfoFragment.getCompanyNature(),
                        companyInfoFragment.getCompanyPhone(),
                        companyInfoFragment.getCompanyAddr(),
                        companyInfoFragment.getBusinessLicensePic(),
                        companyInfoFragment.isLegal(),
                        companyInfoFragment.getCommissionPic(),
                        companyInfoFragment.getCreditCode(),
                        bankCardInfoFragment.getBankName(),
                        bankCardInfoFragment.getBankAccount(),
                        new CommonStringCallback(handler, AUTHENTICATION_USER));
                break;
            case User.ROLE_COM_CONSIGNOR:
                HttpUtils.getIntance().authenticateHuoZhuCompanyUser(loginUser.Token,
                        companyInfoFragment.getCompanyName(),
                        companyInfoFragment.getCompanyNature(),
                        companyInfoFragment.getCompanyPhone(),
                        companyInfoFragment.getCompanyAddr(),
                        companyInfoFragment.getBusinessLicensePic(),
                        companyInfoFragment.isLegal(),
                        companyInfoFragment.getCommissionPic(),
                        companyInfoFragment.getCreditCode(),
                        companyInfoFragment.getBankName(),
                        companyInfoFragment.getBankAccountNum(),
                        new CommonStringCallback(handler, AUTHENTICATION_USER));
                break;
            case User.ROLE_IDV_HOULIER:
                HttpUtils.getIntance().authenticateChengYunRenIndividialUser(individualInfoFragment.getUserName(),
                        individualInfoFragment.getIdCardPositivePic(),
                        individualInfoFragment.getIdCardNegativePic(),
                        individualInfoFragment.getIdCardHandheldPic(),
                        individualInfoFragment.getIdCardNum(),
                        individualInfoFragment.getUserAddr(),
                        loginUser.Token,
                        bankCardInfoFragment.getBankName(),
                        bankCardInfoFragment.getBankAccount(),
                        new CommonStringCallback(handler, AUTHENTICATION_USER));
                break;
        }
    }

    @Override
    protected void updateUI(JsonMsg message) {
        // The base class sees every message first; only AUTHENTICATION_USER is handled here.
        super.updateUI(message);

        if (message.what == AUTHENTICATION_USER) {
            // Closes the dialog doAuthen opened, then finish() ends the flow after the single
            // submit reply.
            loadingDialog.dismiss();
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Event(R.id.iv_back)
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Step-advance callback whose numbers match the steps used in onNextClicked. With 4 steps the
     * bank page is the last form, so step 1 submits. With 5 steps the flow goes on to company
     * info. Step 2 comes from the company page, the last form of roles 1 and 2, and submits.
     */
    public void doStep(int currentSetp) {
        // Dismissed on every call, so a dialog still up from an earlier stage is closed before
        // moving on; doAuthen shows it again when this step submits.
        loadingDialog.dismiss();
        switch (currentSetp) {
            // Moves the stepper to 1 and shows the bank card page, whose Next click onNextClicked
            // then handles itself.
            case 0:
                si_auth.setCurrentStep(1);
                changeFragment(bankCardInfoFragment);
                break;
            case 1:
                // 4 steps (roles 3 and 4) end with the bank page; 5 steps (role 2) go on to the company page.
                if (4 == si_auth.getStepCount()) {
                    doAuthen();
                } else {
                    si_auth.setCurrentStep(2);
                    changeFragment(companyInfoFragment);
                }
                break;
            case 2:
                doAuthen();
                break;
        }
    }

    /**
     * Swaps the form shown in fl_renzheng. commit() schedules the transaction rather than running
     * it at once, so the new fragment appears after the current call returns.
     */
    private void changeFragment(BaseFragment fragment) {
        fragmentManager.beginTransaction()
                .replace(R.id.fl_renzheng, fragment)
                .commit();
    }

    /**
     * Step 0 and step 2 hand validation to the fragment, which is expected to call doStep when it
     * passes; role 1's step 0 is its company page. The bank page instead returns a boolean and is
     * advanced directly here.
     */
    @Event(R.id.btn_next)
    private void onNextClicked(View v) {
        // The stepper is the only record of progress. Each branch must move it with setCurrentStep
        // when it changes the form, or the next click would repeat the same step.
        int currentSetp = si_auth.getCurrentStep();
        Log.e("setp    ", currentSetp + "");
        switch (currentSetp) {
            case 0:
                if (loginUser.UserRole == User.ROLE_COM_CONSIGNOR) {
                    companyInfoFragment.deal();
                } else {
                    individualInfoFragment.deal();
                }
                break;
            case 1:
                // A false result leaves the page and the step unchanged.
                if (bankCardInfoFragment.deal()) {
                    if (4 == si_auth.getStepCount()) {
                        doAuthen();
                    } else {
                        // Same move as doStep's step 1 branch for five steps, so both entry points
                        // leave the stepper at 2 with the company page shown.
                        si_auth.setCurrentStep(2);
                        changeFragment(companyInfoFragment);
                    }
                }
                break;
            case 2:
                companyInfoFragment.deal();
                break;
        }
    }
}
