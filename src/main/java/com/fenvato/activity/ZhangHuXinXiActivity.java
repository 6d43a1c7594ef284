/*
 * Account information screen that requests the user's info once when created. updateUI parses the
 * reply into userInfo, and initPage then fills the name, role, balance, score, driver flag and
 * certification fields.
 */
package com.fenvato.activity;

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

/**
 * Account summary; the layout comes from ContentView, so the back icon's event is bound.
 */
@ContentView(R.layout.activity_zhang_hu_xin_xi)
public class ZhangHuXinXiActivity extends BaseActivity{

	private UserInfo userInfo;
	/**
	 * Request code passed to the callback and checked against message.what.
	 */
	private static final int DISPLAY_ON_SCREEN = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout exists before the request is started, so the reply always has views to fill.
		HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
	}
	
	@Override
	protected void updateUI(JsonMsg message) {
		super.updateUI(message);
		if (message.what == DISPLAY_ON_SCREEN) 
		{
			userInfo = UserInfo.parseUserInfo(message.jsonData);
			// initPage reads userInfo directly, so it must run only after the parse above.
			initPage();
		}
	}
	
	/**
	 * Role, driver and certification texts come from UserInfo getters rather than raw fields;
	 * balance and score are converted to strings here.
	 */
	private void initPage(){
		((TextView)findViewById(R.id.tv_zhanghuxinxi_xingming)).setText(userInfo.username);
		((TextView)findViewById(R.id.tv_zhanghuxinxi_juese)).setText(userInfo.getUserRole());
		((TextView)findViewById(R.id.tv_zhanghuxinxi_yue)).setText(String.valueOf(userInfo.account_banlance));
		((TextView)findViewById(R.id.tv_zhanghuxinxi_jifen)).setText(String.valueOf(userInfo.score));
		((TextView)findViewById(R.id.tv_zhanghuxinxi_issiji)).setText(userInfo.getIsDriver());
		((TextView)findViewById(R.id.tv_zhanghuxinxi_isrenzheng)).setText(userInfo.getIsCertification());
	}
	
	@Event(value = { R.id.iv_back }, type = View.OnClickListener.class)
	private void onBackClick(View v) {
		this.finish();
	}
}
