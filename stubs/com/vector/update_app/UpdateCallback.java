/*
 * Stand-in for the update-app library (not served): the caller's hooks into an update check.
 */
package com.vector.update_app;

/**
 * Hooks of {@link UpdateAppManager#checkNewApp}, all called on the main thread: onBefore, then after
 * the reply onAfter, parseJson and hasNewApp or noNewApp.
 */
public abstract class UpdateCallback {

    /** Reads the server's reply. */
    protected abstract UpdateAppBean parseJson(String json);

    /** A newer app is offered: shows the update dialog. */
    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
        updateAppManager.showDialog(updateApp);
    }

    /** No newer app, or the check failed with the given text. */
    protected void noNewApp(String error) {
    }

    /** The check starts. */
    protected void onBefore() {
    }

    /** The reply (or failure) arrived. */
    protected void onAfter() {
    }
}
