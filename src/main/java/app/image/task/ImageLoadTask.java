package app.image.task;

import android.os.Handler;
import android.text.TextUtils;

import lib.base.core.util.FileUtils;
import lib.base.core.sign.UrlSigner;
import app.net.HttpConnector;
import app.net.HttpRequest;
import app.image.request.LoadRequest;
import app.image.callback.LoadCallback;
import lib.base.core.log.LogUtils;
import app.device.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Loads one url into the disk cache while holding a shared lock, then reports the file path
 * through the handler or the manager.
 */
class ImageLoadTask implements Runnable {
    private final TaskManager manager;
    private final Handler handler;
    private final CacheManager cache;

    private final String url;
    private final String expectedMd5;
    private final String key;
    private final LoadRequest request;
    private final LoadCallback callback;

    /**
     * Shared between tasks; run() holds it across the cache check and the download, so only one
     * holder downloads at a time.
     */
    private ReentrantLock lock;

    ImageLoadTask(TaskManager manager, Handler handler, String url, String expectedMd5, LoadRequest request, String key,
                  LoadCallback callback, ReentrantLock lock) {
        this.manager = manager;
        this.handler = handler;
        this.cache = manager.cache;

        this.url = url;
        this.expectedMd5 = expectedMd5;
        this.key = key;
        this.request = request;
        this.callback = callback;
        this.lock = lock;
    }

    private void checkInterrupted() throws CancelException {
        if (isInterrupted()) throw new CancelException();
    }

    private void checkState() throws CancelException {
        checkCancelled();
        checkKeyChanged();
    }

    private void checkCancelled() throws CancelException {
        if (isCancelled()) throw new CancelException();
    }

    private void checkKeyChanged() throws CancelException {
        if (isKeyChanged()) throw new CancelException();
    }

    /**
     * Returns true only when the final response is 200 and the whole body has been written to
     * path, and false for any other final code. Exceptions propagate after the streams and the
     * connection are closed.
     */
    private boolean downloadTo(String urlStr, String path) throws Exception {
        FileOutputStream out = null;
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            String signUrl = UrlSigner.sign(cache.secret, urlStr);
            HttpRequest request = new HttpRequest(signUrl);
            request.setTimeout(5000);

            connection = HttpConnector.connect(request);
            int code = connection.getResponseCode();
            // A 3xx response is followed through its Location header, at most 20 times in a row,
            // reusing the same request and its 5000 ms timeout; each connection left behind is closed.
            int redirects = 0;
            while (code / 100 == 3 && redirects++ < 20) {
                request.setUrl(connection.getHeaderField("Location"));
                connection.disconnect();
                connection = HttpConnector.connect(request);
                code = connection.getResponseCode();
            }

            if (code == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                out = new FileOutputStream(path);

                byte[] buffer = new byte[1024];
                int bytesRead;
                // read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
                // goes on.
                while ((bytesRead = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
                return true;
            } else {
                return false;
            }
        } finally {
            IoUtils.close(out);
            IoUtils.close(in);
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Cancellation and the key are checked again on the delivering thread, because the request can
     * change after the worker finishes. The request is removed from the manager only when the
     * result is actually delivered.
     */
    private void notifySuccess(final String path) {
        dispatch(new Runnable() {
            @Override public void run() {
                if (!shouldAbort()) {
                    manager.removeRequest(request);
                    callback.onSuccess(url, request.getTag(), path);
                }
            }
        }, handler, manager);
    }

    /**
     * No failure is reported for an interrupted, cancelled or rebound request.
     */
    private void notifyFailure(final String message) {
        if (isInterrupted() || shouldAbort()) return;
        dispatch(new Runnable() {
            @Override public void run() {
                callback.onFailure(url, request.getTag(), message);
            }
        }, handler, manager);
    }

    /**
     * Thread.interrupted() clears the flag, so each call uses up a pending interrupt.
     */
    private boolean isInterrupted() {
        return Thread.interrupted();
    }

    private boolean shouldAbort() {
        return isCancelled() || isKeyChanged();
    }

    private boolean isCancelled() {
        return request.isCancelled();
    }

    /**
     * A different key means the request now wants other content, so this result is stale.
     */
    private boolean isKeyChanged() {
        String newKey = manager.getKey(request);
        return !key.equals(newKey);
    }

    /**
     * Without a handler the action runs through manager.submit instead of being posted to the
     * handler's thread.
     */
    private static void dispatch(Runnable action, Handler handler, TaskManager manager) {
        if (handler == null) {
            manager.submit(action);
        } else {
            handler.post(action);
        }
    }

    /**
     * Returns the cached file path, downloading into "<cache path>_tmp" when no cached file
     * exists. Returns null when the download fails, the file is empty or the md5 differs.
     */
    private String prepareFile() throws CancelException {
        File cacheFile = cache.diskCache.getFile(url);

        String path = null;
        if (cacheFile != null && cacheFile.exists()) {
            checkState();
            path = cacheFile.getAbsolutePath();
        }

        if (path == null) {
            checkState();
            String tmpPath = cacheFile.getAbsolutePath() + "_tmp";
            try{
                boolean downloadResult = downloadTo(url, tmpPath);
                if (downloadResult){
                    File tmpFile = new File(tmpPath);
                    // An empty expectedMd5 skips the hash check; an empty file is always rejected.
                    if (!tmpFile.exists()
                            || tmpFile.length() <= 0
                            || (!TextUtils.isEmpty(expectedMd5)
                            && !FileUtils.md5(tmpFile).equals(expectedMd5))) {
                        path = null;
                    }else{
                        // The file is renamed only after it passes validation, so a partly written
                        // download never ends up under the cache name.
                        if (tmpFile.renameTo(cacheFile)){
                            path = cacheFile.getAbsolutePath();
                        }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                notifyFailure("download gif fail");
            }
            //如果失败就删除
            File outputFile = new File(tmpPath);
            if (outputFile.exists()){
                outputFile.delete();
            }
        } else {
            LogUtils.d("LK_LoadImageTask", "get gif bytes from disk success [" + url + "]");
        }
        return path;
    }

    String getUrl() {
        return url;
    }

    @Override public void run() {
        if (lock.isLocked()) {
            LogUtils.d("LK_LoadImageTask","Image already is loading. Waiting... [" + url + "]");
        }
        // Blocks while another task holds the lock.
        lock.lock();
        String path;
        try{
            checkState();
            path = prepareFile();
            // A null path means the failure was already reported, or the download failed without a
            // report.
            if (path == null) return;
            // Checked again because the download may take long, and the request can be cancelled
            // or rebound meanwhile.
            checkState();
            checkInterrupted();
        }catch (CancelException e) {
            onCancelled();
            return;
        } finally {
            lock.unlock();
        }
        // Runs after the unlock, so the callback is dispatched without holding the lock.
        notifySuccess(path);
    }

    private void onCancelled() {

    }

    private class CancelException extends Exception {
    }
}
