/*
 * Fetches the logged-in user's info once the view is created and writes the account balance from
 * the reply into one text view.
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Account page; it shows the balance from the user info, and the detail row's click handler has
 * no body yet.
 */
@ContentView(R.layout.fragment_ge_ren_zhang_hu)
public class GeRenZhangHuFragment extends BaseFragment {

    @ViewInject(R.id.txt_gerenzhanghu_current)
    private TextView txt_gerenzhanghu_current;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Code 0 tags the only request this fragment makes, so updateUI never checks message.what.
        HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, 0));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        // Every reply is parsed as user info, and String.valueOf turns the balance into its text
        // form.
        txt_gerenzhanghu_current.setText(String.valueOf(UserInfo.parseUserInfo(message.jsonData).account_banlance));
    }

    @Event(value = R.id.rel_mygoods_jiaoyimingxi)
    private void onJiaoYiMingXiClick( View v ){
    }

}
