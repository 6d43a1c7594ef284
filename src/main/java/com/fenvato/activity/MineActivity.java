/*
 * Drives the personal page, where the visible controls depend on login state and user role.
 * onResume rereads loginUser every time the page returns to the front. It first sets the phone or
 * login label, the avatar and the logout button, and then sets the certification, safe-driving and
 * account-management entries by role. Click handlers either open the login screen or pass the
 * target screen's intent to loginUser.checkLogin. Logout calls onResume directly so the page
 * refreshes in place.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.R;
import com.fenvato.vo.WaybillItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mine)
public class MineActivity extends BaseActivity {
    @ViewInject(R.id.btn_guanfangrenzheng)
    private TextView btn_guanfangrenzheng;

    @ViewInject(R.id.btn_quit)
    private TextView btn_quit;

    @ViewInject(R.id.btn_zhanghuguanli)
    private TextView btn_zhanghuguanli;

    @ViewInject(R.id.btn_mobile)
    TextView btn_mobile;

    @ViewInject(R.id.img_head)
    ImageView img_head;
    @ViewInject(R.id.ly_anquanjiashi)
    LinearLayout ly_anquanjiashi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();


        if (loginUser.isLogin()) {
            this.btn_mobile.setText(loginUser.UserMobile);
            img_head.setVisibility(View.VISIBLE);

            btn_quit.setVisibility(View.VISIBLE);

        } else {
            this.btn_mobile.setText("登录");
            img_head.setVisibility(View.GONE);

            btn_quit.setVisibility(View.GONE);
        }


        // Account management is hidden first and shown again only in the two carrier cases, so
        // both shipper roles and any unlisted role leave it hidden.
        btn_zhanghuguanli.setVisibility(View.GONE);

        // UserRole must be non-null here, because switching on a null enum throws
        // NullPointerException. A role with no case leaves btn_guanfangrenzheng and
        // ly_anquanjiashi as they were before.
        switch (loginUser.UserRole) {
            case SIJI:
                btn_guanfangrenzheng.setVisibility(View.GONE);

                ly_anquanjiashi.setVisibility(View.VISIBLE);

                break;
            case CHENGYUNREN_COMPANMY:
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);

                ly_anquanjiashi.setVisibility(View.VISIBLE);
                btn_zhanghuguanli.setVisibility(View.VISIBLE);
                break;
            case CHENGYUNREN_INDIVIDIAL:
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.VISIBLE);
                btn_zhanghuguanli.setVisibility(View.VISIBLE);
                break;
            case HUOZU_COMPANMY:
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.GONE);
                break;
            case HUOZU_INDIVIDIAL:
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 点击返回事件
     */
    @Event(R.id.btn_back)
    private void onBackClick(View v) {
        // When the user is not logged in, back opens the login screen instead of finishing, so
        // this page stays underneath it.
        if (!loginUser.isLogin()) {
            Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
        } else {
            finish();
        }

    }

    /**
     * 点击 登录
     */
    @Event(R.id.btn_mobile)
    private void onLoginClick(View v) {
        if (!loginUser.isLogin()) {
            Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
        }
    }

    /**
     * 点击 官方认证 金刚区
     */
    @Event(R.id.btn_guanfangrenzheng)
    private void onGuanFangRenZheng(View v) {
        // The destination intent is handed to checkLogin, which decides how to proceed based on
        // the login state it holds.
        loginUser.checkLogin(this, new Intent(this, AuthenticationActivity.class));
    }

    /**
     * 点击个人档案 金刚区
     */
    @Event(R.id.btn_gerendangan)
    private void onWoDeDangAnClicked(View v) {
        loginUser.checkLogin(this, new Intent(this, GeRenXinXiActivity.class));
    }

    /**
     * 点击账户管理 金刚区
     */
    @Event(R.id.btn_zhanghuguanli)
    private void onZhangHuGuanLiClicked(View v) {
        loginUser.checkLogin(this, new Intent(this, ZhangHuGuanLiActivity.class));
    }

    /**
     * 点击加油 金刚区
     */
    @Event(R.id.btn_jiayouguanli)
    private void onJiaYouGuanLiClicked(View v) {
        Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
    }

    /**
     * 点击安全驾驶事件
     */
    @Event(R.id.btn_anquanjiashi)
    private void onAnQuanJiaShiClick(View v) {
        loginUser.checkLogin(this, new Intent(this, AnQuanJiaShiActivity.class));
    }

    /**
     * 点击退出登录事件
     */
    @Event(R.id.btn_quit)
    private void onQuitClick(View v) {
        loginUser.logout();
        Toast.makeText(this, "退出成功！", Toast.LENGTH_SHORT).show();

        // This is a plain method call, not a lifecycle transition. It reruns the visibility logic
        // so the logged-out state shows at once.
        onResume();
    }

    @Event(R.id.btn_contact)
    private void onTest(View v) {
        // Opens the waybill detail screen with a newly built WaybillItem stored under the extra
        // key "waybill".
        Intent it = new Intent(this, YunDanXiangQingActivity.class);
        WaybillItem waybill = new WaybillItem();

        it.putExtra("waybill", waybill);

        startActivity(it);
    }
}
