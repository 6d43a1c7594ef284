/*
 * Registration screen for a shipper account, built like the carrier screen but with no
 * account-type choice. The mobile number, verification code and agreement checkbox are checked,
 * then registerTuoYunUser is called. Responses come back through the inherited handler tagged
 * MSG_SEND_CODE or MSG_REG_USER, which updateUI switches on. A successful registration parses and
 * keeps the login user and closes the screen. Requesting a code locks the send button for a
 * two-minute countdown, which onDestroy cancels.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

@ContentView(R.layout.activity_register_huo_zhu)
public class RegisterHuoZhuActivity extends BaseActivity {
	@ViewInject(R.id.et_mobile)
	private EditText et_mobile;
	@ViewInject(R.id.et_code)
	private EditText et_code;

	@ViewInject(R.id.btn_sendcode)
	private TextView btn_sendcode;

	@ViewInject(R.id.registerHuoZhu_agree)
	private CheckBox register_agree;

    /**
     * Request tags; they must differ, because updateUI separates the two responses only by these
     * values.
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
		HttpUtils.getIntance().sendCode(mobile,new CommonStringCallback(handler, MSG_SEND_CODE));
		// The timer starts once the request is issued, whatever its result.
		startCount();
	}

	/**
	 * 服务协议按钮
	 */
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

	@Event(R.id.btn_protocol)
	private void onPrivacyPolicyOnClick(View v){
		Intent intent = new Intent(this,PrivacyPolicyActivity.class);
		startActivity(intent);
	}

	@Event(R.id.btn_register)
	private void onRegisterHuoZhuClick(View v){
		String mobile = et_mobile.getText().toString();
		String yanZhengMa = et_code.getText().toString();
		// Checks run mobile, then code, then agreement; the first failure toasts and returns
		// before any request.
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
		// Only the mobile number and code are sent; no account type is passed.
		HttpUtils.getIntance().registerTuoYunUser(mobile,yanZhengMa, new CommonStringCallback(handler, MSG_REG_USER));
	}


	@Event(R.id.btn_register_chengyunren)
	private void onRegisterChengYunRenClick(View v){
		Intent intent = new Intent(this,RegisterChengYunRenActivity.class);
		startActivity(intent);
		// Finishing swaps to the carrier screen rather than leaving this one underneath.
		finish();
	}

	@Override
	protected void updateUI(JsonMsg msg) {
		super.updateUI(msg);
		switch (msg.what) {
		case MSG_SEND_CODE:
			break;
		case MSG_REG_USER:
			Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
			// The response is parsed into loginUser first, then kept, and only then is the screen
			// closed.
			loginUser.parseUser(msg.jsonData);
			loginUser.keepLogin();
			finish();
			break;
		}
	}
	
	public void	startCount(){
		// Runs 120000 ms with 1000 ms ticks, so the label counts down in whole seconds: 65000 ms
		// left shows "65s". onFinish restores the label and re-enables the button that was
		// disabled just before start.
		countDownTimer = new CountDownTimer(120000,1000) {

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
