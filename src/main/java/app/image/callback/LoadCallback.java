package app.image.callback;

/**
 * Told how one load ended; the tag is the request's tag.
 */
public interface LoadCallback {
    /**
     * path is the disk cache file holding the downloaded data.
     */
    void onSuccess(String url, Object tag, String path);

    void onFailure(String url, Object tag, String message);
}
