/*
 * Maps string preferences to numeric codes by comparing them with localized string resources.
 * getDifficulty turns the stored level into 1 to 4, or -1 when it matches no label.
 * getSequencesInt splits the stored space-separated detection list into an array of action codes
 * in the same order.
 */
package library.cdpdata.com.cdplibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

import library.cdpdata.com.cdplibrary.R;

/**
 * A singleton for retrieving settings from the shared preference
 */
public enum Settings {
    INSTANCE;

    public int getDifficulty(Context context, SharedPreferences preferences){
        // A missing preference falls back to the normal label, which yields 2.
        String level = preferences.getString("comlexity", context.getString(R.string.normal));
        if(context.getString(R.string.easy).equals(level))
            return 1;
        else if(context.getString(R.string.normal).equals(level))
            return 2;
        else if(context.getString(R.string.hard).equals(level))
            return 3;
        else if(context.getString(R.string.hell).equals(level))
            return 4;
        else
            return -1;
    }

    public int[] getSequencesInt(Context context, SharedPreferences preferences){
        // With the default, if each word equals its resource, the result is [0, 1, 3, 2]; a name
        // matching no resource keeps the array's default 0, the same as blink.
        String[] names = preferences.getString("detectList", "BLINK MOUTH NOD YAW").split("\\s+");
        int[] seqenceArr = new int[names.length];
        for(int i = 0; i < names.length; i++) {
            if(context.getString(R.string.blink).equals(names[i]))
                seqenceArr[i] = 0;//眨眼 blink
            else if(context.getString(R.string.mouth).equals(names[i]))
                seqenceArr[i] = 1;//张嘴 mouth
            else if(context.getString(R.string.yaw).equals(names[i]))
                seqenceArr[i] = 2;//yaw
            else if(context.getString(R.string.nod).equals(names[i]))
                seqenceArr[i] = 3;//nod
        }
        return seqenceArr;
    }
}
