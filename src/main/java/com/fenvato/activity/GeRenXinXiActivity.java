/*
 * Loads the logged-in user's profile from the server and fills a read-only profile screen.
 * onCreate sends the request with the session token, and the reply comes back to updateUI tagged
 * DISPLAY_ON_SCREEN. That case parses the reply into userInfo and writes each field into its
 * TextView. The other two request codes turn stored picture paths into drawables, and they rely on
 * userInfo having been set by the profile reply first. Company fields are shown only for the two
 * company roles.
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

@ContentView(R.layout.activity_ge_ren_xin_xi)
public class GeRenXinXiActivity extends BaseActivity {
    /**
     * Request codes passed to CommonStringCallback and read back as message.what in updateUI,
     * where they choose how a reply is handled.
     */
    private static final int DISPLAY_ON_SCREEN = 0;
    private static final int PIC_BUSINESS_LICENSE = 1;
    private static final int PIC_COMMISSION = 2;

    private UserInfo userInfo;

    private ImageView iv_pic;

    private Dialog picView;
    private Drawable shouquanweituoshu;
    private Drawable yingyezhizhao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginUser comes from BaseActivity. The reply is delivered through handler, so userInfo
        // stays null until updateUI handles DISPLAY_ON_SCREEN.
        HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        // The superclass handling runs first, and then the reply is dispatched by its request
        // code.
        super.updateUI(message);
        switch (message.what) {
            case DISPLAY_ON_SCREEN:
                userInfo = UserInfo.parseUserInfo(message.jsonData);
                displayUserInfo();
                break;
            case PIC_BUSINESS_LICENSE:
                // This reads a path from userInfo, so this case needs the profile reply to have
                // been handled already.
                yingyezhizhao = Drawable.createFromPath(userInfo.pic_business_license);
                break;
            case PIC_COMMISSION:
                shouquanweituoshu = Drawable.createFromPath(userInfo.pic_commission);
                break;
        }
    }

    /**
     * 显示用户信息
     */
    private void displayUserInfo() {
        ((TextView)findViewById(R.id.tv_gerenxinxi_xingming)).setText(userInfo.username);
        ((TextView)findViewById(R.id.tv_gerenxinxi_dianhua)).setText(userInfo.mobile);
        // Masks the ID number so only its first and last characters stay around 16 asterisks. For
        // example, "123456789012345678" shows as "1****************8". The blank check keeps
        // charAt from running on an empty value.
        if (!StringUtils.isBlank(userInfo.idcard_number))
            ((TextView)findViewById(R.id.tv_gerenxinxi_shenfenzhenghao)).setText(userInfo.idcard_number.charAt(0) + "****************" + userInfo.idcard_number.charAt(userInfo.idcard_number.length() - 1));
        ((TextView)findViewById(R.id.tv_gerenxinxi_zhuzhi)).setText(userInfo.user_address);
        ((TextView)findViewById(R.id.tv_gerenxinxi_yinhang)).setText(userInfo.company_bank);
        ((TextView)findViewById(R.id.tv_gerenxinxi_yinhangkahao)).setText(userInfo.bank_account_number);
        ((TextView)findViewById(R.id.tv_gerenxinxi_jinjilianxiren)).setText(userInfo.emergency_contact);
        ((TextView)findViewById(R.id.tv_gerenxinxi_jinjilianxirendianhua)).setText(userInfo.emergency_mobile);

        ((TextView)findViewById(R.id.tv_gerenxinxi_juese)).setText(userInfo.getUserRole());
        ((TextView)findViewById(R.id.tv_gerenxinxi_yue)).setText(String.valueOf(userInfo.account_banlance));
        ((TextView)findViewById(R.id.tv_gerenxinxi_jifen)).setText(String.valueOf(userInfo.score));
        ((TextView)findViewById(R.id.tv_gerenxinxi_issiji)).setText(userInfo.getIsDriver());
        ((TextView)findViewById(R.id.tv_gerenxinxi_isrenzheng)).setText(userInfo.getIsCertification());
        ((TextView)findViewById(R.id.tv_gerenxinxi_haopinglv)).setText(String.valueOf(userInfo.haopinglv));

        //除托运人和承运人 隐藏公司信息
        if (userInfo.role != User.ROLE_COM_CONSIGNOR && userInfo.role != User.ROLE_COM_HOULIER) {
            // Any role other than the two company roles hides the whole company block. The company
            // TextViews are filled only in the else branch.
            findViewById(R.id.ll_gerenxinxi_gongsi).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.tv_gerenxinxi_gongsi)).setText(userInfo.company);
            ((TextView)findViewById(R.id.tv_gerenxinxi_gongsidianhua)).setText(userInfo.company_phone);
            ((TextView)findViewById(R.id.tv_gerenxinxi_gongsidizhi)).setText(userInfo.company_address);
            ((TextView)findViewById(R.id.tv_gerenxinxi_shehuitongyixinyongdaima)).setText(userInfo.unified_credit_code);
        }
    }

    /**
     * 点击返回事件
     */
    @Event(R.id.btn_back)
    private void onBackClick(View v) {
        finish();
    }

    /**
     * 查看营业执照
     */
    @Event(2131231220)
    private void onYingYeZhiZhaoClick(View v) {
    }

    /**
     * 查看授权委托书
     */
    @Event(R.id.ll_gerenxinxi_shouquanweituoshu)
    private void onShouQuanWeiTuoShuClick(View v) {
    }
}
