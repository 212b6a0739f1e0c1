package com.fc.tjlib.apploader.config.builder;

import android.content.Context;

import com.fc.tjlib.apploader.config.AppLoaderConfig;

/**
 * Collects the loader settings; defaults are 2 threads, 1 retry and a 10 s timeout.
 */
public class AppLoaderConfigBuilder {
    private final Context context;
    private int threadCount = 2;
    private int retryCount = 1;
    private int timeout = 10000;
    private String cacheDir;
    private boolean debug;

    public AppLoaderConfigBuilder(Context context) {
        // Keeps the application context, so the config never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public AppLoaderConfigBuilder setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public AppLoaderConfigBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * Connect and read timeout in milliseconds.
     */
    public AppLoaderConfigBuilder setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public AppLoaderConfigBuilder setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public AppLoaderConfigBuilder setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AppLoaderConfig build() {
        // A thread count below 1 becomes 1, and negative retries become 0. Timeout and cacheDir
        // pass through unchanged, so cacheDir must be set before AppLoader uses this config.
        return new AppLoaderConfig(context, Math.max(1, threadCount), Math.max(0, retryCount), timeout, cacheDir, debug);
    }
}
