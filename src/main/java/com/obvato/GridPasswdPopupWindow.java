/*
 * Builds the whole popup in code: a title, the amount and coupon texts, a row of six bordered
 * cells and a keypad of four rows. Each key tap goes through onKey, which edits the shared
 * password buffer and redraws the cells as dots; show must be called before each use to reset that
 * buffer and the amount texts.
 */
package com.obvato;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Payment password popup shown at the bottom of the screen: the amount and the coupon deduction,
 * six password cells and a digit keypad. When the sixth digit is entered the password goes to
 * OnPasswordInputFinish; the popup stays until the caller dismisses it.
 */
public class GridPasswdPopupWindow extends PopupWindow {

    private static final int PASSWORD_LENGTH = 6;

    private OnPasswordInputFinish listener;
    private StringBuilder password = new StringBuilder();
    private TextView txt_money;
    private TextView txt_coupon;
    private TextView[] cells = new TextView[PASSWORD_LENGTH];

    public GridPasswdPopupWindow(Context context, OnPasswordInputFinish listener) {
        super(context);
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        // Converts 12dp to pixels with rounding; at density 1.5 this gives (int) 18.5 = 18.
        int padding = (int) (12 * density + 0.5f);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        content.addView(newText(context, "请输入支付密码", 18));
        txt_money = newText(context, "", 16);
        content.addView(txt_money);
        txt_coupon = newText(context, "", 14);
        content.addView(txt_coupon);

        LinearLayout cellRow = new LinearLayout(context);
        cellRow.setPadding(0, padding, 0, padding);
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            cells[i] = newText(context, "", 20);
            GradientDrawable border = new GradientDrawable();
            // Keeps the border at least 1px wide, since (int) density truncates a density of 0.75
            // to 0.
            border.setStroke(Math.max(1, (int) density), 0xff999999);
            cells[i].setBackground(border);
            // Zero width with weight 1 shares the row width equally among the six cells; each is
            // 44dp tall.
            cellRow.addView(cells[i], new LinearLayout.LayoutParams(0, (int) (44 * density), 1));
        }
        content.addView(cellRow);

        // Twelve keys fill four rows of three; the empty key only fills the bottom-left spot, and
        // onKey ignores it because its length is 0.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        LinearLayout keyRow = null;
        for (int i = 0; i < keys.length; i++) {
            // A new row starts at indices 0, 3, 6 and 9, so keyRow is always set before the first
            // key is added to it.
            if (i % 3 == 0) {
                keyRow = new LinearLayout(context);
                content.addView(keyRow);
            }
            final String key = keys[i];
            TextView keyView = newText(context, key, 22);
            keyView.setPadding(0, padding, 0, padding);
            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(key);
                }
            });
            keyRow.addView(keyView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setAnimationStyle(R.style.Animation_Bottom_Rising);
    }

    /**
     * Clears the cells and shows the popup at the bottom of parent's window with the amount to
     * pay and the coupon deduction.
     */
    public void show(View parent, double payMoney, double couponUse) {
        // Empties the buffer so a reopened popup starts with no digits from the last entry.
        password.setLength(0);
        updateCells();
        // Doubles are joined by their default string form, so 6.5 shows as "6.5", not "6.50".
        txt_money.setText("支付金额：" + payMoney + "元");
        txt_coupon.setText("优惠抵扣：" + couponUse + "元");
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void onKey(String key) {
        if ("删除".equals(key)) {
            if (password.length() > 0) {
                password.deleteCharAt(password.length() - 1);
            }
        } else if (key.length() > 0 && password.length() < PASSWORD_LENGTH) {
            password.append(key);
            // The sixth dot is drawn before the callback runs, and the return skips the second
            // redraw; the buffer keeps the six digits, so a later delete removes the last one.
            if (password.length() == PASSWORD_LENGTH && listener != null) {
                updateCells();
                listener.inputFinish(password.toString());
                return;
            }
        }
        updateCells();
    }

    private void updateCells() {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Cells up to the buffer length show a dot; the rest are blank.
            cells[i].setText(i < password.length() ? "●" : "");
        }
    }

    private TextView newText(Context context, String text, int sizeSp) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(0xff333333);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public interface OnPasswordInputFinish {

        /**
         * Called with the six digits once the last one is entered.
         */
        void inputFinish(String password);
    }
}
