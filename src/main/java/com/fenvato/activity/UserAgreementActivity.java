/*
 * Shows the user agreement layout with a back button that closes the screen.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;

import com.fenvato.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_user_agreement)
public class UserAgreementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(R.id.ibtn_back)
    private void OnBackClick(View view) {
        this.finish();
    }

}
