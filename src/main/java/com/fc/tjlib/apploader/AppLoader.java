package com.fc.tjlib.apploader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fc.tjlib.apploader.config.AppLoaderConfig;
import com.fc.tjlib.apploader.listener.DownloadError;
import com.fc.tjlib.apploader.listener.DownloadListener;
import com.fc.tjlib.apploader.task.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.base.core.log.LogUtils;
import lib.base.core.util.FileUtils;

/**
 * Downloads APKs on a fixed thread pool into the cache folder and hands them to the system
 * installer. Listeners are called on the main thread.
 */
public class AppLoader {
    private static final String TAG = "AppLoader";
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Copy-on-write lets notify iterate on the main thread while listeners are added or removed
     * from other threads.
     */
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds one task per url. The map is concurrent because callers and download threads use it.
     */
    private static final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private static AppLoaderConfig config;
    private static ExecutorService executor;

    private interface Event {
        void fire(DownloadListener listener);
    }

    /**
     * Calling init again shuts down the old pool. Its queued downloads still run and read whatever
     * config is current when they start.
     */
    public static synchronized void init(AppLoaderConfig loaderConfig) {
        if (executor != null) {
            executor.shutdown();
        }
        config = loaderConfig;
        executor = Executors.newFixedThreadPool(loaderConfig.getThreadCount());
    }

    public static void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Registers a task under its url, replacing an earlier task of the same url.
     */
    public static void addTask(DownloadTask task) {
        tasks.put(task.getUrl(), task);
    }

    /**
     * Starts downloading the task added for this url on a worker thread.
     */
    public static void startDownload(String url) {
        // A url never passed to addTask gets a fresh task with default settings, such as no
        // auto-install.
        DownloadTask task = tasks.get(url);
        if (task == null) {
            task = new DownloadTask(url);
            addTask(task);
        }
        final DownloadTask t = task;
        // Locked together with init, so the executor cannot be swapped between being read and
        // used. init must have run first, or executor is null.
        synchronized (AppLoader.class) {
            executor.execute(() -> download(t, config));
        }
    }

    /**
     * The folder downloads go to.
     */
    public static File getCacheDir() {
        // Needs init to have run with a cacheDir set; otherwise this throws.
        return new File(config.getCacheDir());
    }

    /**
     * Opens the system installer on the downloaded APK of this url, through ApkProvider on
     * Android 7+.
     */
    public static void installApk(String url) {
        DownloadTask task = tasks.get(url);
        final DownloadTask t = task != null ? task : new DownloadTask(url);
        // The file of an earlier download wins; otherwise the name a download of this url would
        // use.
        File file = t.getFile() != null ? t.getFile() : fileFor(url);
        if (!file.exists()) {
            notify(l -> l.onInstallFailed(t));
            return;
        }
        Context context = config.getContext();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apkprovider")
                    .appendPath(file.getName()).build();
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK is needed because the context may not be an activity. The read grant lets the
        // installer open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // onInstallStart is posted before startActivity, so a failed start is followed by
        // onInstallFailed.
        notify(l -> l.onInstallStart(t));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log("no installer: " + e);
            notify(l -> l.onInstallFailed(t));
        }
    }

    /**
     * Tries the download once plus retryCount times, then reports completion or the last error.
     */
    private static void download(DownloadTask task, AppLoaderConfig cfg) {
        // The file is set before onStart, so listeners can read the target file.
        File file = fileFor(task.getUrl());
        task.setFile(file);
        notify(l -> l.onStart(task));
        DownloadError error = null;
        // retryCount 1 means up to two attempts. onRetry comes before each attempt after the
        // first.
        for (int attempt = 0; attempt <= cfg.getRetryCount(); attempt++) {
            if (attempt > 0) {
                notify(l -> l.onRetry(task));
            }
            error = fetch(task, file, cfg.getTimeout());
            if (error == null) {
                break;
            }
            log(task.getUrl() + " failed: " + error);
        }
        if (error != null) {
            final DownloadError e = error;
            notify(l -> l.onError(task, e));
            return;
        }
        notify(l -> l.onComplete(task));
        if (task.isAutoInstall()) {
            // Posted to the main thread because installApk starts an activity.
            new Handler(Looper.getMainLooper()).post(() -> installApk(task.getUrl()));
        }
    }

    /**
     * One attempt: writes to a temporary file and renames it to the target. Returns null on
     * success.
     */
    private static DownloadError fetch(DownloadTask task, File file, int timeout) {
        HttpURLConnection conn = null;
        File tmp = null;
        try {
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            int code = conn.getResponseCode();
            // Any status but 200 fails this attempt, keeping the status as the error code.
            if (code != HttpURLConnection.HTTP_OK) {
                return new DownloadError(code, "HTTP " + code + " " + conn.getResponseMessage());
            }
            // getContentLength is -1 when the length is unknown or larger than an int.
            final long total = conn.getContentLength();
            File dir = file.getParentFile();
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The temp file sits in the target folder, so a partial download never carries the
            // target name and the rename stays within one folder.
            tmp = File.createTempFile(file.getName(), ".tmp", dir);
            long current = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                // Reports progress about every 1% of a known size; for example, 10,000,000 bytes
                // gives a step of 100,000. An unknown size uses 64 KB steps.
                long step = total > 0 ? Math.max(total / 100, 1) : 64 * 1024;
                long next = step;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    // current < total skips a mid-stream call once the end is reached. With an
                    // unknown total (-1) it is never true, so only the final call reports
                    // progress.
                    if (current >= next && current < total) {
                        next = current + step;
                        final long c = current;
                        notify(l -> l.onProgress(task, total, c));
                    }
                }
            }
            // A short body counts as an error only when the length was known.
            if (total > 0 && current != total) {
                throw new IOException("got " + current + " of " + total + " bytes");
            }
            // renameTo does not promise to replace an existing file, so the old APK is removed
            // first.
            if (file.exists()) {
                file.delete();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            final long done = current;
            // The final call passes the byte count as both total and current.
            notify(l -> l.onProgress(task, done, done));
            return null;
        } catch (IOException e) {
            // Any I/O failure deletes the partial temp file. Code -1 marks an error that is not an
            // HTTP status.
            if (tmp != null) {
                tmp.delete();
            }
            return new DownloadError(-1, String.valueOf(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The url's last path segment if it names an APK, otherwise the md5 of the url plus ".apk".
     */
    private static File fileFor(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || !name.endsWith(".apk")) {
            name = FileUtils.md5Hex(url) + ".apk";
        }
        // getName keeps only the last part, so a decoded "/" in the segment cannot leave the cache
        // folder.
        return new File(getCacheDir(), new File(name).getName());
    }

    private static void notify(Event event) {
        // Each event is a separate post to the main looper, so listeners see events in the order
        // they were posted.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DownloadListener listener : listeners) {
                event.fire(listener);
            }
        });
    }

    private static void log(String msg) {
        // Logs only in debug mode, and nothing before init.
        if (config != null && config.isDebug()) {
            LogUtils.d(TAG, msg);
        }
    }
}
