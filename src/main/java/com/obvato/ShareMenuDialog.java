/*
 * Builds a full-width share menu dialog anchored to the bottom of the screen, with eight share
 * buttons that all route to one click handler. Each constructor passes its arguments to Dialog and
 * then runs initview. initview sets the window look, inflates the button layout and makes the
 * dialog non-cancelable. onClick tells the buttons apart by view id.
 */
package com.obvato;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class ShareMenuDialog extends Dialog implements View.OnClickListener {

    public ShareMenuDialog(Context context) {
        super(context);
        initview(context);
    }

    public ShareMenuDialog(Context context, int theme) {
        super(context, theme);
        initview(context);
    }

    protected ShareMenuDialog(Context context, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initview(context);
    }

    private void initview(Context context) {
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.Animation_Bottom_Rising);
        // Clearing the decor view's padding lets the MATCH_PARENT width reach both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);


        // Every button in the layout gets this dialog as its listener, so all taps land in
        // onClick.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_share_dialog, null);
        TextView btn_share_weibo = contentView.findViewById(R.id.btn_share_weibo);
        btn_share_weibo.setOnClickListener(this);
        contentView.findViewById(R.id.btn_share_weibo).setOnClickListener(this);
        contentView.findViewById(R.id.btn_share_qq).setOnClickListener(this);
        contentView.findViewById(R.id.btn_share_weixin).setOnClickListener(this);
        contentView.findViewById(R.id.btn_share_email).setOnClickListener(this);
        contentView.findViewById(R.id.btn_share_renren).setOnClickListener(this);
        contentView.findViewById(R.id.btn_share_kongjian).setOnClickListener(this);
        contentView.findViewById(R.id.btn_share_pengyouquan).setOnClickListener(this);
        contentView.findViewById(R.id.btn_share_duanxin).setOnClickListener(this);


        setContentView(contentView);

        // Neither an outside touch nor the back key closes the dialog, and onClick never dismisses
        // it, so whoever shows it must dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_share_weibo) {
        } else if (id == R.id.btn_share_weixin) {
        } else if (id == R.id.btn_share_qq) {
        } else if (id == R.id.btn_share_renren) {
        } else if (id == R.id.btn_share_email) {
        } else if (id == R.id.btn_share_kongjian) {
        } else if (id == R.id.btn_share_pengyouquan) {
        } else if (id == R.id.btn_share_duanxin) {
        }

    }

}
