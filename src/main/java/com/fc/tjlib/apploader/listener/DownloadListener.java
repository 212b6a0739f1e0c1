package com.fc.tjlib.apploader.listener;

import com.fc.tjlib.apploader.task.DownloadTask;

/**
 * Download and install events; AppLoader calls them on the main thread.
 */
public interface DownloadListener {
    void onPrepare(DownloadTask task);

    void onStart(DownloadTask task);

    void onMessage(DownloadTask task, String message);

    void onComplete(DownloadTask task);

    void onPaused(DownloadTask task);

    void onResumed(DownloadTask task);

    void onCancelled(DownloadTask task);

    void onWaiting(DownloadTask task);

    /**
     * @param total   size in bytes from Content-Length (-1 if unknown); the last call passes the
     *                final size as both values
     * @param current bytes received so far
     */
    void onProgress(DownloadTask task, long total, long current);

    /**
     * Sent once, after the last attempt has failed.
     */
    void onError(DownloadTask task, DownloadError error);

    void onInstallStart(DownloadTask task);

    void onInstalled(DownloadTask task);

    /**
     * Fired when the APK file is missing or no activity handles the install intent.
     */
    void onInstallFailed(DownloadTask task);

    void onRemoved(DownloadTask task);

    /**
     * Fired before each attempt after the first, so at most retryCount times per download.
     */
    void onRetry(DownloadTask task);

    void onStopped(DownloadTask task);
}
