package lib.base.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import app.base.core.image.listener.ImageLoadListener;
import app.image.callback.LoadCallback;
import app.image.task.TaskManager;
import lib.base.core.image.core.config.ImageLoaderConfig;

import java.io.File;

/**
 * Downloads images and files into a disk cache; call init first.
 */
public class ImageLoader {
    /**
     * Shared do-nothing callback for downloads nobody waits on.
     */
    private static final LoadCallback NO_CALLBACK = new LoadCallback() {
        @Override public void onSuccess(String url, Object tag, String path) {
        }

        @Override public void onFailure(String url, Object tag, String message) {
        }
    };

    private static ImageLoaderConfig config;
    private static TaskManager manager;

    public static void init(ImageLoaderConfig imageLoaderConfig) {
        config = imageLoaderConfig;
        // Must run first: before it config and manager are null, and every other method throws a
        // NullPointerException.
        manager = new TaskManager(getImageDirectory());
    }

    /**
     * The "image" folder under the configured cache folder, created when absent. It also holds
     * the disk cache.
     */
    public static File getImageDirectory() {
        File dir = new File(config.getCacheDir(), "image");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * The disk cache file of the url, whether or not it exists yet.
     */
    public static File getFile(String url) {
        return manager.getFile(url);
    }

    public static boolean isFileCached(String url) {
        return getFile(url).exists();
    }

    public static boolean isImageCached(String url) {
        // Same check as isFileCached; an existing file may still fail to decode.
        return isFileCached(url);
    }

    /**
     * Decodes the cached file of the url; null when it is not cached.
     */
    public static Bitmap getBitmap(String url) {
        File file = getFile(url);
        // decodeFile also returns null for a file that is not an image, so null does not always
        // mean uncached.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * Downloads the url into the disk cache in the background; a file whose md5 differs from a
     * non-empty md5 is dropped.
     */
    public static void downloadFile(String url, String md5) {
        manager.load(url, md5, null, NO_CALLBACK);
    }

    /**
     * Downloads the url into the disk cache in the background.
     */
    public static void loadImage(String url) {
        // An empty md5 skips the check.
        manager.load(url, "", null, NO_CALLBACK);
    }

    /**
     * Downloads and decodes the url, then tells the listener on the main thread.
     */
    public static void loadImage(String url, final View view, final ImageLoadListener listener) {
        // The listener is called without a null check, so it must be given.
        manager.load(url, "", view, new LoadCallback() {
            @Override public void onSuccess(String url, Object tag, String path) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    listener.onLoadingComplete(url, view, bitmap);
                } else {
                    // A download that does not decode is reported as a failure, not a success.
                    listener.onLoadingFailed(url, view, "decode failed");
                }
            }

            @Override public void onFailure(String url, Object tag, String message) {
                listener.onLoadingFailed(url, view, message);
            }
        });
    }
}
