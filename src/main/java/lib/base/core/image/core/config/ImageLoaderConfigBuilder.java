package lib.base.core.image.core.config;

import android.content.Context;

/**
 * Collects the image loader settings; the cache folder defaults to the app's cache folder.
 */
public class ImageLoaderConfigBuilder {
    private final Context context;
    private String cacheDir;

    public ImageLoaderConfigBuilder(Context context) {
        this.context = context.getApplicationContext();
    }

    public ImageLoaderConfigBuilder setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public ImageLoaderConfig build() {
        String dir = cacheDir != null ? cacheDir : context.getCacheDir().getAbsolutePath();
        return new ImageLoaderConfig(context, dir);
    }
}
