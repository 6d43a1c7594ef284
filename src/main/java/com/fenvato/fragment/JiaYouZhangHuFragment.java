/*
 * Shows the user's fuel balance. Once the view exists it requests the user info with the session
 * token. The reply reaches updateUI through the handler, which parses it and puts its oil_fee in
 * the text view.
 */
package com.fenvato.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.UserInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Fuel account page, the second page of the account screen beside GeRenZhangHuFragment.
 */
@ContentView(R.layout.fragment_jia_you_zhang_hu)
public class JiaYouZhangHuFragment extends BaseFragment {

    @ViewInject(R.id.txt_jiayouzhanghu_current)
    private TextView txt_jiayouzhanghu_current;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, 0));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        // The whole reply is parsed on each update. oil_fee is shown as String.valueOf prints it,
        // with no formatting.
        txt_jiayouzhanghu_current.setText(String.valueOf(UserInfo.parseUserInfo(message.jsonData).oil_fee));
    }
}
