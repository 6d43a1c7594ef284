package com.obvato.utils;

import android.text.Editable;
import android.widget.EditText;

/**
 * String helpers of the library, and the editing steps of its own keypads.
 */
public class StringUtils {

    /**
     * True for null, "" or text made only of whitespace.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Inserts s at the cursor of et, replacing the selected text if there is one.
     */
    public static void addEditString(EditText et, String s) {
        Editable editable = et.getText();
        // A backward selection has start after end, hence min and max; -1 for no selection becomes
        // 0.
        int start = Math.max(0, Math.min(et.getSelectionStart(), et.getSelectionEnd()));
        int end = Math.max(0, Math.max(et.getSelectionStart(), et.getSelectionEnd()));
        editable.replace(start, end, s);
    }

    /**
     * Backspace: deletes the selected text, or else the character before the cursor.
     */
    public static void deleteEditString(EditText et) {
        Editable editable = et.getText();
        int start = Math.max(0, Math.min(et.getSelectionStart(), et.getSelectionEnd()));
        int end = Math.max(0, Math.max(et.getSelectionStart(), et.getSelectionEnd()));
        // A selected range is removed as a whole.
        if (start != end) {
            editable.delete(start, end);
        } else if (start > 0) {
            editable.delete(start - 1, start);
        }
    }
}
