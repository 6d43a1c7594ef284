/*
 * Screen that adds a DriverManageFragment to the fl_driver container and closes when the back view
 * is tapped.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;

import com.fenvato.R;
import com.fenvato.fragment.DriverManageFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Driver management: hosts the driver list of DriverManageFragment.
 */
@ContentView(R.layout.activity_driver_manager)
public class DriverManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start. After recreation the fragment manager restores
        // the old fragment itself, and adding again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_driver, new DriverManageFragment()).commit();
        }
    }

    @Event(R.id.back_view)
    private void onBackClick(View view) {
        finish();
    }
}
