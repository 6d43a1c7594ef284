/*
 * Stand-in for the update-app library's HTTP interface (library not served). The app supplies the
 * implementation (com.fenvato.utils.OkGoUpdateHttpUtil); UpdateAppManager asks it for the update reply
 * and, from its update dialog, for the download.
 */
package com.vector.update_app;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * The HTTP calls the update manager needs. Implementations call back on any thread; the manager
 * moves the results to the main thread.
 */
public interface HttpManager extends Serializable {

    /** GET url with the params; the reply body goes to callback.onResponse. */
    void asyncGet(String url, Map<String, String> params, Callback callback);

    /** Downloads url into path/fileName. */
    void download(String url, String path, String fileName, FileCallback callback);

    /** Reply of asyncGet. */
    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    /** Progress and result of download. */
    interface FileCallback {
        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);

        void onBefore();
    }
}
