/*
 * Collects a bank name and account number for a form. On view creation it requests the bank list
 * with the user's token. When the base handler delivers the GET_BANKS reply, it fills the spinner
 * from each ret_data entry's bank_name. The hosting screen calls deal() to validate before reading
 * the two getters.
 */
package com.fenvato.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.NiceSpinner;
import com.fenvato.R;
import com.fenvato.activity.IdentityAuthActivity;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_bank_card_info)
public class BankCardInfoFragment extends BaseFragment {

    @ViewInject(R.id.sp_company_bank)
    private NiceSpinner sp_company_bank;
    @ViewInject(R.id.ee_bank_account_number)
    private TextView ee_bank_account_number;

    // HTTP异步请求的网络消息
    public static final int GET_BANKS = 6;

    public BankCardInfoFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so view injection has already filled sp_company_bank before any reply
        // can reach updateUI.
        HttpUtils.getIntance().getBankList(loginUser.Token, new CommonStringCallback(handler, GET_BANKS));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        if(message.what == GET_BANKS) {
            try {
                // BaseFragment passes the whole response object when ret_data is not a JSON
                // object, which is why ret_data is looked up again here as an array.
                JSONArray jsonArray = message.jsonData.getJSONArray("ret_data");
                ArrayList<String> bank_list = new ArrayList<String>();
                for (int i =0 ; i<jsonArray.length(); i++) {
                    bank_list.add(jsonArray.getJSONObject(i).getString("bank_name"));
                }
                sp_company_bank.setDataList(bank_list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getBankName() {
        return sp_company_bank.getText();
    }

    public String getBankAccount() {
        return ee_bank_account_number.getText().toString();
    }

    public boolean deal() {
        // The text "开户行" counts as no bank chosen. deal returns false with a toast on the first
        // missing field, so the account is checked only once a bank is set.
        if ("开户行".equals(sp_company_bank.getText())) {
            Toast.makeText(getActivity(), "请填写开户行", Toast.LENGTH_SHORT ).show();
            return false;
        }
        if (StringUtils.isBlank(ee_bank_account_number.getText().toString())) {
            Toast.makeText(getActivity(), "请填写银行账号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
