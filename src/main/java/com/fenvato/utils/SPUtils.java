package com.fenvato.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings of the app, all in one preferences file. A value is stored and read back by
 * its type: String, Integer, Boolean, Float or Long.
 */
public class SPUtils {

    /**
     * Renaming this file leaves every stored setting behind in the old file.
     */
    public static final String FILE_NAME = "hbwl_data";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value under the key by its runtime type; any other type is stored as its
     * toString().
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A null object lands here and is stored as the string "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply() writes to disk in the background; a later get in this process already sees the
        // value.
        editor.apply();
    }

    /**
     * Reads the key as the type of defaultObject and returns defaultObject when the key is not
     * stored.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getPreferences(context);
        // The default picks the getter, so its type must match the stored one; SharedPreferences
        // throws ClassCastException on a mismatch.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default type, such as Double, reads the key as a String.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }
}
