/*
 * Lets the logged-in user cancel their account. A tap on the cancel button opens a confirmation
 * alert, and confirming shows the loading dialog and posts the cancel request with the session
 * token. The reply comes back through the handler under MSG_CANCEL_ACCOUNT and is handled in
 * updateUI, which calls logout, shows a toast, hands an intent for MainActivity to checkLogin and
 * closes this screen.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * Cancels the logged-in account on the server after a confirmation, then logs out and goes to the
 * login screen.
 */
@ContentView(R.layout.activity_cancellation_account)
public class CancellationAccountActivity extends BaseActivity {
    /**
     * Ties the cancel request to its reply in updateUI. A failed request arrives under -1 - 1 = -2
     * from CommonStringCallback, so it never reaches this case.
     */
    protected static final int MSG_CANCEL_ACCOUNT = 1;

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_CANCEL_ACCOUNT:
                loadingDialog.dismiss();
                loginUser.logout();
                Toast.makeText(this, "账户已注销", Toast.LENGTH_SHORT).show();
                // logout runs first, so checkLogin gets the user in its logged-out state.
                loginUser.checkLogin(this, new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Event(R.id.btn_cancel_account)
    private void onCancelAccountClick(View view) {
        new AlertView("注销账户", "注销后将无法使用本账户登录，您确定要注销吗？", "取消", null,
                new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the only entry of the others array, the confirm button.
                if (position == 0) {
                    loadingDialog.show("注销中");
                    HttpUtils.getIntance().cancelAccount(loginUser.Token,
                            new CommonStringCallback(handler, MSG_CANCEL_ACCOUNT));
                }
            }
        }).show();
    }

    @Event(R.id.back_view)
    private void onBackClick(View view) {
        finish();
    }
}
