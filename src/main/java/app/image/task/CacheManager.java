package app.image.task;

import java.io.File;

import lib.base.core.util.FileUtils;

/**
 * The disk cache and the secret used to sign download urls.
 */
class CacheManager {
    /** Signs download urls when set; null leaves them unsigned. */
    String secret;
    final DiskCache diskCache;

    CacheManager(File dir) {
        diskCache = new DiskCache(dir);
    }

    /**
     * Keeps one file per url, named by the md5 of the url.
     */
    static class DiskCache {
        private final File dir;

        DiskCache(File dir) {
            this.dir = dir;
        }

        /**
         * The cache file of the url, whether or not it exists yet.
         */
        File getFile(String url) {
            // The folder is created on each lookup, so it may be deleted between uses.
            if (!dir.exists()) dir.mkdirs();
            // Hashing the url gives every url a plain file name, with no separators or query
            // characters.
            return new File(dir, FileUtils.md5Hex(url));
        }
    }
}
