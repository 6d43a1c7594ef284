/*
 * Stand-in for the update-app library (not served): asks the given HttpManager for the update URL,
 * hands the reply to UpdateCallback.parseJson and reports hasNewApp or noNewApp. The default
 * hasNewApp shows an update dialog (views in code) whose button downloads the APK through
 * HttpManager.download into the target folder; a forced update has no cancel and cannot be dismissed.
 */
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * One update check, configured through {@link Builder}.
 */
public class UpdateAppManager {

    /** The last update dialog, so a second check does not stack another one while it is up. */
    private static WeakReference<AlertDialog> shownDialog;

    private final Activity activity;
    private final HttpManager httpManager;
    private final String updateUrl;
    private final Map<String, String> params;
    private final String targetPath;
    private final Handler main = new Handler(Looper.getMainLooper());

    private UpdateAppManager(Builder b) {
        activity = b.activity;
        httpManager = b.httpManager;
        updateUrl = b.updateUrl;
        params = b.params != null ? b.params : new HashMap<String, String>();
        targetPath = b.targetPath;
    }

    /** Asks the server; the callback hears the outcome on the main thread. */
    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        if (isDialogUp()) {
            callback.onAfter();
            return;
        }
        HttpManager.Callback reply = new HttpManager.Callback() {
            @Override
            public void onResponse(final String result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAfter();
                        UpdateAppBean bean;
                        try {
                            bean = callback.parseJson(result);
                        } catch (Exception e) {
                            callback.noNewApp(String.valueOf(e.getMessage()));
                            return;
                        }
                        if (bean != null && bean.isUpdate()) {
                            callback.hasNewApp(bean, UpdateAppManager.this);
                        } else {
                            callback.noNewApp("没有新版本");
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAfter();
                        callback.noNewApp(error);
                    }
                });
            }
        };
        httpManager.asyncGet(updateUrl, params, reply);
    }

    /** Shows the update dialog for the bean: new version and log, and an update button. */
    void showDialog(final UpdateAppBean bean) {
        if (activity == null || activity.isFinishing() || isDialogUp()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + (bean.getNewVersion() == null ? "" : bean.getNewVersion()))
                .setMessage(bean.getUpdateLog() == null ? "" : bean.getUpdateLog())
                .setPositiveButton("立即更新", null)
                .setCancelable(!bean.isConstraint());
        if (!bean.isConstraint()) {
            builder.setNegativeButton("以后再说", null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(false);
        shownDialog = new WeakReference<AlertDialog>(dialog);
        dialog.show();
        final Button update = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update.setEnabled(false);
                download(bean, dialog, update);
            }
        });
    }

    /** True while the last update dialog shows over a live activity. */
    private static boolean isDialogUp() {
        AlertDialog dialog = shownDialog == null ? null : shownDialog.get();
        Activity owner = dialog == null ? null : dialog.getOwnerActivity();
        return dialog != null && dialog.isShowing() && owner != null && !owner.isFinishing()
                && !owner.isDestroyed();
    }

    /** Downloads the APK into the target folder; the dialog shows progress and the outcome. */
    private void download(UpdateAppBean bean, final AlertDialog dialog, final Button update) {
        String name = "update_" + (bean.getNewVersion() == null ? "" : bean.getNewVersion()) + ".apk";
        httpManager.download(bean.getApkFileUrl(), targetPath, name, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                show("正在下载...");
            }

            @Override
            public void onProgress(float progress, long total) {
                show("正在下载 " + Math.round(progress * 100) + "%");
            }

            @Override
            public void onError(final String error) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setMessage("下载失败：" + error);
                        update.setEnabled(true);
                    }
                });
            }

            @Override
            public void onResponse(File file) {
                // The stub stops at showing the path, while the library goes on to open the
                // installer for the downloaded APK.
                show("下载完成：" + file.getAbsolutePath());
            }

            private void show(final String text) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setMessage(text);
                    }
                });
            }
        });
    }

    /** Configures an update check. */
    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private Map<String, String> params;
        private String targetPath;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        /** The app asks for GET (false), the only method made here. */
        public Builder setPost(boolean post) {
            // The flag is ignored, so the check is always a GET in this stub, while the library
            // sends a POST through asyncPost when it is true.
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /** Folder the APK is downloaded into. */
        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        /** No progress notification; this stand-in shows progress only in its dialog. */
        public Builder dismissNotificationProgress() {
            // Does nothing in this stub; in the library it hides the progress notification during
            // the download.
            return this;
        }

        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
