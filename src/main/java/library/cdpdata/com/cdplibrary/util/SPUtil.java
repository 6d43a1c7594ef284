package library.cdpdata.com.cdplibrary.util;

import android.content.SharedPreferences;

/**
 * Settings of the library, kept in the SharedPreferences given to init.
 */
public class SPUtil {

    /**
     * Null until init runs; put or get before that throws a NullPointerException.
     */
    private static SharedPreferences sp;

    public static void init(SharedPreferences preferences) {
        sp = preferences;
    }

    /**
     * Stores a String or Boolean value under key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Every value that is not a Boolean is stored as its String.valueOf text, so a null
            // value is kept as "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Reads key as the type of defaultValue (Boolean or String).
     */
    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // The default's type picks the getter, so a key stored as a String and read with a Boolean
        // default throws ClassCastException.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
