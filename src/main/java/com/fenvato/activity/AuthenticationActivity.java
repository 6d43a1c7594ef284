/*
 * Collects identity, emergency-contact and bank details, plus company details for company roles,
 * with up to five local pictures, then uploads the pictures and sends a role-specific
 * authentication request. Pictures are chosen through ImageGridActivity, and only their local
 * paths are kept until commit. onCommit validates the form, clears the uploaded ids and starts one
 * upload per required picture. Each request carries a CommonStringCallback tagged with a code that
 * updateUI later matches on msg.what. Every upload result stores the returned id and calls
 * doAuthen, which submits only once all ids the role needs are present. Users whose
 * CertificationStatus is 1 see the status text instead of the form, though the bank list is still
 * fetched.
 */
package com.fenvato.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.LoadingDialog;
import com.obvato.NiceSpinner;
import com.obvato.SwitchButton;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * loginUser, handler and loadingDialog are not declared here, so they come from the BaseActivity
 * chain; this class only reads and uses them.
 */
@ContentView(R.layout.activity_authentication)
public class AuthenticationActivity extends BaseActivity {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.ee_username)
    private TextView ee_username;
    @ViewInject(R.id.ee_emergency_contact)
    private TextView ee_emergency_contact;
    @ViewInject(R.id.ee_emergency_mobile)
    private TextView ee_emergency_mobile;
    @ViewInject(R.id.ee_idcard_number)
    private TextView ee_idcard_number;
    @ViewInject(R.id.ee_user_address)
    private TextView ee_user_address;
    @ViewInject(R.id.sb_is_legal)
    private SwitchButton sb_is_legal;
    @ViewInject(R.id.ll_company)
    private LinearLayout ll_company;
    @ViewInject(R.id.ee_company)
    private TextView ee_company;
    @ViewInject(R.id.ee_unified_credit_code)
    private TextView ee_unified_credit_code;
    @ViewInject(R.id.ee_company_phone)
    private TextView ee_company_phone;
    @ViewInject(R.id.ee_company_address)
    private TextView ee_company_address;
    @ViewInject(R.id.cb_company_nature_0)
    private RadioButton cb_company_nature_0;
    @ViewInject(R.id.rl_legal)
    private RelativeLayout rl_legal;
    @ViewInject(R.id.sv_auth_info)
    private ScrollView sv_auth_info;
    @ViewInject(R.id.rl_auth_result)
    private RelativeLayout rl_auth_result;
    /**
     * Its text goes to the server as the bank name; onCommit treats the text 开户行 as no bank
     * chosen, and the choices are filled when the GET_BANKS reply arrives.
     */
    @ViewInject(R.id.sp_company_bank)
    private NiceSpinner sp_company_bank;
    @ViewInject(R.id.ee_bank_account_number)
    private TextView ee_bank_account_number;
    /**
     * Not injected: it is looked up inside picView's layout in onCreate, so it stays null for
     * users who take the certified branch.
     */
    private ImageView iv_pic;

    /**
     * These five hold the ids the upload service returns in ret_data, not file paths; doAuthen
     * submits only when the ones the role needs are non-blank.
     */
    private String idCardPositivePic;  // 身份证正面照
    private String idCardNegativePic;  // 身份证反面照
    private String idCardHandheldPic;  // 手持身份证照
    private String businessLicensePic; // 营业执照 针对企业
    private String commissionPic; // 授权委托书  法人授权经办人员

    /**
     * These five hold local paths from the picker; they are the upload sources and the preview
     * sources, and onCommit validates these rather than the ids.
     */
    private String idCardPositivePicPath;  // 身份证正面照
    private String idCardNegativePicPath;  // 身份证反面照
    private String idCardHandheldPicPath;  // 手持身份证照
    private String businessLicensePicPath; // 营业执照 针对企业
    private String commissionPicPath; // 授权委托书  法人授权经办人员

    /**
     * Codes 1 to 5 serve both as startActivityForResult request codes and as upload callback
     * codes, so one number names one picture slot in both the pick flow and the upload flow.
     */
    public static final int PIC_IDCARD_POSITIVE = 1; // 身份证正面
    public static final int PIC_IDCARD_NEGATIVE = 2; // 身份证反面
    public static final int PIC_IDCARD_HANDHELD = 3; // 手持身份证
    public static final int PIC_BUSINESS_LICENSE = 4;
    public static final int PIC_COMMISSION = 5;
    /**
     * Kept apart from 1 to 5, as is AUTHENTICATION_USER, so updateUI can tell the bank-list reply
     * from an upload reply.
     */
    public static final int GET_BANKS = 6;

    public static final int AUTHENTICATION_USER = 10;
    /**
     * Full-screen preview of a picked picture, built only when the user is not yet certified.
     */
    private Dialog picView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status 1 swaps the form for a result panel; none of the form wiring below runs in that
        // case.
        if(loginUser.CertificationStatus == 1){
            sv_auth_info.setVisibility((View.GONE));
            rl_auth_result.setVisibility(View.VISIBLE);

            TextView check_result = findViewById(R.id.check_result);
            check_result.setText(loginUser.getCertification_statusString());
        }else{
            // Created only on this branch; onCommit shows it and the AUTHENTICATION_USER reply
            // dismisses it.
            loadingDialog = new LoadingDialog(this);

            picView = new Dialog(this, R.style.Picture_AlertDialog_style);
            picView.setContentView(R.layout.dialog_pic_view);
            picView.setCanceledOnTouchOutside(true);
            iv_pic = picView.findViewById(R.id.iv_pic);
            Window window = picView.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // x and y are offsets from the position the window's gravity picks, so zero leaves the
            // preview where gravity places it.
            lp.x = 0;//设置x坐标
            lp.y = 0;//设置y坐标
            picView.onWindowAttributesChanged(lp);

            sb_is_legal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked means the filer is the legal person, so the commission section is
                    // hidden; doAuthen and onCommit drop the commission picture under the same
                    // condition.
                    rl_legal.setVisibility(isChecked? View.GONE : View.VISIBLE);
                }
            });

            // Roles other than these four leave ll_company as the layout sets it.
            if(loginUser.UserRole == User.UserRoleEnum.CHENGYUNREN_COMPANMY ||
                    loginUser.UserRole == User.UserRoleEnum.HUOZU_COMPANMY){
                ll_company.setVisibility(View.VISIBLE);
            }else if(loginUser.UserRole == User.UserRoleEnum.CHENGYUNREN_INDIVIDIAL ||
                    loginUser.UserRole == User.UserRoleEnum.HUOZU_INDIVIDIAL){
                ll_company.setVisibility(View.GONE);
            }
        }
        sp_company_bank.setDropDownView(rl_title);
        // Runs on both branches; the reply is handled under GET_BANKS in updateUI.
        HttpUtils.getIntance().getBankList(loginUser.Token, new CommonStringCallback(handler, GET_BANKS));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1004: image picker result code
        if(resultCode == ImagePicker.RESULT_CODE_ITEMS)  {
            // Only picker item results reach here; any other result code leaves the stored path
            // unchanged.
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(
                        ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image is used, and picking again for the same slot
                // replaces the earlier path, e.g. picking the ID front twice keeps only the second
                // file.
                String picPath = images.get(0).path;
                LogUtil.d("image path:" + picPath);
                // The request code tells which slot the picture fills; codes outside 1 to 5 are
                // ignored.
                switch (requestCode){
                    case PIC_IDCARD_POSITIVE:
                        idCardPositivePicPath = picPath;
                        break;
                    case PIC_IDCARD_NEGATIVE:
                        idCardNegativePicPath = picPath;
                        break;
                    case PIC_IDCARD_HANDHELD:
                        idCardHandheldPicPath = picPath;
                        break;
                    case PIC_BUSINESS_LICENSE:
                        businessLicensePicPath = picPath;
                        break;
                    case PIC_COMMISSION:
                        commissionPicPath = picPath;
                        break;
                }
            }
        }

    }

    /**
     * Runs after every upload reply, and uploads may finish in any order, so it submits only once
     * every id the role needs is non-blank and otherwise returns quietly. For example, a company
     * filer who is not the legal person starts five uploads: the first four replies find an id
     * still blank, and the fifth sends the request. Roles outside these four cases send nothing.
     */
    private void doAuthen(){
        switch (loginUser.UserRole){
            case HUOZU_COMPANMY:
                if(!StringUtils.isBlank(idCardPositivePic)
                        && !StringUtils.isBlank(idCardNegativePic)
                        && !StringUtils.isBlank(idCardHandheldPic)
                        && !StringUtils.isBlank(businessLicensePic)){
                    // The commission id is required only when the switch is off, matching the
                    // uploads onCommit started.
                    if(sb_is_legal.isChecked() || !StringUtils.isBlank(commissionPic)){
                        if(sb_is_legal.isChecked()){
                            // Legal-person case: flag 1 with an empty commission id. Company
                            // nature is sent as 0 when cb_company_nature_0 is checked, otherwise
                            // 1.
                            HttpUtils.getIntance().authenticateHuoZhuCompanyUser(
                                    ee_username.getText().toString(),
                                    ee_emergency_contact.getText().toString(),
                                    ee_emergency_mobile.getText().toString(),
                                    idCardPositivePic,
                                    idCardNegativePic,
                                    idCardHandheldPic,
                                    ee_idcard_number.getText().toString(),
                                    ee_user_address.getText().toString(),
                                    loginUser.Token,
                                    ee_company.getText().toString(),
                                    !cb_company_nature_0.isChecked() ? 1 : 0,
                                    ee_company_phone.getText().toString(),
                                    ee_company_address.getText().toString(),
                                    businessLicensePic,
                                    1,
                                    "",
                                    ee_unified_credit_code.getText().toString(),
                                    sp_company_bank.getText().toString(),
                                    ee_bank_account_number.getText().toString(),
                                    new CommonStringCallback(handler, AUTHENTICATION_USER));
                        }else {
                            // Delegated case: flag 0 with the uploaded commission id.
                            HttpUtils.getIntance().authenticateHuoZhuCompanyUser(
                                    ee_username.getText().toString(),
                                    ee_emergency_contact.getText().toString(),
                                    ee_emergency_mobile.getText().toString(),
                                    idCardPositivePic,
                                    idCardNegativePic,
                                    idCardHandheldPic,
                                    ee_idcard_number.getText().toString(),
                                    ee_user_address.getText().toString(),
                                    loginUser.Token,
                                    ee_company.getText().toString(),
                                    !cb_company_nature_0.isChecked() ? 1 : 0,
                                    ee_company_phone.getText().toString(),
                                    ee_company_address.getText().toString(),
                                    businessLicensePic,
                                    0,
                                    commissionPic,
                                    ee_unified_credit_code.getText().toString(),
                                    sp_company_bank.getText().toString(),
                                    ee_bank_account_number.getText().toString(),
                                    new CommonStringCallback(handler, AUTHENTICATION_USER));
                        }
                    }

                }
                break;
            case CHENGYUNREN_COMPANMY:
                if(!StringUtils.isBlank(idCardPositivePic)
                        && !StringUtils.isBlank(idCardNegativePic)
                        && !StringUtils.isBlank(idCardHandheldPic)
                        && !StringUtils.isBlank(businessLicensePic)){
                    if(sb_is_legal.isChecked() || !StringUtils.isBlank(commissionPic)){
                        if(sb_is_legal.isChecked()){
                            // Same argument layout as the goods-owner company call, sent to the
                            // carrier company endpoint; legal-person case with flag 1 and no
                            // commission.
                            HttpUtils.getIntance().authenticateChengYunRenCompanyUser(
                                    ee_username.getText().toString(),
                                    ee_emergency_contact.getText().toString(),
                                    ee_emergency_mobile.getText().toString(),
                                    idCardPositivePic,
                                    idCardNegativePic,
                                    idCardHandheldPic,
                                    ee_idcard_number.getText().toString(),
                                    ee_user_address.getText().toString(),
                                    loginUser.Token,
                                    ee_company.getText().toString(),
                                    !cb_company_nature_0.isChecked() ? 1 : 0,
                                    ee_company_phone.getText().toString(),
                                    ee_company_address.getText().toString(),
                                    businessLicensePic,
                                    1,
                                    "",
                                    ee_unified_credit_code.getText().toString(),
                                    sp_company_bank.getText().toString(),
                                    ee_bank_account_number.getText().toString(),
                                    new CommonStringCallback(handler, AUTHENTICATION_USER));
                        }else {
                            // Delegated carrier company case: flag 0 with the commission id.
                            HttpUtils.getIntance().authenticateChengYunRenCompanyUser(
                                    ee_username.getText().toString(),
                                    ee_emergency_contact.getText().toString(),
                                    ee_emergency_mobile.getText().toString(),
                                    idCardPositivePic,
                                    idCardNegativePic,
                                    idCardHandheldPic,
                                    ee_idcard_number.getText().toString(),
                                    ee_user_address.getText().toString(),
                                    loginUser.Token,
                                    ee_company.getText().toString(),
                                    !cb_company_nature_0.isChecked() ? 1 : 0,
                                    ee_company_phone.getText().toString(),
                                    ee_company_address.getText().toString(),
                                    businessLicensePic,
                                    0,
                                    commissionPic,
                                    ee_unified_credit_code.getText().toString(),
                                    sp_company_bank.getText().toString(),
                                    ee_bank_account_number.getText().toString(),
                                    new CommonStringCallback(handler, AUTHENTICATION_USER));
                        }
                    }

                }
                break;
            case HUOZU_INDIVIDIAL:
                if(!StringUtils.isBlank(idCardPositivePic)
                        && !StringUtils.isBlank(idCardNegativePic)
                        && !StringUtils.isBlank(idCardHandheldPic)){
                    // Individuals send no company fields and no license, so the three ID picture
                    // ids are enough to submit.
                    HttpUtils.getIntance().authenticateHuoZhuIndividialUser(
                            ee_username.getText().toString(),
                            ee_emergency_contact.getText().toString(),
                            ee_emergency_mobile.getText().toString(),
                            idCardPositivePic,
                            idCardNegativePic,
                            idCardHandheldPic,
                            ee_idcard_number.getText().toString(),
                            ee_user_address.getText().toString(),
                            loginUser.Token,
                            sp_company_bank.getText().toString(),
                            ee_bank_account_number.getText().toString(),
                            new CommonStringCallback(handler, AUTHENTICATION_USER));
                }
                break;
            case CHENGYUNREN_INDIVIDIAL:
                if(!StringUtils.isBlank(idCardPositivePic)
                        && !StringUtils.isBlank(idCardNegativePic)
                        && !StringUtils.isBlank(idCardHandheldPic)){
                    // Carrier individual: same fields and trigger as the goods-owner individual
                    // case.
                    HttpUtils.getIntance().authenticateChengYunRenIndividialUser(
                            ee_username.getText().toString(),
                            ee_emergency_contact.getText().toString(),
                            ee_emergency_mobile.getText().toString(),
                            idCardPositivePic,
                            idCardNegativePic,
                            idCardHandheldPic,
                            ee_idcard_number.getText().toString(),
                            ee_user_address.getText().toString(),
                            loginUser.Token,
                            sp_company_bank.getText().toString(),
                            ee_bank_account_number.getText().toString(),
                            new CommonStringCallback(handler, AUTHENTICATION_USER));
                }
                break;
        }
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        // The base handling runs first, before the reply is routed by its request code.
        super.updateUI(msg);
        switch (msg.what){
            case PIC_IDCARD_POSITIVE: // 身份证正面
                // optString yields an empty string when ret_data is absent, so that slot still
                // reads as not uploaded in doAuthen.
                idCardPositivePic = msg.jsonData.optString("ret_data");
                doAuthen();
                break;
            case PIC_IDCARD_NEGATIVE: // 身份证反面
                idCardNegativePic = msg.jsonData.optString("ret_data");
                doAuthen();
                break;
            case PIC_IDCARD_HANDHELD: // 手持身份证
                idCardHandheldPic = msg.jsonData.optString("ret_data");
                doAuthen();
                break;
            case PIC_BUSINESS_LICENSE: // 营业执照
                businessLicensePic = msg.jsonData.optString("ret_data");
                doAuthen();
                break;
            case PIC_COMMISSION: // 委托书
                commissionPic = msg.jsonData.optString("ret_data");
                doAuthen();
                break;

            // Ends the flow started by onCommit: the loading dialog it showed is closed and the
            // screen finishes.
            case AUTHENTICATION_USER: // 认证
                loadingDialog.dismiss();
                Toast.makeText(AuthenticationActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case GET_BANKS:
                try {
                    // Each array element contributes its bank_name in order, e.g. three objects
                    // give three names. setDataList is reached only after the whole array parses,
                    // so a JSONException leaves the spinner's earlier list in place.
                    JSONArray jsonArray = msg.jsonData.getJSONArray("ret_data");
                    ArrayList<String> banks = new ArrayList<>();
                    for(int i=0;i<jsonArray.length();i++){
                        banks.add(jsonArray.getJSONObject(i).getString("bank_name"));
                    }
                    sp_company_bank.setDataList(banks);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Event(R.id.iv_back)
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Previews from the local path; Drawable.createFromPath returns null for a null path, so
     * before any pick the dialog opens with no image.
     */
    @Event(R.id.iv_pic_idCard_positive_view)
    private void onPicIDCardPositiveViewClick(View view) {
        Drawable drawable = Drawable.createFromPath(idCardPositivePicPath);
        iv_pic.setImageDrawable(drawable);
        picView.show();
    }

    /**
     * The result comes back to onActivityResult with this slot's code and fills
     * idCardPositivePicPath.
     */
    @Event(R.id.iv_pic_idCard_positive)
    private void onPicIDCardPositiveClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_POSITIVE);
    }

    @Event(R.id.iv_pic_idCard_negative_view)
    private void onPicIDCardNegativeViewClick(View view) {
        Drawable drawable = Drawable.createFromPath(idCardNegativePicPath);
        iv_pic.setImageDrawable(drawable);
        picView.show();
    }

    /**
     * Fills idCardNegativePicPath through onActivityResult.
     */
    @Event(R.id.iv_pic_idCard_negative)
    private void onPicIDCardNegativeClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_NEGATIVE);
    }

    @Event(R.id.iv_pic_idCard_handheld_view)
    private void onPicIDCardHandheldViewClick(View view) {
        Drawable drawable = Drawable.createFromPath(idCardHandheldPicPath);
        iv_pic.setImageDrawable(drawable);
        picView.show();
    }

    /**
     * Fills idCardHandheldPicPath through onActivityResult.
     */
    @Event(R.id.iv_pic_idCard_handheld)
    private void onPicIDCardHandheldClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_HANDHELD);
    }

    @Event(R.id.iv_pic_business_license_view)
    private void onPicBusinessLicenseViewClick(View view) {
        Drawable drawable = Drawable.createFromPath(businessLicensePicPath);
        iv_pic.setImageDrawable(drawable);
        picView.show();
    }

    /**
     * Fills businessLicensePicPath through onActivityResult.
     */
    @Event(R.id.iv_pic_business_license)
    private void onPicBusinessLicenseClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_BUSINESS_LICENSE);
    }

    @Event(R.id.iv_pic_commission_view)
    private void onPicCommissionViewClick(View view) {
        Drawable drawable = Drawable.createFromPath(commissionPicPath);
        iv_pic.setImageDrawable(drawable);
        picView.show();
    }

    /**
     * Fills commissionPicPath through onActivityResult.
     */
    @Event(R.id.iv_pic_commission)
    private void onPicCommissionClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_COMMISSION);
    }

    /**
     * Checks run top to bottom, and the first failure shows its toast and returns before anything
     * is uploaded. The pictures are checked by local path, since ids exist only after upload.
     */
    @Event(R.id.tv_commit)
    private void onCommit(View view) {
        if(StringUtils.isBlank(ee_username.getText().toString())){
            Toast.makeText(AuthenticationActivity.this, "请填写用户姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(ee_emergency_contact.getText().toString())){
            Toast.makeText(AuthenticationActivity.this, "请填写紧急联系人姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(ee_emergency_mobile.getText().toString())){
            Toast.makeText(AuthenticationActivity.this, "请填写紧急联系人手机", Toast.LENGTH_SHORT).show();
            return;
        }

        if(StringUtils.isBlank(idCardPositivePicPath)){
            Toast.makeText(AuthenticationActivity.this, "请添加身份证正面照图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(idCardNegativePicPath)){
            Toast.makeText(AuthenticationActivity.this, "请添加身份证背面照图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(idCardHandheldPicPath)){
            Toast.makeText(AuthenticationActivity.this, "请添加手持身份证照图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(ee_idcard_number.getText().toString())){
            Toast.makeText(AuthenticationActivity.this, "请填写身份证号", Toast.LENGTH_SHORT).show();
            return;
        }

        // The spinner still showing 开户行 is taken as no bank chosen.
        if("开户行".equals(sp_company_bank.getText().toString())){
            Toast.makeText(AuthenticationActivity.this, "请填写开户行", Toast.LENGTH_SHORT).show();
            return;
        }

        // Company fields, the license picture and the credit code are required only for the two
        // company roles.
        if(loginUser.UserRole == User.UserRoleEnum.CHENGYUNREN_COMPANMY ||
                loginUser.UserRole == User.UserRoleEnum.HUOZU_COMPANMY) {
            if (StringUtils.isBlank(ee_company.getText().toString())) {
                Toast.makeText(AuthenticationActivity.this, "请填写公司名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isBlank(ee_company_phone.getText().toString())) {
                Toast.makeText(AuthenticationActivity.this, "请填写公司电话", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isBlank(ee_company_address.getText().toString())) {
                Toast.makeText(AuthenticationActivity.this, "请填写公司地址", Toast.LENGTH_SHORT).show();
                return;
            }
            if (StringUtils.isBlank(businessLicensePicPath)) {
                Toast.makeText(AuthenticationActivity.this, "请添加营业执照图片", Toast.LENGTH_SHORT).show();
                return;
            }
            // The commission picture is needed only when the filer is not the legal person.
            if (!sb_is_legal.isChecked()) {
                if (StringUtils.isBlank(commissionPicPath)) {
                    Toast.makeText(AuthenticationActivity.this, "请添加授权委托书图片", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if(StringUtils.isBlank(ee_unified_credit_code.getText().toString())){
                Toast.makeText(AuthenticationActivity.this, "请填写社会信用统一代码", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if("开户行".equals(sp_company_bank.getText().toString())){
            Toast.makeText(AuthenticationActivity.this, "请填写开户行", Toast.LENGTH_SHORT).show();
            return;
        }

        if(StringUtils.isBlank(ee_bank_account_number.getText().toString())){
            Toast.makeText(AuthenticationActivity.this, "请填写银行账号", Toast.LENGTH_SHORT).show();
            return;
        }

        // Clearing the uploaded ids makes doAuthen wait for this round's uploads rather than submit
        // with ids left from an earlier commit.
        idCardPositivePic = "";
        idCardNegativePic = "";
        idCardHandheldPic = "";
        businessLicensePic = "";
        commissionPic = "";
        // Stays up across all the uploads until the AUTHENTICATION_USER reply dismisses it.
        loadingDialog.show("提交中。。。");
        // The three ID pictures are uploaded for every role; each reply returns through updateUI
        // under the same code and may trigger doAuthen.
        HttpUtils.getIntance().uploadFile(idCardPositivePicPath, new CommonStringCallback(handler, PIC_IDCARD_POSITIVE));
        HttpUtils.getIntance().uploadFile(idCardNegativePicPath, new CommonStringCallback(handler, PIC_IDCARD_NEGATIVE));
        HttpUtils.getIntance().uploadFile(idCardHandheldPicPath, new CommonStringCallback(handler, PIC_IDCARD_HANDHELD));

        // Company roles add the license, plus the commission when the switch is off, so the
        // uploads started here match the ids doAuthen waits for.
        if(loginUser.UserRole == User.UserRoleEnum.CHENGYUNREN_COMPANMY ||
                loginUser.UserRole == User.UserRoleEnum.HUOZU_COMPANMY) {
            HttpUtils.getIntance().uploadFile(businessLicensePicPath, new CommonStringCallback(handler, PIC_BUSINESS_LICENSE));
            if(!sb_is_legal.isChecked()){
                HttpUtils.getIntance().uploadFile(commissionPicPath, new CommonStringCallback(handler, PIC_COMMISSION));
            }
        }
    }
}
