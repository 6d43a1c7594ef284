/*
 * Account overview that fetches the user's info and shows the balance, prepaid fuel, prepaid tolls
 * and withdrawable amount. The request is sent in onCreate and again in every onResume, and each
 * reply replaces userInfo through updateUI. The bank card, recharge and withdraw entries open
 * ZhangHuChongZhiTiXianActivity with function 3, 1 or 2 and the latest userInfo.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.UserInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_zhang_hu_guan_li)
public class ZhangHuGuanLiActivity extends BaseActivity {

	private UserInfo userInfo;
	/**
	 * Request code shared by both getUserInfo calls and matched in updateUI.
	 */
	private static final int DISPLAY_ON_SCREEN = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs right after onCreate on first start as well, so two requests go out then; later it
		// refreshes the balances when a child screen returns.
		HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
	}

	@Override
	protected void updateUI(JsonMsg msg) {
		super.updateUI(msg);
		
		// The withdrawable field shows the same account_banlance value as the balance field,
		// matching the limit the withdraw screen uses.
		if(msg.what==DISPLAY_ON_SCREEN){
			// Each reply overwrites userInfo, so later taps pass the newest data to the next
			// screen.
			userInfo = UserInfo.parseUserInfo(msg.jsonData);
			
			// 账户余额
			((TextView) findViewById(R.id.tv_zhanghuyue))
					.setText(String.valueOf(userInfo.account_banlance));
			// 预缴油费
			((TextView) findViewById(R.id.tv_zhanghuyue_youfei))
					.setText(String.valueOf(userInfo.oil_fee));
			// 预缴过路费
			((TextView) findViewById(R.id.tv_zhanghuyue_guolufei))
					.setText(String.valueOf(userInfo.yufuguolufei));
			// 可提现余额
			((TextView) findViewById(R.id.tv_zhanghuyue_ketixian))
					.setText(String.valueOf(userInfo.account_banlance));
		}	
	}

	@Event(value = { R.id.iv_back }, type = View.OnClickListener.class)
	private void onBackClick(View v) {
		this.finish();
	}

	@Event(value = { R.id.ll_yinhangka }, type = View.OnClickListener.class)
	private void onYinHangKaClick(View v) {
		// userInfo stays null until the first reply arrives, and the target screen reads its
		// fields right away: a tap before it does nothing.
		if (userInfo == null) return;
		Intent intent = new Intent(this, ZhangHuChongZhiTiXianActivity.class);
		// Mode 3 shows the bank card only, with no amount input.
		intent.putExtra("function", 3);
		intent.putExtra("userInfo", userInfo);
		startActivity(intent);
	}

	@Event(value = { R.id.ll_chongzhi }, type = View.OnClickListener.class)
	private void onChongZhiClick(View v) {
		if (userInfo == null) return;
		Intent intent = new Intent(this, ZhangHuChongZhiTiXianActivity.class);
		// Mode 1 opens the recharge form.
		intent.putExtra("function", 1);
		intent.putExtra("userInfo", userInfo);
		startActivity(intent);
	}

	@Event(value = { R.id.ll_tixian }, type = View.OnClickListener.class)
	private void onTiXianClick(View v) {
		if (userInfo == null) return;
		Intent intent = new Intent(this, ZhangHuChongZhiTiXianActivity.class);
		// Mode 2 opens the withdraw form, which also shows the balance limit.
		intent.putExtra("function", 2);
		intent.putExtra("userInfo", userInfo);
		startActivity(intent);
	}
}
