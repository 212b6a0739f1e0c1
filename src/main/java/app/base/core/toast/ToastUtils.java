package app.base.core.toast;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fc.tjlib.base.ContextHolder;

/**
 * Shows toasts on the main thread from any thread.
 */
public class ToastUtils {
    private static final ToastUtils instance = new ToastUtils();

    public static ToastUtils getInstance() {
        return instance;
    }

    public void show(final String text, final int duration) {
        // Toasts need a looper thread, so posting to the main looper lets any thread call show.
        // ContextHolder.init must have run, or the context is null.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextHolder.getContext(), text, duration).show();
            }
        });
    }
}
