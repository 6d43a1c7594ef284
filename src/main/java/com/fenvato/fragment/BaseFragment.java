/*
 * Base for fragments that inject views with xUtils and handle server replies. Network callbacks
 * post messages to handler, which parses the JSON reply. It then passes the data to updateUI, logs
 * the user out, or shows the server's message. Subclasses override updateUI and switch on
 * JsonMsg.what to tell their requests apart.
 */
package com.fenvato.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvato.LoadingDialog;
import com.fenvato.HBWLApplication;
import com.fenvato.utils.JPushUtil;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class BaseFragment extends Fragment {
    /**
     * Set once onCreateView has done the inflating injection, so onViewCreated does not inject a
     * second time.
     */
    private boolean injected = false;
    protected LoadingDialog loadingDialog;

    protected User loginUser;

    public BaseFragment() {
        // loginUser is read from the application once, at construction, and kept for the
        // fragment's life.
        HBWLApplication app = (HBWLApplication) x.app();
        loginUser = app.getLoginUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {

            // Reached only when a subclass overrides onCreateView without calling this one; it
            // injects fields into the view already built.
            x.view().inject(this, getView());
        }

        loadingDialog = new LoadingDialog(getActivity());
    }

    protected Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            try {
                JSONObject jsonObject = new JSONObject(msg.obj.toString());

                int ret_status = jsonObject.getInt("ret_status");
                String ret_msg = jsonObject.getString("ret_msg");
                // optJSONObject yields null when ret_data is missing or is an array; then the
                // whole reply is passed on, so subclasses can still read an array ret_data from
                // it.
                JSONObject ret_data = jsonObject.optJSONObject("ret_data");
                if(ret_data == null ) {
                    ret_data = jsonObject;
                }
                // Status 1 is success. 901 and 1303 log the user out with no toast. Any other
                // status dismisses the loading dialog and shows ret_msg.
                if (ret_status == 1) {
                    JsonMsg jsonMsg = new JsonMsg();
                    jsonMsg.what = msg.what;
                    jsonMsg.jsonData = ret_data;
                    updateUI(jsonMsg);

                } else if( ret_status == 901 || ret_status == 1303 ) {
                    loginUser.logout();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    JPushUtil.showToast(ret_msg ,getActivity() );
                    LogUtil.d(ret_msg);
                }

            } catch (JSONException e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                JPushUtil.showToast( "操作失败", getActivity() );
                e.printStackTrace();

            }

            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });


    protected void updateUI(JsonMsg message) {
    }
}
