/*
 * Downloads and installs an app update while showing a progress dialog. checkUpdate stores the
 * activity, URL, texts and force flag in the singleton, then calls startDownload. startDownload
 * queues an auto-installing task with AppLoader, attaches the shared UpdateDownloadListener and
 * opens a non-cancelable update dialog. The listener feeds progress percentages to that dialog and
 * closes it on completion or error. After completion it exits the app when the update is forced;
 * on error it offers a retry dialog that can restart the download.
 */
package com.syrenex.app.util;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.apploader.listener.DownloadListener;
import com.fc.tjlib.apploader.task.DownloadTask;
import com.syrenex.app.ui.base.BaseActivity;
import com.syrenex.app.ui.view.dialog.ConfirmDialog;
import com.syrenex.app.ui.view.dialog.DialogListener;

public class AppUpdater {
    private BaseActivity activity;
    private UpdateDownloadListener listener;
    private ConfirmDialog dialog;
    private String downloadUrl;
    private String title, content;
    private boolean forceUpdate;
    /**
     * Created lazily by getInstance and shared by every caller, so the fields below hold the most
     * recent checkUpdate call's values.
     */
    private static AppUpdater instance;

    private AppUpdater() {
    }

    public static AppUpdater getInstance() {
        if (instance == null) {
            synchronized (AppUpdater.class) {
                if (instance == null) {
                    instance = new AppUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Detaches the listener from AppLoader, then closes the progress dialog if one was created.
     */
    private void dismissDialog() {
        AppLoader.removeListener(listener);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * A single listener instance is reused across checks, so removeListener in dismissDialog is
     * given the same object that startDownload added.
     */
    private void ensureListener() {
        if (listener == null) {
            listener = new UpdateDownloadListener();
        }
    }

    private class UpdateDownloadListener implements DownloadListener {

        @Override
        public void onPrepare(DownloadTask task) {

        }

        @Override
        public void onStart(DownloadTask task) {

        }

        @Override
        public void onMessage(DownloadTask task, String message) {

        }

        @Override
        public void onComplete(DownloadTask task) {
            dismissDialog();
            if (forceUpdate) {
                activity.exitApp();
            }
        }

        @Override
        public void onPaused(DownloadTask task) {
        }

        @Override
        public void onResumed(DownloadTask task) {
        }

        @Override
        public void onCancelled(DownloadTask task) {
        }

        @Override
        public void onWaiting(DownloadTask task) {
        }

        @Override
        public void onProgress(DownloadTask task, long total, long current) {
            int percent = 0;
            if (total > 0) {
                // Example: current 512 of total 2048 gives 512 / 2048 × 100 = 25. A total of zero
                // or less leaves the value at 0 instead of dividing by zero.
                percent = (int) (current * 1.0 / total * 100);
            }
            updateProgress(percent);
        }

        @Override
        public void onError(DownloadTask task, DownloadError error) {
            dismissDialog();
            showRetryDialog();
        }

        @Override
        public void onInstallStart(DownloadTask task) {
        }

        @Override
        public void onInstalled(DownloadTask task) {

        }

        @Override
        public void onInstallFailed(DownloadTask task) {
        }

        @Override
        public void onRemoved(DownloadTask task) {
        }

        @Override
        public void onRetry(DownloadTask task) {

        }

        @Override
        public void onStopped(DownloadTask task) {

        }
    }

    /**
     * On the retry dialog, the negative button restarts the download. The positive button closes
     * the dialog, or exits the app when the update is forced.
     */
    private void showRetryDialog() {
        ConfirmDialog retryDialog = new ConfirmDialog(activity);
        retryDialog.setButtonMode(2, new DialogListener() {
            @Override
            public void onNegative() {
                super.onNegative();
                retryDialog.dismiss();
                startDownload();
            }

            @Override
            public void onPositive() {
                super.onPositive();
                if (!forceUpdate)
                    retryDialog.dismiss();
                else
                    activity.exitApp();
            }
        });
        retryDialog.setRetryMode();
        retryDialog.show();
    }

    private void updateProgress(int progress) {
        if (dialog != null)
            dialog.setProgress(progress);
    }

    /**
     * Adds the listener before the task is queued and started. Each call replaces the dialog field
     * with a new dialog, whose install button asks AppLoader to install the downloaded file for
     * this URL.
     */
    private void startDownload() {
        DownloadTask task = new DownloadTask(downloadUrl);
        task.setPackageName(activity.getPackageName());
        task.setAutoInstall(true);

        AppLoader.addListener(listener);
        AppLoader.addTask(task);
        AppLoader.startDownload(downloadUrl);

        dialog = new ConfirmDialog(activity);
        dialog.setButtonMode(7, new DialogListener() {
            @Override
            public void onInstall() {
                super.onInstall();
                dialog.showInstallButton();
                AppLoader.installApk(downloadUrl);
            }

            @Override
            public void onDismiss() {
                super.onDismiss();
                dialog.dismiss();
            }
        });
        dialog.setUpdateInfo(title, content, forceUpdate);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Stores every parameter before startDownload reads them. A later call replaces the activity,
     * URL and texts from any earlier check.
     */
    public void checkUpdate(BaseActivity activity, String url, String title, String content, boolean forceUpdate) {
        ensureListener();
        this.activity = activity;
        downloadUrl = url;
        this.title = title;
        this.content = content;
        this.forceUpdate = forceUpdate;

        startDownload();
    }
}
