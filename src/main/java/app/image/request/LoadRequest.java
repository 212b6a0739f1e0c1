package app.image.request;

/**
 * One caller's wish to load a url; a cancelled request gets no callback.
 */
public class LoadRequest {
    private final String url;
    private final Object tag;
    /**
     * volatile, so a cancel from one thread is seen by the worker running the load.
     */
    private volatile boolean cancelled;

    public LoadRequest(String url, Object tag) {
        this.url = url;
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only sets the flag; this does not stop a download already under way.
     */
    public void cancel() {
        cancelled = true;
    }
}
