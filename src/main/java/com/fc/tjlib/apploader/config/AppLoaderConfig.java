package com.fc.tjlib.apploader.config;

import android.content.Context;

/**
 * Settings of the app loader, made by AppLoaderConfigBuilder.
 */
public class AppLoaderConfig {
    private final Context context;
    /**
     * Size of the fixed download pool.
     */
    private final int threadCount;
    /**
     * Extra attempts after the first one; 0 means a single try.
     */
    private final int retryCount;
    private final int timeout;
    private final String cacheDir;
    private final boolean debug;

    /**
     * Stores the values as given. Only AppLoaderConfigBuilder clamps the thread and retry counts.
     */
    public AppLoaderConfig(Context context, int threadCount, int retryCount, int timeout, String cacheDir, boolean debug) {
        this.context = context;
        this.threadCount = threadCount;
        this.retryCount = retryCount;
        this.timeout = timeout;
        this.cacheDir = cacheDir;
        this.debug = debug;
    }

    public Context getContext() {
        return context;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Connect and read timeout in milliseconds.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Download folder.
     */
    public String getCacheDir() {
        return cacheDir;
    }

    public boolean isDebug() {
        return debug;
    }
}
