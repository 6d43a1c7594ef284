/*
 * Shows one of four agreement texts on a single layout, picked by the integer extra
 * "agreementType" on the launching intent. Types 0 and 1 show only a heading and body text, with
 * the title and the jiafang/yifang rows hidden. Type 2 fills both party rows from intent extras.
 * Type 3 fills jiafang from an extra, takes yifang and an address from resources, and stamps
 * today's date. xUtils injects the views from the annotations, and the back view just finishes.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvato.R;
import com.fenvato.utils.TimeUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_agreement)
public class RegisterAgreementActivity extends BaseActivity{
	@ViewInject(R.id.agreement_title)
	private TextView title;
	@ViewInject(R.id.jiafang)
	private TextView jiafang;
	@ViewInject(R.id.yifang)
	private TextView yifang;
	@ViewInject(R.id.tv_agreement)
	private TextView agreement;
	@ViewInject(R.id.register_agreement_title)
	private TextView register_agreement_title;
	@ViewInject(R.id.ll_jiafang)
	private LinearLayout ll_jiafang;
	@ViewInject(R.id.ll_yifang)
	private LinearLayout ll_yifang;
	@ViewInject(R.id.ll_jiafang_id)
	private LinearLayout ll_jiafang_id;
	@ViewInject(R.id.ll_jiafang_address)
	private LinearLayout ll_jiafang_address;
	@ViewInject(R.id.ll_yifang_id)
	private LinearLayout ll_yifang_id;
	@ViewInject(R.id.ll_yifang_address)
	private LinearLayout ll_yifang_address;
	@ViewInject(R.id.jiafang_id)
	private TextView jiafang_id;
	@ViewInject(R.id.jiafang_address)
	private TextView jiafang_address;
	@ViewInject(R.id.yifang_id)
	private TextView yifang_id;
	@ViewInject(R.id.yifang_address)
	private TextView yifang_address;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra reads as 0, so a bare launch shows the service agreement; any value
		// outside 0 to 3 sets no text and leaves the layout as inflated.
		switch (intent.getIntExtra("agreementType", 0)) {
			case 0:
				register_agreement_title.setText(R.string.activity_service_agreement);
				title.setVisibility(View.GONE);
				ll_jiafang.setVisibility(View.GONE);
				ll_yifang.setVisibility(View.GONE);
				agreement.setText(R.string.content_service_agreement);
				break;
			case 1:
				register_agreement_title.setText(R.string.activity_trading_rules);
				title.setVisibility(View.GONE);
				ll_jiafang.setVisibility(View.GONE);
				ll_yifang.setVisibility(View.GONE);
				agreement.setText(R.string.content_trading_rules);
				break;
			case 2:
				// Case 2 hides nothing, so the title and both party rows keep whatever visibility
				// the layout gives them.
				register_agreement_title.setText("《代开增值税专用发票协议》");
				title.setText("《代开增值税专用发票协议》");
				jiafang.setText(intent.getStringExtra("jiafang"));
				yifang.setText(intent.getStringExtra("yifang"));
				agreement.setText(R.string.content_vat_agreement);
				break;
			case 3:
				register_agreement_title.setText(R.string.wuliuyunshuhetong);
				title.setText(R.string.wuliuyunshuhetong);
				jiafang.setText(intent.getStringExtra("jiafang"));
				yifang.setText(R.string.hb);
				// The date is taken when the screen is built, in TimeUtils.DATE_FORMAT_DATE. The
				// time and address rows are not injected fields, so they are looked up with
				// findViewById and made visible here.
				String time = TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE);
				findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.time)).setText(time);
				findViewById(R.id.ll_address).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.address)).setText(R.string.hb_address);
				agreement.setText(R.string.wuliuyunshuhetong_content);
				break;
		}
	}

	@Event(R.id.back_view)
	private void onBackClick(View v){
		finish();
	}
}
