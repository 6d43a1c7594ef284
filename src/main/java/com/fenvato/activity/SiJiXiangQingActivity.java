/*
 * Shows the driver details layout without loading any data, and closes the screen when onBackClick
 * runs.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenvato.R;

public class SiJiXiangQingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_ji_xiang_qing);
    }


    /**
    * 点击返回按钮
    */
    public void onBackClick(View v) {
        finish();
    }
}
