/*
 * Common base for the app's screens. onCreate injects the views, takes the logged-in user from the
 * application and creates the loading dialog. A shared handler turns each server reply into a call
 * to updateUI. Subclasses pass this handler with a message code for each request and override
 * updateUI to act on successful replies.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.obvato.LoadingDialog;
import com.fenvato.HBWLApplication;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity implements User.UserRoleEnum {
    protected User loginUser;
    protected LoadingDialog loadingDialog;
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A negative code carries an error text in obj, which is shown after the dialog
            // closes.
            if(msg.what<0) {
                if(loadingDialog!=null) loadingDialog.dismiss();
                Toast.makeText(BaseActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                return false;
            }

            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                int ret_status = jsonObject.getInt("ret_status");
                String ret_msg = jsonObject.getString("ret_msg");
                // When ret_data is not an object, for example a plain string, jsonData becomes the
                // whole reply so that subclasses can still read ret_data from it.
                JSONObject json = jsonObject.optJSONObject("ret_data");

                Log.e("ret_data", msg.obj.toString());
                if(json==null) json = jsonObject;
                if(ret_status==1) { // success
                    JsonMsg jsonMsg = new JsonMsg();
                    jsonMsg.what = msg.what;
                    jsonMsg.jsonData = json;
                    updateUI(jsonMsg);

                } else if(ret_status==901 || ret_status==1303) { // session no longer valid: log out and go to login
                    loginUser.logout();
                    loginUser.checkLogin(BaseActivity.this, new Intent(BaseActivity.this, MainActivity.class));

                } else {
                    // Any other status shows the server's own message.
                    if(loadingDialog!=null) loadingDialog.dismiss();
                    Toast.makeText(BaseActivity.this, ret_msg, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // A reply that is not the expected JSON closes the dialog and is told, as in BaseFragment.
                e.printStackTrace();
                if(loadingDialog!=null) loadingDialog.dismiss();
                Toast.makeText(BaseActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    });

    /**
     * Does nothing by default; it is only called for replies with ret_status 1.
     */
    protected void updateUI(JsonMsg msg)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields, so subclasses must call super.onCreate before touching
        // their views.
        x.view().inject(this);
        HBWLApplication hbwlApplication = (HBWLApplication) x.app();
        loginUser = hbwlApplication.getLoginUser();
        loadingDialog = new LoadingDialog(this);
    }
}
