/*
 * Shows the account totals of the logged-in user and opens AccountFuncActivity in top-up,
 * withdrawal or bank-card mode. The user info is requested in onCreate and again in each onResume,
 * so it reloads after a sub-screen closes; updateUI keeps the parsed UserInfo, which each button
 * passes along as the "userInfo" extra. Every button does nothing until the first reply has been
 * stored.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.UserInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Description:账户管理
 */
@ContentView(R.layout.activity_account_manager)
public class AccountManagerActivity extends BaseActivity {

    private static final int DISPLAY_ON_SCREEN = 0;

    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the onResume request, the first start sends two identical requests; whichever reply
        // arrives just refreshes the same fields.
        HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpUtils.getIntance().getUserInfo(loginUser.Token,new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        if (message.what == DISPLAY_ON_SCREEN) {
            // The total is balance plus oil fee, while the toll fee is shown apart and not added;
            // a balance of 100 and an oil fee of 50 show 150.
            userInfo = UserInfo.parseUserInfo(message.jsonData);
            ((TextView) findViewById(R.id.tv_account_sum)).setText(String.valueOf(userInfo.account_banlance + userInfo.oil_fee));
            ((TextView) findViewById(R.id.tv_account_oil_fee)).setText(String.valueOf(userInfo.oil_fee));
            ((TextView) findViewById(R.id.tv_account_toll_fee)).setText(String.valueOf(userInfo.yufuguolufei));
            ((TextView) findViewById(R.id.tv_account_balance)).setText(String.valueOf(userInfo.account_banlance));
        }
    }

    @Event(R.id.iv_back)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.tv_chongzhi)
    private void onChongZhiClick(View v) {
        if (userInfo == null) return; // the balances have not arrived yet

        Intent intent = new Intent(this, AccountFuncActivity.class);
        // AccountFuncActivity reads this value in onCreate to pick its mode; a value outside 1 to
        // 3 makes that screen finish at once.
        intent.putExtra("function", 1); //1:充值
        intent.putExtra("userInfo", userInfo);
        startActivity(intent);
    }

    @Event(R.id.tv_tixian)
    private void onTiXianClick(View v) {
        // The balance is checked before the withdrawal screen opens, once it has arrived.
        if (userInfo == null) return;
        // A zero or negative balance is refused here, so this path opens the withdrawal screen
        // only with a positive balance to pre-fill.
        if (userInfo.account_banlance <= 0) {
            Toast.makeText(this, "没有可提现的余额", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, AccountFuncActivity.class);
        intent.putExtra("function", 2); //2:提现
        intent.putExtra("userInfo", userInfo);
        startActivity(intent);
    }

    @Event(R.id.ll_bank)
    private void onBandCardClick(View v) {
        if (userInfo == null) return; // the balances have not arrived yet

        Intent intent = new Intent(this, AccountFuncActivity.class);
        intent.putExtra("function", 3); //3:我的银行卡
        intent.putExtra("userInfo", userInfo);
        startActivity(intent);
    }
}
