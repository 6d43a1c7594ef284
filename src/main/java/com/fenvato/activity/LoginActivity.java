/*
 * Runs sign-in by mobile number and SMS code. The send-code button validates the number, posts the
 * request through HttpUtils, and starts a two-minute countdown on the button. The login button
 * validates both fields, posts them, and shows a loading dialog. Replies come back through the
 * inherited handler into updateUI, keyed by the MSG_ constants. A successful login stores the
 * user, opens MainActivity and closes this screen. The Back key needs two presses within two
 * seconds to leave the app.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    /**
     * Each callback carries one of these codes, and updateUI switches on them, so within this
     * class they must stay distinct.
     */
    protected static final  int MSG_SEND_CODE = 0x01;
    protected static final  int MSG_LOGIN_USER = 0x02;
    @ViewInject(R.id.login_mobile)
    private EditText login_mobile;
    @ViewInject(R.id.login_code)
    private EditText login_code;
    @ViewInject(R.id.registerChengyunren_agree)
    private CheckBox register_agree;
    @ViewInject(R.id.btn_sendcode)
    TextView btn_sendcode;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agreement box starts ticked on every creation.
        register_agree.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a login is already held when the screen comes back, it closes itself rather than
        // asking again.
        if(loginUser.isLogin()){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running is stopped with the screen.
        if (timer != null) timer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For Back, super.onKeyDown is never reached, so the default finish does not happen and
        // exit() decides what follows.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static boolean isExit = false;//标识是否退出程序，默认不退出

    /**
     * Any message clears the flag. The only message sent here is the delayed one posted in exit(),
     * so the double-press window is 2000 ms.
     */
    Handler exitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };
    /**
     * Example: a press at t=0 sets the flag, shows the toast and schedules the reset for t=2000. A
     * second press at t=1500 sends MainActivity the TAG_EXIT extra, which MainActivity.onNewIntent
     * turns into finish(). A press at t=2500 finds the flag cleared and counts as a first press
     * again.
     */
    private void exit(){
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(MainActivity.TAG_EXIT, true);
            startActivity(intent);
        }
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        // The screen closes first, then the whole process is ended only when no one is logged in.
        finish();
        if(!loginUser.isLogin()){
            System.exit(0); //正常退出App
        }
    }
    @Event(2131231418)
    private void onServiceAgreementClick(View view) {
        Intent intent = new Intent(this, RegisterAgreementActivity.class);
        // The service-agreement link and the trading-rules link open the same activity, told apart
        // only by agreementType 0 or 1.
        intent.putExtra("agreementType", 0);
        startActivity(intent);
    }
    @Event(2131231412)
    private void onPrivacyPolicyClick(View view) {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    @Event(2131231430)
    private void onTradingRulesClick(View view) {
        Intent intent = new Intent(this, RegisterAgreementActivity.class);
        intent.putExtra("agreementType", 1);
        startActivity(intent);
    }

    @Event(R.id.btn_register)
    private void onRegisterClick(View view) {
        Intent intent = new Intent(this, RegisterChengYunRenActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btn_sendcode)
    private void onSendCodeClick(View view) {
        String mobile = login_mobile.getText().toString();
        // An invalid number returns before any request, so the countdown is not started.
        if (StringUtils.isNotMobile(mobile)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        HttpUtils.getIntance().sendCode(mobile, new CommonStringCallback(handler, MSG_SEND_CODE));
        // The countdown starts as soon as the request is queued, not when the reply arrives.
        startCount();
    }

    @Event(R.id.btn_login)
    private void onLoginClick(View view) {
        String mobile = login_mobile.getText().toString();
        String sms_code = login_code.getText().toString();
        if (StringUtils.isNotMobile(mobile)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(sms_code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is shown after the request is queued. The third argument is passed as an
        // empty string.
        HttpUtils.getIntance().loginUser(mobile, sms_code, "", new CommonStringCallback(handler, MSG_LOGIN_USER));
        loadingDialog.show("登录中");
    }

    @Override
    protected void updateUI(JsonMsg message) {
        // The base class sees every reply first. A send-code reply needs nothing more here.
        super.updateUI(message);
        switch (message.what) {
            case MSG_SEND_CODE:
                break;
            case MSG_LOGIN_USER:
                Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                // The user is parsed before keepLogin so the parsed data is what gets kept.
                // Finishing afterwards keeps Back on MainActivity from returning to this screen.
                loginUser.parseUser(message.jsonData);
                Log.e("MSG_LOGIN_USER",message.jsonData.toString());

                loginUser.keepLogin();
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * Counts 120000 ms in 1000 ms ticks. A tick at 119500 ms shows "119s", because integer
     * division drops the fraction. The button is disabled while the count runs, so a second timer
     * cannot be started over a running one. onFinish restores the label and re-enables it.
     */
    public void startCount() {
        //总共2分钟，每隔1000ms运行一次
        timer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //剩余时间/1000
                btn_sendcode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btn_sendcode.setText("验证码");
                btn_sendcode.setEnabled(true);
            }
        };
        btn_sendcode.setEnabled(false);
        timer.start();
    }
}
