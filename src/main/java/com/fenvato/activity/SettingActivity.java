/*
 * Settings screen with two entries, privacy policy and user agreement, each leading to its own
 * activity, plus a back view that finishes.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvato.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Event(value=R.id.btn_privacy_policy)
	private void onPrivacyPolicyClick(View v){
		// The target intent is handed to loginUser.checkLogin rather than startActivity, so that
		// call decides whether the page opens.
		loginUser.checkLogin(this, new Intent(this,PrivacyPolicyActivity.class));
	}
	@Event(value=R.id.btn_user_agreement)
	private void onUserAgreementClick(View v){
		loginUser.checkLogin(this, new Intent(this,UserAgreementActivity.class));

	}

	@Event(value=R.id.back_view)
	private void onBackClick(View v){
		finish();
	}
}
