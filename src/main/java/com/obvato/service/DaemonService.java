package com.obvato.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvato.keepalive.KeepAliveService;

/**
 * Sticky service that keeps the worker registered with DaemonHolder running: every start calls
 * its onWorking, and destruction its onStop. Declared in the manifest.
 */
public class DaemonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeepAliveService worker = DaemonHolder.getWorker();
        // Null when init has not run in this process; the start then does nothing but stays
        // sticky.
        if (worker != null) {
            worker.onWorking(this);
        }
        // Sticky: the system restarts the service after the process was killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        KeepAliveService worker = DaemonHolder.getWorker();
        if (worker != null) {
            worker.onStop(this);
        }
        // The worker stops before the service's own teardown.
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
