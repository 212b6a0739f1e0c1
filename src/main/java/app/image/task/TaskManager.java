package app.image.task;

import android.os.Handler;
import android.os.Looper;

import app.image.callback.LoadCallback;
import app.image.request.LoadRequest;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs ImageLoadTasks on a small pool and delivers their results on the main thread.
 */
public class TaskManager {
    final CacheManager cache;
    /**
     * At most three loads run at once; further tasks wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Results are posted to the main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** One lock per url, so a url is downloaded by one task at a time. */
    private final Map<String, ReentrantLock> locks = new HashMap<>();
    /** The key each pending request wants; weak so finished requests can go. */
    private final Map<LoadRequest, String> requests = Collections.synchronizedMap(new WeakHashMap<LoadRequest, String>());

    /**
     * @param cacheDir folder of the disk cache
     */
    public TaskManager(File cacheDir) {
        cache = new CacheManager(cacheDir);
    }

    /**
     * Fetches the url into the disk cache unless it is cached already, then calls back on the
     * main thread with the file path. An empty md5 skips the hash check.
     */
    public LoadRequest load(String url, String md5, Object tag, LoadCallback callback) {
        LoadRequest request = new LoadRequest(url, tag);
        // Registered before submit, so the task finds its key as soon as it starts.
        requests.put(request, url);
        // The url serves as both the request key and the download url. Every task for this url
        // shares one lock.
        submit(new ImageLoadTask(this, handler, url, md5, request, url, callback, getLock(url)));
        return request;
    }

    /**
     * The disk cache file of the url, whether or not it exists yet.
     */
    public File getFile(String url) {
        return cache.diskCache.getFile(url);
    }

    public void submit(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The key the request wants now, or null once it is removed.
     */
    public String getKey(LoadRequest request) {
        return requests.get(request);
    }

    public void removeRequest(LoadRequest request) {
        // After removal, getKey returns null for this request.
        requests.remove(request);
    }

    /**
     * synchronized because the HashMap is shared between callers, and so the same url always gets
     * the same lock object. Entries stay for the life of the manager.
     */
    private synchronized ReentrantLock getLock(String url) {
        ReentrantLock lock = locks.get(url);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(url, lock);
        }
        return lock;
    }
}
