/*
 * Registration screen for a carrier account: the user enters a mobile number, requests a
 * verification code, picks driver or company, ticks the agreement box and registers. Both network
 * calls go through HttpUtils with a CommonStringCallback built on the inherited handler and tagged
 * MSG_SEND_CODE or MSG_REG_USER, the values updateUI switches on. A successful registration parses
 * and keeps the login user, then closes the screen. Sending a code starts a two-minute countdown
 * on the send button, which onDestroy cancels.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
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

@ContentView(R.layout.activity_register_cheng_yun_ren)
public class RegisterChengYunRenActivity extends BaseActivity {

	@ViewInject(R.id.rb_qiye)
	RadioButton rb_qiye;
	@ViewInject(R.id.rb_siji)
	RadioButton rb_siji;
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.registerChengyunren_agree)
	private CheckBox register_agree;
	@ViewInject(R.id.btn_sendcode)
	private TextView btn_sendcode;

    /**
     * Request tags for the two callbacks. They must stay distinct, because updateUI tells the
     * responses apart only by these values.
     */
    protected final static int MSG_SEND_CODE = 1;
    protected final static int MSG_REG_USER = 2;
	
	private CountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A countdown still running is stopped with the screen.
		if (countDownTimer != null) countDownTimer.cancel();
	}

	@Event(value=R.id.back_view)
	private void onBackClick(View v){
		finish();
	}

	@Event(value=R.id.btn_sendcode)
	private void onSendCodeClick(View v){
		String mobile = et_mobile.getText().toString();
		if(StringUtils.isNotMobile(mobile)){
			Toast.makeText(this,"请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The countdown starts as soon as the request is issued, without waiting for the reply.
		HttpUtils.getIntance().sendCode(mobile, new CommonStringCallback(handler, MSG_SEND_CODE));
		startCount();
	}

	@Event(R.id.btn_service_agreement)
	private void onServiceAgreementClick(View v){
		Intent intent = new Intent(this, RegisterAgreementActivity.class);
		intent.putExtra("agreementType", 0);
		startActivity(intent);
	}
	@Event(R.id.btn_protocol)
	private void onPrivacyPolicyClick(View v){
		Intent intent = new Intent(this,PrivacyPolicyActivity.class);
		startActivity(intent);
	}
	@Event(R.id.btn_trading_rules)
	private void onTradingRulesClick(View v){
		Intent intent = new Intent(this, RegisterAgreementActivity.class);
		intent.putExtra("agreementType", 1);
		startActivity(intent);
	}

	@Event(R.id.btn_vat_agreement)
	private void onVATAgreementClick(View v){
		Intent intent = new Intent(this, RegisterAgreementActivity.class);
		intent.putExtra("agreementType", 2);
		// Type 2 shows both party rows, so the jiafang text is supplied here; no yifang extra is
		// put.
		intent.putExtra("jiafang","即将注册为承运人的用户");
		startActivity(intent);
	}

	@Event(R.id.btn_register)
	private void onRegisterChengYunRenClick(View v){
		String mobile = et_mobile.getText().toString();
		String yanZhengMa = et_code.getText().toString();
		// Driver maps to 0 and company to 1. If neither is checked the value stays -1, and it is
		// sent that way because no check below looks at it.
		int u_type = -1;
		if(rb_siji.isChecked()){
			u_type = 0;
		} else if(rb_qiye.isChecked()){
			u_type = 1;
		}
		// Checks run in the order mobile, code, agreement; the first failure shows a toast and
		// nothing is sent.
		if(StringUtils.isNotMobile(mobile)){
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isEmpty(yanZhengMa)){
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!register_agree.isChecked()){
			Toast.makeText(this,"需要您仔细阅读相关协议，并同意", Toast.LENGTH_SHORT).show();
			return;
		}
		HttpUtils.getIntance().registerChengYunUser(mobile,yanZhengMa,u_type, new CommonStringCallback(handler, MSG_REG_USER));
	}


	@Event(R.id.btn_register_huozhu)
	private void onRegisterHuoZhuClick(View v){
		Intent intent = new Intent(this,RegisterHuoZhuActivity.class);
		startActivity(intent);
		// Finishing here swaps this registration screen for the other one instead of stacking
		// them.
		finish();
	}

	@Override
	protected void updateUI(JsonMsg msg) {
		super.updateUI(msg);
		switch (msg.what) {
		// No action beyond super.updateUI.
		case MSG_SEND_CODE:
			break;
		case MSG_REG_USER:
			Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
			loginUser.parseUser(msg.jsonData);
			loginUser.keepLogin();
			finish();
			break;
		}
	}
	
	public void	startCount(){
        // Counts 120000 ms in 1000 ms steps, and each tick shows the whole seconds left: 119400 ms
        // displays "119s". The button is disabled before start; onFinish restores its label and
        // re-enables it.
        countDownTimer = new CountDownTimer(120000,1000){
            @Override
            public void onTick(long millisUntilFinished) {
                btn_sendcode.setText(millisUntilFinished/1000+"s");
            }

            @Override
            public void onFinish() {
                btn_sendcode.setText("验证码");
                btn_sendcode.setEnabled(true);
            }
        };
        btn_sendcode.setEnabled(false);
        countDownTimer.start();
    }
}
