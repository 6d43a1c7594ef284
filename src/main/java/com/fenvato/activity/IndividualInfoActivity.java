/*
 * Fetches the logged-in user's profile once on creation and fills a read-only screen with it. The
 * request posts DISPLAY_ON_SCREEN to the handler; updateUI parses the reply into userInfo.
 * displayUserInfo then copies the fields into text views, masking the ID number and filling
 * company fields only for company roles.
 */
package com.fenvato.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;
import com.fenvato.vo.UserInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_individual_info)
public class  IndividualInfoActivity extends BaseActivity {
    private final static int DISPLAY_ON_SCREEN = 0;
    private final static int PIC_BUSINESS_LICENSE = 1;
    private final static int PIC_COMMISSION = 2;

    private Dialog picView;
    private Drawable yingyezhizhao;
    private Drawable shouquanweituoshu;

    private UserInfo userInfo;

    private ImageView iv_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The reply to this token-based request reaches updateUI under DISPLAY_ON_SCREEN.
        HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);

        switch (message.what) {
            case DISPLAY_ON_SCREEN:
                // userInfo stays null until this reply arrives; displayUserInfo and the picture
                // cases all read it.
                userInfo = UserInfo.parseUserInfo(message.jsonData);
                displayUserInfo();
                break;
            case PIC_BUSINESS_LICENSE:
                yingyezhizhao = Drawable.createFromPath(userInfo.pic_business_license);
                break;
            case PIC_COMMISSION:
                shouquanweituoshu = Drawable.createFromPath(userInfo.pic_commission);
                break;
        }
    }

    /**
     * Reads userInfo, so it must run only after updateUI has set it. The role and certification
     * texts come from UserInfo helpers rather than raw fields.
     */
    private void displayUserInfo() {
        ((TextView) this.findViewById(R.id.tv_gerenxinxi_xingming)).setText(userInfo.username);
        ((TextView) this.findViewById(R.id.tv_gerenxinxi_dianhua)).setText(userInfo.mobile);
        // Only the first and last characters are kept, with 16 asterisks between whatever the real
        // length. An 18-character number shows its first character, 16 stars and its last; a
        // one-character value shows that character twice. The blank check keeps charAt from
        // running on a blank value.
        if (!StringUtils.isBlank(userInfo.idcard_number)) {
            ((TextView) this.findViewById(R.id.tv_gerenxinxi_shenfenzhenghao)).setText(userInfo.idcard_number.charAt(0)
                    + "****************"
                    + userInfo.idcard_number.charAt(userInfo.idcard_number.length() - 1));
        }
        ((TextView) this.findViewById(R.id.tv_gerenxinxi_zhuzhi)).setText(userInfo.user_address);
        ((TextView) this.findViewById(R.id.tv_gerenxinxi_yinhang)).setText(userInfo.company_bank);
        ((TextView) this.findViewById(R.id.tv_gerenxinxi_yinhangkahao)).setText(userInfo.bank_account_number);
        ((TextView) this.findViewById(R.id.tv_gerenxinxi_jinjilianxiren)).setText(userInfo.emergency_contact);
        ((TextView) this.findViewById(R.id.tv_gerenxinxi_jinjilianxirendianhua)).setText(userInfo.emergency_mobile);
        ((TextView) this.findViewById(R.id.tv_gerenxinxi_juese)).setText(userInfo.getUserRole());
        ((TextView) this.findViewById(R.id.tv_gerenxinxi_isrenzheng)).setText(userInfo.getIsCertification());
        // Company name, phone, address and credit code are filled only for the two company roles;
        // every other role hides the whole company block instead.
        if (userInfo.role == User.ROLE_COM_CONSIGNOR
                || userInfo.role == User.ROLE_COM_HOULIER) {
            ((TextView) this.findViewById(R.id.tv_gerenxinxi_gongsi)).setText(userInfo.company);
            ((TextView) this.findViewById(R.id.tv_gerenxinxi_gongsidianhua)).setText(userInfo.company_phone);
            ((TextView) this.findViewById(R.id.tv_gerenxinxi_gongsidizhi)).setText(userInfo.company_address);
            ((TextView) this.findViewById(R.id.tv_gerenxinxi_shehuitongyixinyongdaima)).setText(userInfo.unified_credit_code);
        } else {
            this.findViewById(R.id.ll_gerenxinxi_gongsi).setVisibility(View.GONE);
        }
    }

    @Event(R.id.iv_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.iv_yingyezhizhao)
    private void onYingYeZhiZhaoClick(View view) {
    }

    @Event(R.id.iv_shouquanweituoshu)
    private void onShouQuanWeiTuoShuClick(View view) {
    }
}
