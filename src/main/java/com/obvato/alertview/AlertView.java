/*
 * Builds the whole dialog once, in the constructor, from a vertical LinearLayout holding the
 * optional bold title and message, a thin divider and a horizontal row of equal-width text
 * buttons. Each button's click listener closes the dialog and then reports that button's fixed
 * position to the listener, passing this AlertView. show only displays the dialog built in the
 * constructor, so texts and buttons cannot change afterwards.
 */
package com.obvato.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog with an optional title and message and a row of buttons: cancel on the left, then
 * the destructive buttons, then the others. A tap closes the dialog and reports the button to
 * the OnItemClickListener with this AlertView: destructive and other buttons are numbered from 0
 * in that order, and cancel is CANCELPOSITION (-1).
 */
public class AlertView {

    public enum Style {
        Alert
    }

    public static final int CANCELPOSITION = -1;

    private Dialog dialog;
    private OnItemClickListener onItemClickListener;

    /**
     * Any of title, msg, cancel, destructive and others may be null, and is then left out.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp rounded to the nearest pixel. For example, at density 1.33 the value is 21.28 +
        // 0.5, which truncates to 21.
        int padding = (int) (16 * density + 0.5f);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        if (title != null) {
            TextView txt_title = newText(context, title, 18, padding);
            txt_title.setTypeface(Typeface.DEFAULT_BOLD);
            content.addView(txt_title);
        }
        if (msg != null) {
            content.addView(newText(context, msg, 15, padding));
        }
        View divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        // The divider is the density truncated to whole pixels, but never less than 1 pixel, so at
        // density 0.75 it is still 1 px thick.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density));
        // newText gives text views no bottom padding, so this margin is the only gap between the
        // last text and the divider.
        dividerParams.topMargin = padding;
        content.addView(divider, dividerParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        if (cancel != null) {
            // Cancel is added before the other buttons, so it sits leftmost. Its reported position
            // is CANCELPOSITION, so it does not take up an index in the numbering below.
            TextView btn_cancel = addButton(buttons, cancel, 0xFF007AFF, CANCELPOSITION, padding);
            btn_cancel.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // One counter runs across both loops. For example, one destructive and two other buttons
        // get positions 0, 1 and 2.
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                addButton(buttons, text, 0xFFFF3B30, position++, padding);
            }
        }
        if (others != null) {
            for (String text : others) {
                addButton(buttons, text, 0xFF007AFF, position++, padding);
            }
        }
        content.addView(buttons);

        dialog = new Dialog(context);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
    }

    public void show() {
        dialog.show();
    }

    private TextView newText(Context context, String text, int sizeSp, int padding) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(0xFF333333);
        textView.setGravity(Gravity.CENTER);
        // With no bottom padding, a title followed by a message is spaced only by the message's
        // top padding.
        textView.setPadding(padding, padding, padding, 0);
        return textView;
    }

    private TextView addButton(LinearLayout buttons, String text, int color, final int position, int padding) {
        TextView button = new TextView(buttons.getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener finds it
                // already closed and may open another.
                dialog.dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        // Width 0 with weight 1 gives every button an equal share of the row, whatever its text
        // length.
        buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
