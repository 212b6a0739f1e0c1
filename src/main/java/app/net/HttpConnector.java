package app.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnector {

    /**
     * Opens the request's url with its timeout for connect and read. Redirects are not followed,
     * so the caller sees 3xx codes and handles the Location header itself.
     */
    public static HttpURLConnection connect(HttpRequest request) throws IOException {
        // openConnection only prepares the connection; nothing is sent until the caller connects
        // or reads.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // Connect and read share one value; 0 waits without limit.
        connection.setConnectTimeout(request.getTimeout());
        connection.setReadTimeout(request.getTimeout());
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
