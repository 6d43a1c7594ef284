/*
 * Hosts the home screen. Two tab buttons swap a goods fragment and a waybill fragment inside
 * ly_content, and each fragment is built once and afterwards only hidden or shown. Every resume
 * checks the login, starts location, asks for MSG_HB_INFO, shows the role, and re-arms a 30-second
 * alarm that wakes LocationService. Each resume also checks for an app update and, the first time
 * ever, asks for the location and storage permissions. The activity finishes when a new intent
 * carries TAG_EXIT, and a customer-service dialog can place a phone call.
 */
package com.fenvato.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.obvato.service.DaemonHolder;
import com.fenvato.R;
import com.fenvato.fragment.GoodsManagerFragment;
import com.fenvato.fragment.WaybillManageFragment;
import com.fenvato.service.LocationService;
import com.fenvato.utils.AndPermissionUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.JPushUtil;
import com.fenvato.utils.OkGoUpdateHttpUtil;
import com.fenvato.utils.SPUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    protected static final int MSG_HB_INFO = 0x01;

    /**
     * Extra key LoginActivity sets when the user double-presses Back; onNewIntent finishes on it.
     */
    public static final String TAG_EXIT = "exit";
    @ViewInject(R.id.tv_role)
    private TextView tv_role;
    @ViewInject(R.id.btn_goods)
    private TextView btn_goods;
    @ViewInject(R.id.btn_waybill)
    private TextView btn_waybill;

    /**
     * The last tab button pressed, kept so only one button shows as selected.
     */
    private View lastView;
    private Fragment currFragment; //记录当前的fragment
    private FragmentManager fragmentManager;
    /**
     * Tab fragments keyed by their button's view id. A tab is created on its first click and
     * reused on every later one.
     */
    HashMap<Integer, Fragment> fragmentMap = new HashMap<>();
    /**
     * Loaded from the "isPermission" preference in onCreate, so once set the permission prompt is
     * not repeated on later launches.
     */
    private boolean permissionRequested = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // Tabs restored after a recreation are dropped: fragmentMap starts empty, so the tabs are
        // made anew as they are selected.
        if (savedInstanceState != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                fragmentManager.beginTransaction().remove(fragment).commitNow();
            }
        }
        // The waybill tab is selected at start by calling the click handler directly with its
        // button.
        onMenuClick(btn_waybill);

        // The current false value is the fallback when the preference was never written. The cast
        // holds because SPUtils is given a Boolean default.
        permissionRequested = (Boolean) SPUtils.get(this,"isPermission", permissionRequested);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no login, the position alarm is cancelled and the rest of the resume work is skipped.
        if(!loginUser.isLogin()){
            startAlarm(false);
            // This activity is not finished here. Coming back after login runs onResume again and
            // takes the full path below.
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        loginUser.startLocation(this);
        // 获取 货邦司机信息
        HttpUtils.getIntance().getHbInfo(loginUser.Token, new CommonStringCallback(handler, MSG_HB_INFO));

        tv_role.setText(loginUser.getUserRoleString());
        btn_goods.setVisibility(loginUser.getGoodsVisibility());
        // startAlarm cancels any earlier alarm before re-arming, so resuming many times leaves one
        // repeating alarm, or none when needLocation() is false.
        startAlarm(loginUser.needLocation());

        LogUtil.d("================app version is "+JPushUtil.getVersion(this));

        autpUpdate();
        // The flag is saved as soon as the request is made, whatever the user grants, so the
        // prompt appears once per install.
        if (!permissionRequested){

            requestLocationAndStoragePermissions();
            permissionRequested = true;
            SPUtils.put(this,"isPermission",permissionRequested);
        }
    }
    public boolean requestLocationAndStoragePermissions() {
        // Location and storage are asked for together in one call with request code 0.
        AndPermissionUtils.requestAndPermissions(this, this, 0, new int[]{AndPermissionUtils.CODE_LOCATION, AndPermissionUtils.CODE_STORAGE});
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            boolean isExit = intent.getBooleanExtra(TAG_EXIT,false);
            if(isExit)
                this.finish();
        }
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_HB_INFO:
                try {
                    // A reply without invoice_info, or without any of these keys, throws
                    // JSONException. The exception is printed and the screen carries on.
                    JSONObject jsonObject = message.jsonData.getJSONObject("invoice_info");
                    Log.e("Hbinfo      ",message.jsonData.toString());
                    String company_name = jsonObject.getString("company_name");
                    String company_address = jsonObject.getString("company_address");
                    String company_phone = jsonObject.getString("company_phone");
                    String company_bank = jsonObject.getString("company_bank");
                    String credit_code = jsonObject.getString("credit_code");
                    String bank_account_num = jsonObject.getString("bank_account_num");
                    String bank_union_num = jsonObject.getString("bank_union_num");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Event({R.id.btn_goods, R.id.btn_waybill})
    private void onMenuClick(View view) {
        if (null != lastView) {
            lastView.setSelected(false);
        }
        view.setSelected(true);
        lastView = view;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();//开启事务
        if (currFragment != null) {
            fragmentTransaction.hide(currFragment); //当前有fragment先隐藏
        }
        if (fragmentMap.containsKey(view.getId())) {
            currFragment = fragmentMap.get(view.getId());
            fragmentTransaction.show(currFragment);
        } else {
            switch (view.getId()) {
                case R.id.btn_goods:
                    currFragment = new GoodsManagerFragment();
                    break;
                case R.id.btn_waybill:
                    currFragment = new WaybillManageFragment();
                    break;
                default:
                    currFragment = null;
            }
            if (currFragment != null) {
                fragmentMap.put(view.getId(), currFragment);
                fragmentTransaction.add(R.id.ly_content, currFragment);
            }
        }
        // commit() is applied asynchronously, unlike the commitNow() used in onCreate.
        fragmentTransaction.commit();
    }

    @Event(R.id.btn_mime)
    private void onMineClick(View view) {
        Intent intent = new Intent(this, MimeActivity.class);
        startActivity(intent);
    }
    @Event(R.id.btn_ke_fu)
    private void onKeFuClick(View view) {

        new AlertView("拨打客服号码", "4000000000", "取消", null,
                new String[]{"确定"},
                this,
                AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position){//所有item的点击事件监听
                LogUtil.i("position"+position);
                // The dialog has one extra button besides cancel, so position 0 is the confirm
                // button.
                if(position == 0){

                    //用intent启动拨打电话
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));

                    // ACTION_CALL needs CALL_PHONE at runtime. Without it the user is told, the
                    // permission is requested, and the call is not retried, so the button must be
                    // tapped again.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(MainActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        //如果没有权限则向系统申请
                        AndPermissionUtils.requestAndPermissions(MainActivity.this,MainActivity.this,0, AndPermissionUtils.CODE_CALL_PHONE);
                        return;
                    }
                    startActivity(intent);

                }
            }}).show();
    }
    /**
     * 启动/停止gps定时器，间隔30秒
     */
    public void startAlarm(boolean start) {
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, LocationService.class);
        intent.putExtra("mobile", loginUser.UserMobile);
        intent.putExtra("token", loginUser.Token);
        // Request code 0 and the same LocationService intent yield the same PendingIntent each
        // time. FLAG_UPDATE_CURRENT refreshes the mobile and token extras, and cancel matches the
        // intent regardless of extras, so the older alarm is always removed.
        PendingIntent pendSender = PendingIntent.getService(
                this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendSender);
        if(!start) return;

        DaemonHolder.startService();
        // The first run fires at once, then every 30000 ms, waking the device. From API 19 on, the
        // system may batch repeating alarms, so the interval is not exact.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),  30* 1000, pendSender);
    }

    /**
     * Checks for a new app version with a GET request carrying no parameters, authorised by the
     * user's token, with downloads aimed at the external storage root.
     */
    private void autpUpdate(){
        String url = "/appk";
        String path_data = Environment.getExternalStorageDirectory().getAbsolutePath();
        Map<String, String> params = new HashMap<>();
        new UpdateAppManager
                .Builder()
                //当前Activity
                .setActivity(this)
                .setHttpManager(new OkGoUpdateHttpUtil(loginUser.Token))
                //更新地址
                .setUpdateUrl(url)
                //设置请求方式  标记是否是post请求方式  默认是get请求方式
                .setPost(false)
                //添加自定义参数
                .setParams(params)
                .setTargetPath(path_data)
                .dismissNotificationProgress()
                .build()
                .checkNewApp(new UpdateCallback(){
                    //                                  在这里写自己需要的服务器版本等字段解析
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        try {
                            // The update is flagged "Yes" only when compareVersion ranks
                            // ret_data.client_info.version above the installed version. A reply
                            // without client_info, or one that fails to parse, returns the bean
                            // with none of these fields set.
                            JSONObject data = new JSONObject(json).getJSONObject("ret_data");
                            if(data.has("client_info")){
                                JSONObject client = data.getJSONObject("client_info");
                                boolean hasUpdate = StringUtils.compareVersion(client.optString("version"),
                                        JPushUtil.getVersion(MainActivity.this)) > 0;
                                updateAppBean.setUpdate(hasUpdate ? "Yes" : "No")
                                        //版本号
                                        .setNewVersion(client.optString("version"))
                                     //下载地址
                                        .setApkFileUrl("none")
                                        .setUpdateLog("   ")
                                        //强制更新，不显示取消按钮
                                        .setConstraint(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return updateAppBean;
                    }

                    @Override
                    protected void hasNewApp (UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        super.hasNewApp(updateApp, updateAppManager);
                    }

                    @Override
                    protected void noNewApp (String error){
                        super.noNewApp(error);

                    }

                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

}
