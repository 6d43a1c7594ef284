/*
 * Fills the waybill contract screen from the WaybillItem passed in the intent, with no network
 * request. Times pass through displayTime, and both ID card numbers are masked down to their first
 * and last characters. The back icon closes the screen.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvato.R;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.WaybillItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_yun_shu_xie_yi)
public class YunShuXieYiActivity extends BaseActivity {

	private WaybillItem waybillItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must supply the WaybillItem under "waybillItem"; every field below reads from
		// it.
		waybillItem =  (WaybillItem) getIntent().getSerializableExtra("waybillItem");
		
		if (!(waybillItem.toString()).equals("")) {

			((TextView) findViewById(R.id.tv_yundanhao))
					.setText(waybillItem.ID + "");
			((TextView) findViewById(R.id.tv_yunshuxieyi_xiadanshijian))
					.setText(displayTime(Long.valueOf(waybillItem.CreateTime)));
			((TextView) findViewById(R.id.tv_yunshuxieyi_fukuanshijian))
					.setText(displayTime(Long.valueOf(waybillItem.PayTime)));
			((TextView) findViewById(R.id.tv_yunshuxieyi_huoyuanbianhao))
					.setText(waybillItem.GoodsID + "");
			((TextView) findViewById(R.id.tv_yunshuxieyi_chufadi))
					.setText(waybillItem.FromWhere);
			((TextView) findViewById(R.id.tv_yunshuxieyi_xiehuodidian))
					.setText(waybillItem.ToWhere);
			((TextView) findViewById(R.id.tv_yunshuxieyi_huowuleixing))
					.setText(waybillItem.GoodsName);
			((TextView) findViewById(R.id.tv_yunshuxieyi_huowushuliang))
					.setText(waybillItem.GoodsWeight + "千克" + " / "
							+ waybillItem.GoodsVolume + "方");
			((TextView) findViewById(R.id.tv_yunshuxieyi_huozhubeizhu))
					.setText(waybillItem.GoodsDesc);
			((TextView) findViewById(R.id.tv_yunshuxieyi_tuoyunrenxingming))
					.setText(waybillItem.OwnerName);
			((TextView) findViewById(R.id.tv_yunshuxieyi_tuoyunrendianhua))
					.setText(waybillItem.OwnerMobile);
			((TextView) findViewById(R.id.tv_yunshuxieyi_tuoyunrendizhi))
					.setText(waybillItem.owner_user_address);
			// Masks the number as first character, sixteen asterisks, last character, so "A12345B"
			// shows as "A****************B"; a one-character value shows that character twice, and
			// a blank value leaves the view's text as it is.
			if (!StringUtils.isBlank(waybillItem.owner_idcard_number)) {
				((TextView) findViewById(R.id.tv_yunshuxieyi_tuoyunrenshenfenzheng))
						.setText(waybillItem.owner_idcard_number.charAt(0)
								+ "****************"
								+ waybillItem.owner_idcard_number
										.charAt(waybillItem.owner_idcard_number
												.length() - 1));
			}
			((TextView) findViewById(R.id.tv_yunshuxieyi_chengyunrenxingming))
					.setText(waybillItem.CarrierName);
			((TextView) findViewById(R.id.tv_yunshuxieyi_chengyunrendianhua))
					.setText(waybillItem.CarrierMobile);
			((TextView) findViewById(R.id.tv_yunshuxieyi_chengyunrenchepaihao))
					.setText(waybillItem.PlateNumber);
			// Same masking as for the shipper, applied to the carrier's number.
			if (!StringUtils.isBlank(waybillItem.carrier_idcard_number)) {
				((TextView) findViewById(R.id.tv_yunshuxieyi_chengyunrenshenfenzheng))
						.setText(waybillItem.carrier_idcard_number.charAt(0)
								+ "****************"
								+ waybillItem.carrier_idcard_number
										.charAt(waybillItem.carrier_idcard_number
												.length() - 1));
			}
		}
	}
	
	@Event(value={R.id.iv_back},type=View.OnClickListener.class)
	private void onBackClick(View v){
		this.finish();
	}
	
	/**
	 * Treats the value as seconds since the epoch and converts it to milliseconds for
	 * TimeUtils.getTime, so 1 becomes 1000; 0 means unset.
	 */
	private String displayTime(Long time) {
		if (time == 0) {
			// Placeholder shown when the time is 0.
			return " ---- ";
		} else {
			return TimeUtils
					.getTime(time * 1000L);
		}

	}
	
}
