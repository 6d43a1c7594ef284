/*
 * Lets a user file a complaint about a waybill. The complaint button opens a confirmation dialog
 * quoting the entered text. Confirming sends the text with the user's token and ID and the waybill
 * ID, and the MSG_COMPLAIN reply in updateUI shows a toast and closes the screen.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.WaybillItem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_waybill_complaint)
public class WaybillComplaintActivity extends BaseActivity {
    protected static final int MSG_COMPLAIN = 0;
    @ViewInject(R.id.txt_detail)
    private EditText txt_detail;
    private WaybillItem waybillItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller passes this under "waybillItem"; its ID is read when the complaint is sent.
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybillItem");
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_COMPLAIN:
                if(loadingDialog != null)
                    loadingDialog.dismiss();
                Toast.makeText(WaybillComplaintActivity.this, "已完成投诉", Toast.LENGTH_SHORT).show();
                this.finish();
                break;
        }
    }

    @Event(R.id.btn_complain)
    private void onComplainClick(View view){
        // The dialog message repeats the typed text, so the user sees what will be sent.
        AlertView alertView = new AlertView("确定提交投诉？",
                "您对此次运单的投诉为：" + txt_detail.getText().toString(),
                "取消", null,new String[]{"确定"}
                ,this, AlertView.Style.Alert, new OnItemClickListener(){
            @Override
            public void onItemClick(Object o,int position){
                // Only position 0, the single "确定" entry, sends the complaint, and the text is
                // read from the field again at that point.
                if (position == 0 ) {
                    HttpUtils.getIntance().touSu(
                            loginUser.Token,
                            waybillItem.ID,
                            loginUser.ID,
                            txt_detail.getText().toString(),
                            new CommonStringCallback(handler, MSG_COMPLAIN));
                }
            }
        });
        alertView.show();
    }

    @Event(R.id.ibtn_back)
    private void onBackClick(View view) {
        this.finish();
    }
}
