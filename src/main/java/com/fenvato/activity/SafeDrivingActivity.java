/*
 * Static screen that only inflates activity_safe_driving through @ContentView and closes when the
 * back view is tapped.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;

import com.fenvato.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_safe_driving)
public class SafeDrivingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Event(value=R.id.back_view)
	private void OnBackClick(View view){
		finish();
	}

}
