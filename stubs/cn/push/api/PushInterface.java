/*
 * Stand-in for the push service (no push service is served or reachable here): it keeps the
 * alias set for this device, so that pushes for the signed-in user would be addressed to it.
 * Nothing is sent or received. Tests read the kept alias with getAlias().
 */
package cn.push.api;

import android.content.Context;

public class PushInterface {

    private static String alias = "";

    /**
     * Sets the device's alias; sequence is the caller's request number (not needed here).
     */
    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias == null ? "" : newAlias;
    }

    /**
     * Removes the device's alias.
     */
    public static synchronized void deleteAlias(Context context, int sequence) {
        alias = "";
    }

    /**
     * The alias currently set for this device, "" when none is set.
     */
    public static synchronized String getAlias() {
        return alias;
    }
}
