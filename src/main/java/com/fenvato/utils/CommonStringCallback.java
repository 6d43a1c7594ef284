package com.fenvato.utils;

import android.os.Handler;

import org.xutils.common.Callback;

/**
 * xUtils callback that hands a reply to a handler. The reply text goes as obj under the caller's
 * what; a failure goes as the error text under a negative what (-1 - what). A null handler gets
 * nothing; subclasses may override onSuccess to read the reply themselves.
 */
public class CommonStringCallback implements Callback.CommonCallback<String> {
    private final Handler handler;
    private final int what;

    public CommonStringCallback(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onSuccess(String result) {
        // A null handler makes the request fire-and-forget, as in LocationService.
        if (handler != null) {
            handler.obtainMessage(what, result).sendToTarget();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if (handler != null) {
            String text = ex == null || ex.getMessage() == null ? "网络请求失败" : "网络请求失败：" + ex.getMessage();
            // -1 - what keeps failures apart from replies for any what of 0 or more: 0 becomes -1,
            // 1 becomes -2.
            handler.obtainMessage(-1 - what, text).sendToTarget();
        }
    }

    /**
     * A cancelled request sends nothing to the handler.
     */
    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
