package app.base.core.image.listener;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told on the main thread how ImageLoader.loadImage(url, view, listener) ended.
 */
public interface ImageLoadListener {
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    /**
     * message says why the load failed; no bitmap is passed on failure.
     */
    void onLoadingFailed(String imageUri, View view, String message);
}
