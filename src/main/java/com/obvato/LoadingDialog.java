package com.obvato;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal progress dialog: a spinner with a message such as "提交中...". An outside touch does not
 * close it; dismiss() is safe when it is not showing.
 */
public class LoadingDialog extends Dialog {

    private TextView txt_message;
    /** Free for the caller, e.g. to remember which request the dialog belongs to. */
    private int intTag;

    public LoadingDialog(Context context) {
        super(context);
        // This must come before setContentView, which the window requires for feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16dp in pixels, rounded, e.g. 32 at density 2.0.
        int padding = (int) (16 * density + 0.5f);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));

        txt_message = new TextView(context);
        txt_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        txt_message.setPadding(padding, 0, 0, 0);
        // This is the message when plain show() is used without a text.
        txt_message.setText("加载中...");
        layout.addView(txt_message);

        setContentView(layout);
        // Only outside touches are blocked. The back key still cancels, since the dialog stays
        // cancelable.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog with the given message.
     */
    public void show(String message) {
        // The text is set before showing, so the first frame already has the message.
        txt_message.setText(message);
        show();
    }

    /**
     * The dialog itself never reads this tag.
     */
    public void setIntTag(int tag) {
        intTag = tag;
    }

    public int getIntTag() {
        return intTag;
    }
}
