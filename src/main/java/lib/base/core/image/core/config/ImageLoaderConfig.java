package lib.base.core.image.core.config;

import android.content.Context;

/**
 * Settings of the image loader, made by ImageLoaderConfigBuilder.
 */
public class ImageLoaderConfig {
    private final Context context;
    private final String cacheDir;

    public ImageLoaderConfig(Context context, String cacheDir) {
        this.context = context;
        this.cacheDir = cacheDir;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Folder that holds the image folder; never null.
     */
    public String getCacheDir() {
        return cacheDir;
    }
}
