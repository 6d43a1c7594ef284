/*
 * Implements the update library's HttpManager so its version check and package download run over
 * xUtils. asyncGet turns the caller's params plus the token held from construction into query
 * parameters and hands the reply text to ReplyCallback. download saves the body at path/fileName
 * and reports start, progress, the finished file or an error to the FileCallback. Cancellation is
 * reported through the error callback with a fixed message, not through a separate call.
 */
package com.fenvato.utils;

import com.vector.update_app.HttpManager;

import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * The update check's HTTP calls, sent with xUtils to the same server as HttpUtils. A path such as
 * "/appk" is put under HttpUtils' base URL, and the token goes with the params.
 */
public class OkGoUpdateHttpUtil implements HttpManager {
    private final String token;

    public OkGoUpdateHttpUtil(String token) {
        this.token = token;
    }

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callback) {
        RequestParams requestParams = new RequestParams(HttpUtils.getUrl(url));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        // The token is added after the caller's params on every GET; download sends no token.
        requestParams.addQueryStringParameter("token", token);
        x.http().get(requestParams, new ReplyCallback(callback));
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        RequestParams requestParams = new RequestParams(HttpUtils.getUrl(url));
        // Joining with File means path works with or without a trailing separator; xUtils writes
        // the body to this absolute path.
        requestParams.setSaveFilePath(new File(path, fileName).getAbsolutePath());
        x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                callback.onBefore();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is the fraction done, 0 to 1, e.g. 512 of 2048 bytes gives 0.25; an
                // unknown total (0 or less) reports 0 rather than an infinite or NaN value.
                callback.onProgress(total > 0 ? (float) current / total : 0, total);
            }

            @Override
            public void onSuccess(File result) {
                callback.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null message into the text "null", so the callback never
                // receives null.
                callback.onError(String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onError("下载已取消");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Passes the reply text or the error text to the update manager's callback.
     */
    private static class ReplyCallback implements org.xutils.common.Callback.CommonCallback<String> {
        private final Callback callback;

        ReplyCallback(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(String result) {
            callback.onResponse(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            callback.onError(String.valueOf(ex.getMessage()));
        }

        @Override
        public void onCancelled(CancelledException cex) {
            callback.onError("请求已取消");
        }

        @Override
        public void onFinished() {
        }
    }
}
