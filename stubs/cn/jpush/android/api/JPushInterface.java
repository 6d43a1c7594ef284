/*
 * Stand-in for the JPush Android client (not served, and its push servers are not reachable
 * here): it keeps the alias set for this device, so that pushes for the signed-in user would be
 * addressed to it. Nothing is sent or received. Tests read the kept alias with getAlias().
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static String alias = "";

    /**
     * Sets the device's alias; sequence is the caller's request number (not needed here).
     */
    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        // The alias is kept at once here. JPush sets aliases asynchronously through its servers.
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
