package com.obvato.keepalive;

import android.content.Context;

/**
 * Work kept running by the keep-alive service (see com.obvato.service.DaemonHolder): onWorking
 * is called each time the service starts, also after the system restarted it, and onStop when
 * it is destroyed.
 */
public interface KeepAliveService {

    /**
     * Runs once per start, so several times for one service instance.
     */
    void onWorking(Context context);

    void onStop(Context context);
}
