package com.syrenex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.syrenex.app.config.AppConfig;
import com.syrenex.app.ui.MainActivity;
import com.syrenex.app.util.ActivityTransitions;
import com.syrenex.app.util.AppInitUtil;
import com.syrenex.app.util.FrontService;
import com.fc.tjlib.base.ContextHolder;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.xyouxi.cltf.R;
import lib.base.core.log.LogUtils;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final App app = (App) RuntimeEnvironment.getApplication();

    private boolean event14() {
        // The trailing space keeps "event:140" from matching "event:14".
        return ShadowLog.getLogsForTag("ReportManager").stream().anyMatch(l -> l.msg.startsWith("event:14 "));
    }

    /**
     * Creates the X5 files a first start must delete: an app_tbs folder with content and the
     * download config.
     */
    private File[] x5() throws Exception {
        // The files folder's parent is the app data folder.
        String d = app.getFilesDir().getParent();
        File y = new File(d, "app_tbs"), x = new File(d, "shared_prefs/tbs_download_config.xml");
        new File(y, "x").mkdirs();
        x.getParentFile().mkdirs();
        x.createNewFile();
        return new File[] {y, x};
    }

    private void drain() throws Exception {
        // The empty job waits for earlier jobs on the single log executor; then queued main-looper
        // work runs.
        LogUtils.getInstance().getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First start clears X5 cache, no preload; later starts keep it and preload. */
    @Test
    public void startUp() throws Exception {
        File[] f = x5();
        // Cleared preferences make this a first start.
        app.getSharedPreferences("app_prefs", 0).edit().clear().commit();
        app.onCreate();
        drain();
        assertSame(app, ContextHolder.getContext());
        assertTrue(AppConfig.screenWidth > 0 && AppConfig.screenHeight > 0);
        assertEquals(app.getCacheDir().getAbsolutePath(), AppConfig.cacheDir);
        // The first start removed both X5 files.
        assertFalse(f[0].exists() || f[1].exists());
        // No event 14 without preload; it appears once a later start preloads.
        assertFalse(event14());
        f = x5();
        // This start sees the x5init flag stored by the first one.
        app.onCreate();
        // The preload runs in the background; up to 200 rounds of 50 ms, about 10 s, before the
        // check fails.
        for (int i = 0; i < 200 && !event14(); i++) {
            drain();
            Thread.sleep(50);
        }
        assertTrue(f[0].exists() && f[1].exists());
        assertTrue(event14());
    }

    /** Foreground service shows an ongoing notification opening the launcher. */
    @Test
    public void frontService() {
        AppInitUtil.startFrontService(app);
        Intent i = shadowOf(app).getNextStartedService();
        // startCommand(0, 1): no flags, start id 1.
        FrontService s = Robolectric.buildService(FrontService.class, i).create().startCommand(0, 1).get();
        Notification n = shadowOf(s).getLastForegroundNotification();
        Bundle e = n.extras;
        // The notification must be ongoing so it cannot be swiped away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.app_name), e.getString(Notification.EXTRA_TITLE));
        assertEquals("游戏正在进行中，点我继续游戏！", e.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        AppInitUtil.stopFrontService(app);
        // Stopping targets the same component that was started.
        assertEquals(i.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    /** Each anim type opens and closes screens with its animations. */
    @Test
    public void transitions() {
        // Each row: anim type, enter animation on open, exit animation on close.
        int[][] t = {{1, R.anim.activity_ani_right_get_into, R.anim.activity_ani_right_get_out},
                {2, R.anim.aty_bom_to_top, R.anim.aty_top_to_bom}, {7, R.anim.activity_zoom_in, R.anim.activity_zoom_out}};
        for (int[] a : t) {
            Activity c = Robolectric.buildActivity(Activity.class).setup().get();
            Bundle b = new Bundle();
            b.putString("k", "v");
            ActivityTransitions.startActivityWithAnim(c, MainActivity.class, a[0], b);
            Intent i = shadowOf(c).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
            assertEquals("v", i.getStringExtra("k"));
            assertEquals(a[0], i.getIntExtra("animType", 0));
            assertEquals(a[1], shadowOf(c).getPendingTransitionEnterAnimationResourceId());
            // Opening always keeps the old screen with activity_ani_stay.
            assertEquals(R.anim.activity_ani_stay, shadowOf(c).getPendingTransitionExitAnimationResourceId());
            ActivityTransitions.closeActivity(c, a[0]);
            assertTrue(c.isFinishing());
            // Closing sets no enter animation, so the id is 0.
            assertEquals(0, shadowOf(c).getPendingTransitionEnterAnimationResourceId());
            assertEquals(a[2], shadowOf(c).getPendingTransitionExitAnimationResourceId());
        }
    }
}
