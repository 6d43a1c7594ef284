package com.obvato.service;

import android.content.Context;
import android.content.Intent;

import com.obvato.keepalive.KeepAliveService;

/**
 * Holds the worker that the keep-alive service runs. The application registers it once with
 * init; startService then starts (or keeps) DaemonService, which calls the worker's onWorking.
 */
public class DaemonHolder {

    private static Context mContext;
    private static KeepAliveService mWorker;

    /**
     * Registers the worker. Call it from Application.onCreate, so a service restarted by the
     * system finds the worker again.
     */
    public static void init(Context context, KeepAliveService worker) {
        // The application context is kept when there is one, so the static field does not hold an
        // Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWorker = worker;
    }

    /**
     * Starts the keep-alive service. Starting it again only calls onWorking again. Does nothing
     * before init.
     */
    public static void startService() {
        // Calls made before init are ignored without an error.
        if (mContext == null || mWorker == null) {
            return;
        }
        mContext.startService(new Intent(mContext, DaemonService.class));
    }

    /**
     * Package-private so that only DaemonService reads it; null until init runs in this process.
     */
    static KeepAliveService getWorker() {
        return mWorker;
    }
}
