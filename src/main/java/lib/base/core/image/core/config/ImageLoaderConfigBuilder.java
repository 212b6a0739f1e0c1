package lib.base.core.image.core.config;

import android.content.Context;

/**
 * Collects the image loader settings.
 */
public class ImageLoaderConfigBuilder {
    private String cacheDir;

    /**
     * The context is not kept.
     */
    public ImageLoaderConfigBuilder(Context context) {
    }

    public ImageLoaderConfigBuilder setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public ImageLoaderConfig build() {
        // Without setCacheDir the folder is null.
        return new ImageLoaderConfig(cacheDir);
    }
}
