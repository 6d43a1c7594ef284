package com.obvato;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * On/off toggle of the library's forms. The starting state comes from android:checked, and
 * changes reach the CompoundButton.OnCheckedChangeListener.
 */
public class SwitchButton extends SwitchCompat {

    /**
     * Only the layout-inflation constructor is declared; there is no single-argument one.
     */
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
