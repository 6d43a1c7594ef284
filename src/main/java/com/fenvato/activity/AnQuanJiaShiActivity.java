/*
 * Shows a fixed layout through the xUtils ContentView annotation and closes itself when the back
 * image is tapped, with no other state or behavior.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;

import com.fenvato.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_an_quan_jia_shi)
public class AnQuanJiaShiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(R.id.iv_back)
    private void OnBackClick(View view) {
        finish();
    }
}
