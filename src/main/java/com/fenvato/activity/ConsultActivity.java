/*
 * Sends a consultation message from the logged-in user. onCreate fills the recipient spinner by
 * role, the button posts the typed detail through HttpUtils.touSu, and updateUI closes the screen
 * when the reply tagged MSG_CONSULT arrives.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvato.NiceSpinner;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_consult)
public class ConsultActivity extends BaseActivity {

    @ViewInject(R.id.txt_detail)
    private EditText txt_detail;
    @ViewInject(R.id.txt_content)
    private EditText txt_content;
    @ViewInject(R.id.sp_consult_per)
    private NiceSpinner sp_consult_per;

    protected static final int MSG_CONSULT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> carrierRecipients = new ArrayList<>();
        carrierRecipients.add("平台");

        // Both role groups get the same single-entry list; for other roles no list is set here.
        if (loginUser.UserRole == User.ROLE_COM_HOULIER || loginUser.UserRole == User.ROLE_IDV_HOULIER) {
            sp_consult_per.setDataList(carrierRecipients);
        }

        ArrayList<String> consignorRecipients = new ArrayList<>();
        consignorRecipients.add("平台");
        if (loginUser.UserRole == User.ROLE_IDV_CONSIGNOR || loginUser.UserRole == User.ROLE_COM_CONSIGNOR) {
            sp_consult_per.setDataList(consignorRecipients);
        }
    }

    @Event(R.id.btn_consult)
    private void onConsultClick(View view) {
        Log.e("zixun   ",
                loginUser.UserMobile + "  " + getTouSuPer() + "   " + TimeUtils.getCurrentTimeInString() + "   " + txt_detail.getText()
                        .toString());
        // The request type is fixed to 咨询 and stamped with the current time. The spinner choice
        // appears only in the log line above, through getTouSuPer, and is not sent.
        HttpUtils.getIntance().touSu(loginUser.Token,
                0,
                loginUser.ID,
                loginUser.UserMobile,
                0,
                "咨询",
                TimeUtils.getCurrentTimeInString(),
                "",
                txt_detail.getText()
                        .toString(),
                new CommonStringCallback(handler, MSG_CONSULT));
    }

    @Event(R.id.ib_back)
    private void onBackClick(View view) {
        finish();
    }

    /**
     * Maps the spinner text to a code: 平台 gives 1, 承运人 gives 2, and any other text, including
     * empty text, gives 3.
     */
    public int getTouSuPer() {
        int result;

        String str = sp_consult_per.getText();
        if ("平台".equals(str)) {
            result = 0x01;
        } else if ("承运人".equals(str)) {
            result = 0x02;
        } else {
            result = 0x03;
        }
        return result;
    }


    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_CONSULT:
                // loadingDialog is checked for null because this class never shows it itself.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(this, "已完成咨询", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
