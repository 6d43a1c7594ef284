/*
 * Fetches the logged-in user's account info once on creation; when the reply reaches updateUI it
 * is parsed and shown as name, role, balance, score, driver status and certification status, and
 * the back button closes the screen.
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

@ContentView(R.layout.activity_account_info)
public class AccountInfoActivity extends BaseActivity {

    private static final int DISPLAY_ON_SCREEN = 0;

    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested only in onCreate, so the figures do not reload when the user returns to this
        // screen.
        HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        if (message.what == DISPLAY_ON_SCREEN) {
            userInfo = UserInfo.parseUserInfo(message.jsonData);
            initPage();
        }
    }

    /**
     * Reads every field from userInfo, so it may run only after the reply has been parsed;
     * updateUI is where that happens.
     */
    private void initPage(){

        ((TextView)findViewById(R.id.tv_user_name)).setText(userInfo.username);
        ((TextView)findViewById(R.id.tv_user_role)).setText(userInfo.getUserRole());
        ((TextView)findViewById(R.id.tv_account_sum)).setText(String.valueOf(userInfo.account_banlance));
        ((TextView)findViewById(R.id.tv_account_score)).setText(String.valueOf(userInfo.score));
        ((TextView)findViewById(R.id.tv_is_driver)).setText(userInfo.getIsDriver());
        ((TextView)findViewById(R.id.tv_certification_status)).setText(userInfo.getIsCertification());
    }

    @Event(R.id.iv_back)
    private void onBackClick(View v){
        finish();
    }

}
