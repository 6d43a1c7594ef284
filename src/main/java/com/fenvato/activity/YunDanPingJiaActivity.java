/*
 * Lets the user rate a waybill. onCreate reads the WaybillItem from the intent extra "waybillItem"
 * and labels the other party: the carrier for shipper roles, or the shipper for carrier roles. Any
 * other role closes the screen. The radio group listener keeps checkedID current, and the commit
 * handler puts that button's text into a confirmation dialog that closes the screen on confirm.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.fenvato.R;
import com.fenvato.vo.User;
import com.fenvato.vo.WaybillItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ping_jia)
public class YunDanPingJiaActivity extends BaseActivity {
    private WaybillItem waybillItem;

    @ViewInject(R.id.rg_pingjia_how)
    private RadioGroup radioGroup_pingjia;
    @ViewInject(R.id.et_pingjia_other)
    private EditText et_pingjia_other;

    /**
     * This starts at the "good" option's id, so commit has a button to read even if the user never
     * changes the choice.
     */
    private int checkedID = R.id.rg_pingjia_good;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is read under the key "waybillItem". It must be present for shipper and
        // carrier roles, because its name fields are read right away.
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybillItem");

        if (loginUser.UserRole == User.UserRoleEnum.HUOZU_COMPANMY || loginUser.UserRole == User.UserRoleEnum.HUOZU_INDIVIDIAL) {
            ((TextView) findViewById(R.id.tv_pingjia_who)).setText("承运人：" + waybillItem.CarrierName);
        } else if (loginUser.UserRole == User.UserRoleEnum.CHENGYUNREN_COMPANMY || loginUser.UserRole == User.UserRoleEnum.CHENGYUNREN_INDIVIDIAL) {
            ((TextView) findViewById(R.id.tv_pingjia_who)).setText("托运人：" + waybillItem.OwnerName);
        } else {
            // finish only schedules closing, so onCreate keeps going and still registers the
            // listener below.
            finish();
        }

        radioGroup_pingjia.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps the latest checked id so that onCommitClick can look up the matching
                // RadioButton.
                checkedID = checkedId;
            }
        });


    }


    /**
     * 点击返回事件
     */
    @Event(R.id.btn_back)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.btn_commit)
    private void onCommitClick(View v) {
        String checkedInfo;
        //找到被选中的radioButton
        RadioButton radioButton = findViewById(checkedID);
        checkedInfo = (String) radioButton.getText();

        final String otherStr = String.valueOf(et_pingjia_other.getText());
        // The message includes the chosen option's text. The callback closes the screen only for
        // position 0, and any other position leaves it open.
        AlertView alertView = new AlertView("确定提交评价？", "您对此次运单给出的评价为：" + checkedInfo, "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    //点击确定
                    finish();
                }
            }
        });
        alertView.show();
    }

}
