/*
 * Serves three modes from one layout, chosen by the "function" extra: 1 recharge, 2 withdraw, 3
 * bank card view only; any other value closes the screen. The UserInfo passed in supplies the bank
 * name, card number and withdrawable balance. onNextClick checks the amount, card and balance,
 * then opens a confirm or warning dialog. The dialog listener sends the tiXian request, and its
 * reply reaches updateUI as MSG_TI_XIAN, which shows a toast and closes the screen.
 */
package com.fenvato.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.obvato.enhancededittext.EnhancedEditText;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.UserInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_zhang_hu_chong_zhi_ti_xian)
public class ZhangHuChongZhiTiXianActivity extends BaseActivity {

	@ViewInject(R.id.tv_bank)
	private TextView tv_bank;
	@ViewInject(R.id.tv_kahao_value)
	private TextView tv_kahao;
	@ViewInject(R.id.tv_jine)
	private TextView tv_jine;
	@ViewInject(R.id.et_jine_value)
	private EnhancedEditText et_jine;
	@ViewInject(R.id.rl_keyongyue)
	private RelativeLayout rl_tixian_keyongyue;
	@ViewInject(R.id.keyongyue_value)
	private TextView tv_keyongyue;

	private UserInfo userInfo;
	/**
	 * Mode read from the intent; ZhangHuGuanLiActivity passes 1, 2 or 3, and a missing extra gives
	 * 0.
	 */
	private int function = 0;
	private static final int MSG_TI_XIAN = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		function = getIntent().getIntExtra("function", 0);
		userInfo = (UserInfo) getIntent().getSerializableExtra(
				"userInfo");
		// Mode 3 hides the input row and the next button, so onNextClick is unreachable in that
		// mode.
		switch (function) {
		case 1:
			((TextView) findViewById(R.id.tv_function)).setText("充值");
			tv_jine.setText("充值金额");
			rl_tixian_keyongyue.setVisibility(View.GONE);
			break;
		case 2:
			((TextView) findViewById(R.id.tv_function)).setText("提现");
			tv_jine.setText("提现金额");
			rl_tixian_keyongyue.setVisibility(View.VISIBLE);
			// This text is the withdrawal limit that onNextClick parses and compares against.
			tv_keyongyue.setText(String.valueOf(userInfo.account_banlance));
			break;
		case 3:
			((TextView) findViewById(R.id.tv_function)).setText("我的银行卡");
			findViewById(R.id.tv_yinhangka_info).setVisibility(View.GONE);
			findViewById(R.id.ll_input).setVisibility(View.GONE);
			findViewById(R.id.tv_next).setVisibility(View.GONE);
			break;
		default:
			// finish() does not end onCreate: the two lines after the switch still run and read
			// userInfo.
			this.finish();
			break;
		}
		// Shown in every mode; onNextClick later reads both values back from these views.
		tv_bank.setText(userInfo.company_bank);
		tv_kahao.setText(userInfo.bank_account_number);
	}

	@Override
	protected void updateUI(JsonMsg msg) {
		super.updateUI(msg);
		// Only the tiXian reply uses this code; on success the screen closes.
		if (msg.what == MSG_TI_XIAN) {
			Toast.makeText(this, "提现提交成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Event(value = { R.id.iv_back }, type = View.OnClickListener.class)
	private void onBackClick(View v) {
		this.finish();
	}
	
	@Event(value={R.id.rl_yinhangka},type=View.OnClickListener.class)
	private void onBankCardClick(View v){}

	@Event(value = { R.id.tv_all }, type = View.OnClickListener.class)
	private void onAllClick(View v) {
		// Fills in the whole withdrawable balance, the account balance shown as the limit.
		this.et_jine.setText(String.valueOf(userInfo.account_banlance));
		// Moves the cursor after the inserted amount.
		this.et_jine.setSelection(et_jine.getText().length());
	}

	@Event(value = { R.id.tv_next }, type = View.OnClickListener.class)
	private void onNextClick(View v) {
		String bank = (String) tv_bank.getText();
		String kahao = (String) tv_kahao.getText();
		String jine = String.valueOf(et_jine.getText());
		// Text that is not a number (empty, or a lone ".") is checked before parsing.
		if (!StringUtils.isNumber(jine) || Float.valueOf(jine) <= 0) {
			String dialog_title = "友情提示";
			String dialog_msg = "请正确填写" + tv_jine.getText() + "!";
			initInformationPromptDialog(dialog_title, dialog_msg, "确定",
					null, null, this);
			return;
		}
		String dialog_title;
		String dialog_msg;
		// Cards under 16 characters are rejected first, which also guarantees the substring(length
		// - 4) calls below have four characters to take.
		if (kahao.length() < 16) {
			dialog_title = "警告";
			dialog_msg = "您的银行卡不可用！";
			initInformationPromptDialog(dialog_title, dialog_msg, "确定",
					null, null, this);
		} else if (function == 1) {
			dialog_title = "确认充值";
			dialog_msg = "付款账户：" + bank + "（"
					+ kahao.substring(kahao.length() - 4) + "）" + "\n" + "充值金额："
					+ jine + "元";
			initInformationPromptDialog(dialog_title, dialog_msg, "取消",
					null, new String[] { "确定" }, this);
		} else if (Float.valueOf(jine) > Float.valueOf(String
				.valueOf(tv_keyongyue.getText()))) {
			dialog_title = "警告";
			dialog_msg = "您的可提现余额不足！";
			initInformationPromptDialog(dialog_title, dialog_msg, "确定",
					null, null, this);
		} else {
			dialog_title = "确认提现";
			dialog_msg = "提现到账户：" + bank + "（"
					+ kahao.substring(kahao.length() - 4) + "）" + "\n" + "提现金额："
					+ jine + "元";
			initInformationPromptDialog(dialog_title, dialog_msg, "取消",
					null, new String[] { "确定" }, this);
		}
	}

	/**
	 * Every dialog built here shares this listener; item position 0 sends tiXian with the token
	 * and the amount and bank texts as they are at tap time.
	 */
	public void initInformationPromptDialog(String title, String msg,
			String cancel, String[] destructive, String[] others,
			Context context) {
		new AlertView(title, msg, cancel, destructive, others, this,
				AlertView.Style.Alert, new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						switch (position) {
						case 0:
							HttpUtils.getIntance().tiXian(
									loginUser.Token,
									et_jine.getText().toString(),
									tv_bank.getText().toString(),
									new CommonStringCallback(handler,MSG_TI_XIAN));
							break;
						}
					}
				}).show();
	}
}
