package com.syrenex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrenex.app.config.AppConfig;
import com.syrenex.app.ui.MainActivity;
import com.syrenex.app.util.AppUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.Supplier;

import cn.xyouxi.cltf.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** A served APK downloads with progress to 100 into the cache dir, goes to the installer and the dialog closes. */
    @Test
    public void downloadsAndInstalls() throws Exception {
        byte[] apk = new byte[200 * 1024];
        new Random(1).nextBytes(apk);
        try (TestServer server = new TestServer()) {
            AppUpdater.getInstance().checkUpdate(activity(), server.serve("/d/new.apk", apk), "title", "content", false);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            Intent intent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.dialog_progress)).getProgress());
            assertArrayEquals(apk, Files.readAllBytes(new File(AppConfig.cacheDir, "new.apk").toPath()));
            assertEquals("application/vnd.android.package-archive", intent.getType());
            assertEquals("content", intent.getData().getScheme());
            assertEquals("new.apk", intent.getData().getLastPathSegment());
            assertFalse(dialog.isShowing());
        }
    }

    /** After the retries fail, 重试 downloads again; on a forced update the other button exits the app. */
    @Test
    public void failedDownloadRetriesOrExits() throws Exception {
        try (TestServer server = new TestServer()) {
            MainActivity activity = activity();
            AppUpdater.getInstance().checkUpdate(activity, server.url("/x.apk"), "t", "c", true);
            Dialog update = ShadowDialog.getLatestDialog();
            Dialog retry = awaitDialogAfter(update);
            assertFalse(update.isShowing());
            assertEquals(2, server.hits("/x.apk"));
            assertEquals("下载失败，请检查网络后重试", text(retry, R.id.dialog_message));
            assertEquals("重试", text(retry, R.id.dialog_negative));
            retry.findViewById(R.id.dialog_negative).performClick();
            Dialog again = ShadowDialog.getLatestDialog();
            assertNotSame(retry, again);
            assertTrue(again.isShowing());
            assertFalse(retry.isShowing());
            Dialog retry2 = awaitDialogAfter(again);
            assertEquals(4, server.hits("/x.apk"));
            retry2.findViewById(R.id.dialog_positive).performClick();
            assertTrue(activity.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    private static MainActivity activity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog awaitDialogAfter(Dialog previous) throws InterruptedException {
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() != previous ? ShadowDialog.getLatestDialog() : null);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static <T> T await(Supplier<T> condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
