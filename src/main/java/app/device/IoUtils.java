package app.device;

import java.io.Closeable;

/**
 * Closes resources from finally blocks without needing another try.
 */
public class IoUtils {

    /**
     * Closes the stream, ignoring null and any exception.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) return;
        try {
            // Exceptions from close are dropped, so a failure to flush on close goes unreported.
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
