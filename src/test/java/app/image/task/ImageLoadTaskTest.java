package app.image.task;

import static com.syrenex.app.TestServer.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;

import app.base.core.image.listener.ImageLoadListener;
import app.image.callback.LoadCallback;
import com.syrenex.app.TestServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import lib.base.core.image.ImageLoader;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTaskTest {
    /**
     * A fresh server per test, closed in close.
     */
    private final TestServer s = new TestServer();

    public ImageLoadTaskTest() throws Exception {
    }

    @After
    public void close() {
        s.close();
    }

    /** Follows a redirect and serves a cached url from disk without fetching it again. */
    @Test
    public void downloadsIntoCache() throws Exception {
        String r = s.redirect("/r", s.serve("/a.png", png()));
        load(r);
        load(r);
        // One hit each: the second load finds the file cached under the redirecting url and never
        // fetches.
        assertEquals(1, s.hits("/r"));
        assertEquals(1, s.hits("/a.png"));
    }

    /** A redirect cycle is followed 20 times, then given up. */
    @Test
    public void stopsRedirectCycle() throws Exception {
        new TaskManager(new File(RuntimeEnvironment.getApplication().getCacheDir(), "t")).load(s.redirect("/x", s.redirect("/y", s.url("/x"))), "", null, null);
        // The first request plus 20 redirects makes 21 hits.
        poll(() -> s.hits("/x") + s.hits("/y") >= 21);
        // The pause lets any extra request show up before the count is checked.
        Thread.sleep(500);
        assertEquals(21, s.hits("/x") + s.hits("/y"));
    }

    /** A body with the wrong md5 leaves no file, and a cancelled request gets no callback. */
    @Test
    public void dropsRejectedAndCancelled() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "t");
        TaskManager m = new TaskManager(dir);
        CountDownLatch hold = new CountDownLatch(1), gate = new CountDownLatch(1);
        // Blocked jobs hold the workers, so the loads below queue and the cancel lands before c
        // starts.
        m.submit(await(hold));
        m.submit(await(hold));
        m.submit(await(gate));
        boolean[] done = new boolean[3];
        String b = s.serve("/b.png", png()), c = s.serve("/c.png", png());
        // An md5 the served body does not have, so b is fetched once and then dropped.
        m.load(b, "0123456789abcdef0123456789abcdef", null, callback(done, 0));
        // Cancelled while queued, so it never calls back.
        m.load(c, "", null, callback(done, 1)).cancel();
        m.load(c, "", null, callback(done, 2));
        gate.countDown();
        // done[2] means the later load of c has finished.
        poll(() -> done[2]);
        // Released last so the blocked jobs end before the test does.
        hold.countDown();
        assertEquals(1, s.hits("/b.png"));
        assertFalse(done[0] || done[1]);
        // The folder holds only c's file, so b's rejected body left nothing behind.
        assertArrayEquals(new String[] {m.getFile(c).getName()}, dir.list());
    }

    private static Runnable await(CountDownLatch latch) {
        return () -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
            }
        };
    }

    private static LoadCallback callback(boolean[] done, int i) {
        return new LoadCallback() {
            @Override public void onSuccess(String url, Object tag, String path) {
                done[i] = true;
            }

            @Override public void onFailure(String url, Object tag, String message) {
            }
        };
    }

    private static void load(String url) throws Exception {
        Bitmap[] out = new Bitmap[1];
        ImageLoader.loadImage(url, null, new ImageLoadListener() {
            @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                out[0] = loadedImage;
            }

            @Override public void onLoadingFailed(String imageUri, View view, String message) {
            }
        });
        // Waits until the listener has a bitmap.
        poll(() -> out[0] != null);
    }
}
