package com.obvato.enhancededittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Text field of the library's forms, placed in layouts like a plain EditText.
 */
public class EnhancedEditText extends AppCompatEditText {

    /**
     * Only the layout-inflation constructor is declared; there is no single-argument one.
     */
    public EnhancedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
