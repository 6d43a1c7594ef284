/*
 * Shows the user's "me" screen. onResume fills the header from the login state, refreshes the user
 * info, and then shows or hides the entries by UserRole. Most entries pass their target activity's
 * intent to loginUser.checkLogin, while the two fuel entries only show a placeholder toast.
 * Logging out through the quit dialog re-runs onResume so the screen redraws in its logged-out
 * state.
 */
package com.fenvato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.R;
import com.fenvato.vo.User;
import com.fenvato.vo.WaybillItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mime)
public class MimeActivity extends BaseActivity {
    @ViewInject(R.id.btn_mobile)
    TextView btn_mobile;
    @ViewInject(R.id.btn_identity_auth)
    private TextView btn_guanfangrenzheng;
    @ViewInject(R.id.btn_account_manager)
    private TextView btn_zhanghuguanli;
    @ViewInject(R.id.btn_quit)
    private TextView btn_quit;
    @ViewInject(R.id.ly_anquanjiashi)
    LinearLayout ly_anquanjiashi;
    @ViewInject(R.id.ly_driver_vehicle_manager)
    LinearLayout ly_driver_vehicle_manager;
    @ViewInject(R.id.btn_cancellation_account)
    private TextView btn_zhuxiaozhanghu;

    @ViewInject(R.id.img_head)
    ImageView img_head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged in, the header shows the mobile with avatar and quit button. Logged out, the
        // mobile field reads "登录" and acts as the login entry through onLoginClick.
        if (loginUser.isLogin()) {
            btn_mobile.setText(loginUser.UserMobile);
            img_head.setVisibility(View.VISIBLE);
            btn_quit.setVisibility(View.VISIBLE);
        } else {
            btn_mobile.setText("登录");
            img_head.setVisibility(View.GONE);
            btn_quit.setVisibility(View.GONE);
        }
        // Account management starts hidden and is turned on only for the two HOULIER roles below.
        // Cancellation is always shown.
        btn_zhanghuguanli.setVisibility(View.GONE);
        btn_zhuxiaozhanghu.setVisibility(View.VISIBLE);
        // The info is refreshed before UserRole is read, so the switch uses the latest role.
        loginUser.refreshInfo();
        // Both consignor roles show only identity auth. Both HOULIER roles show auth, safe
        // driving, driver and vehicle management, and account management. A driver sees only safe
        // driving. Any other role leaves those three views as they were.
        switch (loginUser.UserRole) {
            case User.ROLE_COM_CONSIGNOR:
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.GONE);
                ly_driver_vehicle_manager.setVisibility(View.GONE);
                break;
            case User.ROLE_COM_HOULIER:
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.VISIBLE);
                ly_driver_vehicle_manager.setVisibility(View.VISIBLE);
                btn_zhanghuguanli.setVisibility(View.VISIBLE);
                break;
            case User.ROLE_IDV_CONSIGNOR:
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.GONE);
                ly_driver_vehicle_manager.setVisibility(View.GONE);
                break;
            case User.ROLE_IDV_HOULIER:
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.VISIBLE);
                ly_driver_vehicle_manager.setVisibility(View.VISIBLE);
                btn_zhanghuguanli.setVisibility(View.VISIBLE);
                break;
            case User.ROLE_DRIVER:
                btn_guanfangrenzheng.setVisibility(View.GONE);
                ly_anquanjiashi.setVisibility(View.VISIBLE);
                ly_driver_vehicle_manager.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        // Logged out, Back opens the login screen instead of closing this one.
        if (!loginUser.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Event(R.id.btn_mobile)
    private void onLoginClick(View view) {
        if (!loginUser.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    @Event(R.id.btn_identity_auth)
    private void onIdentityAuthClick(View view) { //官方认证
        // Each guarded entry hands its target intent to loginUser.checkLogin, which decides
        // whether to open it.
        loginUser.checkLogin(this, new Intent(this, IdentityAuthActivity.class));
    }

    @Event(R.id.btn_ge_ren_xin_xi)
    private void onGeRenXinXiClick(View view) { //个人信息
        loginUser.checkLogin(this, new Intent(this, IndividualInfoActivity.class));
    }

    @Event(R.id.btn_driver_manager)
    private void onDriverManagerClick(View view) { //司机管理
        loginUser.checkLogin(this, new Intent(this, DriverManagerActivity.class));
    }

    @Event(R.id.btn_vehicle_manager)
    private void onVehicleManagerClick(View view) { //车辆管理
        loginUser.checkLogin(this, new Intent(this, VehicleManagerActivity.class));
    }

    @Event(R.id.btn_account_manager)
    private void onAccountManagerClick(View view) { //账户管理
        loginUser.checkLogin(this, new Intent(this, AccountManagerActivity.class));
    }

    @Event(R.id.btn_cancellation_account)
    private void onCancelAccountClick(View view) { //注销账户
        loginUser.checkLogin(this, new Intent(this, CancellationAccountActivity.class));
    }


    @Event(R.id.btn_jiayou_guanli)
    private void onJiaYouGuanLiClick(View view) { //加油管理
        Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
    }

    @Event(R.id.btn_jiayou_jilu)
    private void onJiaYouJiLuClick(View view) { //加油记录
        Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
    }

    @Event(R.id.btn_safe_driving)
    private void onSafeDrivingClick(View view) { //安全驾驶
        loginUser.checkLogin(this, new Intent(this, SafeDrivingActivity.class));
    }

    @Event(R.id.btn_quit)
    private void onQuitClick(View view) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("退出当前账号");
        normalDialog.setMessage("您确定要退出当前账号吗?");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After logout the screen reuses onResume to redraw itself in its
                        // logged-out state.
                        loginUser.logout();
                        Toast.makeText(MimeActivity.this, "退出成功！", Toast.LENGTH_SHORT).show();
                        onResume();
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        normalDialog.show();
    }

    @Event(R.id.btn_setting)
    private void onSettingClick(View view) { //设置
        loginUser.checkLogin(this, new Intent(this, SettingActivity.class));
    }

    @Event(2131230857)
    private void onTest(View view) {
        Intent intent = new Intent(this, LoadGoodsActivity.class);
        // A blank waybill with company set to 1 is sent to LoadGoodsActivity. The "waybill" extra
        // requires WaybillItem to be Serializable or Parcelable.
        WaybillItem waybillItem = new WaybillItem();
        waybillItem.company = 1;
        intent.putExtra("waybill", waybillItem);
        startActivity(intent);

    }
}
