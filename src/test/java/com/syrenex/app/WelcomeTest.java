package com.syrenex.app;

import static com.syrenex.app.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenex.app.data.model.tagLoginData;
import com.syrenex.app.util.WelcomeUtil;

import java.util.Collections;

import lib.base.core.image.ImageLoader;
import lib.base.core.util.JsonUtils;
import lib.base.core.util.PrefsHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    private final TestServer s = new TestServer();

    public WelcomeTest() throws Exception {
    }

    @After
    public void close() {
        s.close();
    }

    /** Caches a picture and an animation, then shows them in turn, skipping an item out of its window. */
    @Test
    public void rotatesCachedItems() throws Exception {
        String png = s.serve("/a.png", png()), json = s.serve("/b.json", ("{\"v\":\"5.5.2\",\"fr\":30,\"ip\":0,"
                + "\"op\":30,\"w\":10,\"h\":10,\"layers\":[]}").getBytes());
        save(item(png, -30, 3), item(s.serve("/c.png", png()), 100, 3), item(json, -30, 5));
        poll(() -> ImageLoader.isImageCached(png) && ImageLoader.isFileCached(json));
        assertTrue(show().getDrawable() instanceof BitmapDrawable);
        long left = WelcomeUtil.getRemainingWelcomeTime();
        assertTrue(left > 0 && left <= 3000);
        LottieAnimationView v = show();
        poll(() -> v.getComposition() != null);
        assertTrue(WelcomeUtil.getRemainingWelcomeTime() > 3000);
        WelcomeUtil.saveWelcomeConfig("", Collections.emptyList());
        assertNull(show().getDrawable());
    }

    /** A saved index equal to the size wraps to the start; one beyond it restarts at 0; an entry without url is skipped. */
    @Test
    public void indexWraps() throws Exception {
        String png = s.serve("/a.png", png());
        save(item(png, 100, 3), item(png, -30, 3));
        poll(() -> ImageLoader.isImageCached(png));
        PrefsHelper.getInstance().putInt("welcome_pic_index", 2);
        assertTrue(show().getDrawable() instanceof BitmapDrawable);
        save(item(png, 100, 3));
        PrefsHelper.getInstance().putInt("welcome_pic_index", 2);
        assertNull(show().getDrawable());
        save("{\"endTime\":" + Long.MAX_VALUE + "}", item(png, -30, 3));
        assertTrue(show().getDrawable() instanceof BitmapDrawable);
    }

    private static LottieAnimationView show() {
        LottieAnimationView v = new LottieAnimationView(RuntimeEnvironment.getApplication());
        WelcomeUtil.showWelcomePic(v);
        return v;
    }

    private static String item(String url, long from, int stay) {
        long t = System.currentTimeMillis() / 1000 + from;
        return "{\"url\":\"" + url + "\",\"beginTime\":" + t + ",\"endTime\":" + (t + 60) + ",\"stay\":" + stay + "}";
    }

    private static void save(String... items) throws Exception {
        String cfg = "{\"welcomeCfgList\":[" + String.join(",", items) + "]}";
        WelcomeUtil.saveWelcomeConfig(cfg, JsonUtils.fromJson(new JSONObject(cfg), tagLoginData.class).welcomeCfgList);
    }
}
