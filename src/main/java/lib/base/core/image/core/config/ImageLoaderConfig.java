package lib.base.core.image.core.config;

/**
 * Settings of the image loader, made by ImageLoaderConfigBuilder.
 */
public class ImageLoaderConfig {
    private final String cacheDir;

    public ImageLoaderConfig(String cacheDir) {
        // Not checked; a null folder puts the image folder relative to the working directory.
        this.cacheDir = cacheDir;
    }

    /**
     * Folder that holds the image folder.
     */
    public String getCacheDir() {
        return cacheDir;
    }
}
