/*
 * Lets a user rate a finished waybill. onCreate labels whom the rating is for by the user's role,
 * naming the carrier for consignors and the owner for carriers, and closes the screen for other
 * roles. Commit sends the star rating and the free text through pinJiaScore. The MSG_EVALUATE
 * reply dismisses the loading dialog, shows a toast and closes the screen.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.SimpleRatingBar;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;
import com.fenvato.vo.WaybillItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_waybill_evaluate)
public class WaybillEvaluateActivity extends BaseActivity {
    protected static final int MSG_EVALUATE = 0;
    @ViewInject(R.id.rg_evaluate_how)
    private RadioGroup rg_evaluate;

    @ViewInject(R.id.rb_evaluate_score)
    private SimpleRatingBar rb_evaluate_score;

    private WaybillItem waybillItem;

    @ViewInject(R.id.et_evaluate_other)
    private EditText et_evaluate_other;

    /**
     * Id of the chosen radio button, kept current by the group's listener. The default must be a
     * RadioButton id, because onCommitClick casts findViewById(checkedID) to one.
     */
    private int checkedID = R.id.rg_evaluate_good;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybillItem");
        // Company and individual variants of each role are handled alike.
        if (loginUser.UserRole == User.ROLE_COM_CONSIGNOR || loginUser.UserRole == User.ROLE_IDV_CONSIGNOR) {
            ((TextView) findViewById(R.id.tv_pingjia_who)).setText("承运人：" + waybillItem.CarrierName);
        } else if (loginUser.UserRole == User.ROLE_COM_HOULIER || loginUser.UserRole == User.ROLE_IDV_HOULIER) {
            ((TextView) findViewById(R.id.tv_pingjia_who)).setText("托运人：" + waybillItem.OwnerName);
        } else
            this.finish();

        rg_evaluate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                checkedID = checkedId;
            }
        });
    }

    @Event(R.id.ibtn_back)
    private void onBackClick(View v) {
        this.finish();
    }

    @Event(R.id.btn_commit)
    private void onCommitClick(View v) {
        float evaluatescore = rb_evaluate_score.getRating();
        String evaluate = (String) ((RadioButton) findViewById(checkedID)).getText();
        // String.valueOf turns the field's Editable into its text, so an empty field gives "".
        String otherInfo = (String.valueOf(et_evaluate_other.getText()));
        // The dialog stays up until updateUI receives the reply.
        loadingDialog.show("提交中...");
        HttpUtils.getIntance().pinJiaScore(
                loginUser.Token,
                waybillItem.ID,
                evaluatescore,
                otherInfo,
                new CommonStringCallback(handler, MSG_EVALUATE));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_EVALUATE:
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                Toast.makeText(this, "已完成评价", Toast.LENGTH_SHORT).show();
                this.finish();
                break;

        }
    }
}
