package app.net;

/**
 * Url and timeout of one HTTP GET, opened by HttpConnector.
 */
public class HttpRequest {
    private String url;
    /**
     * Defaults to 0, so a request whose timeout is never set never times out.
     */
    private int timeout;

    public HttpRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Takes effect for the next HttpConnector.connect call on this request.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Connect and read timeout in milliseconds; 0 means no timeout.
     */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
