package lib.base.core.log;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Writes to android.util.Log and owns one background executor.
 */
public class LogUtils {
    private static final String TAG = "app";
    private static LogUtils instance;
    /**
     * One thread, so jobs run in submission order; waiting on an empty job waits for all earlier
     * ones.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized LogUtils getInstance() {
        if (instance == null) {
            instance = new LogUtils();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", which Log would reject.
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
