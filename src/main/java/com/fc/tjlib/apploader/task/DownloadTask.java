package com.fc.tjlib.apploader.task;

import java.io.File;

/**
 * One APK download, keyed by its url. AppLoader sets the target file when the download starts.
 */
public class DownloadTask {
    private final String url;
    private String packageName;
    private boolean autoInstall;
    /**
     * volatile because a worker thread sets it and installApk reads it on the main thread.
     */
    private volatile File file;

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Whether the installer is opened as soon as the download completes.
     */
    public boolean isAutoInstall() {
        return autoInstall;
    }

    /**
     * Read by the worker after the download completes, so set it before startDownload.
     */
    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    /**
     * The file the APK is written to.
     */
    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
