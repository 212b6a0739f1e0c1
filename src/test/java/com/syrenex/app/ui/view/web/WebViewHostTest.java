package com.syrenex.app.ui.view.web;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.syrenex.app.TestServer.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView.HitTestResult;
import android.widget.TextView;

import com.syrenex.app.TestServer;
import com.syrenex.app.ui.MainActivity;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import cn.xyouxi.cltf.R;
import lib.base.core.image.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class WebViewHostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = ctl.get();
    private final WebViewHost host = (WebViewHost) ((ViewGroup) activity.findViewById(R.id.web_container)).getChildAt(0);
    private static final String DATA = "data:image/png;base64," + Base64.encodeToString(png(), Base64.NO_WRAP);
    private static final String[] PERMS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private final List<Object> got = new ArrayList<>();
    private final ValueCallback<Uri[]> many = v -> got.add(v);
    private final ValueCallback<Uri> one = v -> got.add(String.valueOf(v));

    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static boolean saved() {
        return "保存图片成功".equals(ShadowToast.getTextOfLatestToast());
    }

    private String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void click() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
    }

    private void deny() {
        ShadowActivity a = shadowOf(activity);
        a.receiveResult(a.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{-1, -1}));
    }

    private WebImageSaver saver() {
        return ReflectionHelpers.getField(host, "imageSaver");
    }

    private void hit(int type, String extra) {
        shadowOf((android.webkit.WebView) host.getView()).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
    }

    private static File camera(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
    }

    /** A picked image comes back as a compressed copy in the image cache. */
    @Test
    public void fileChooserReturnsCompressedCopy() throws Exception {
        host.getWebChromeClient().onShowFileChooser(host, many, null);
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals(0x1BB30, started.requestCode);
        File picked = new File(app.getCacheDir(), "p.png");
        Files.write(picked.toPath(), png());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File copy = new File(((Uri[]) got.get(0))[0].getPath());
        assertTrue(copy.isFile());
        assertEquals(ImageLoader.getImageDirectory(), copy.getParentFile());
        assertTrue(copy.getName().matches("TMPIMG_\\d{8}_\\d{6}\\.jpg"));
    }

    /** Cancel, missing data and foreign request codes. */
    @Test
    public void fileChooserErrorPaths() {
        host.getWebChromeClient().onShowFileChooser(host, many, null);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        host.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(got.isEmpty());
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(0, ((Uri[]) got.remove(0)).length);
        host.getWebChromeClient().openFileChooser(one, "image/*", "");
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(List.of("null"), got);
    }

    /** Long press on an image, confirm, and saves of http and data images. */
    @Test
    public void longPressSavesImage() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        try (TestServer server = new TestServer()) {
            String url = server.serve("/x.png", png());
            hit(HitTestResult.ANCHOR_TYPE, url);
            assertFalse(saver().onLongClick(host.getHitTestResult()));
            hit(HitTestResult.IMAGE_TYPE, url);
            assertTrue(saver().onLongClick(host.getHitTestResult()));
            assertEquals("是否保存该图片到您的手机相册？", text(R.id.dialog_message));
            click();
            poll(() -> camera("pic_x.png").isFile() && saved());
            saver().beginSave(url);
            poll(() -> camera("pic_x(1).png").isFile());
        }
        ShadowToast.reset();
        saver().beginSave(DATA);
        poll(() -> saved());
        assertEquals(3, camera("").list().length);
        assertEquals(3, shadowOf(app).getBroadcastIntents().stream().filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).count());
    }

    /** Empty brackets, long numbers and percent signs stay in the name, which is numbered when taken. */
    @Test
    public void oddNamesSave() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        try (TestServer server = new TestServer()) {
            server.serve("/a b().png", png());
            String url = server.url("/a%20b().png");
            saver().beginSave(url);
            poll(() -> camera("pic_a%20b().png").isFile());
            saver().beginSave(url);
            saver().beginSave(server.serve("/n(12345678901).png", png()));
            poll(() -> camera("pic_a%20b()(1).png").isFile() && camera("pic_n(12345678901).png").isFile());
        }
    }

    /** Denied storage: prompt, retry, settings trip, and the save on return. */
    @Test
    public void deniedStorageSavesAfterSettings() throws Exception {
        saver().beginSave(DATA);
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(host.consumeResume());
        assertFalse(host.consumeResume());
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        pm.setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        deny();
        assertEquals("授权", text(R.id.dialog_positive));
        click();
        assertTrue(host.consumeResume());
        pm.setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        deny();
        assertEquals("前往设置", text(R.id.dialog_positive));
        click();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(PERMS);
        ctl.pause().resume();
        poll(() -> saved());
        assertEquals(1, camera("").list().length);
        assertFalse(host.consumeResume());
    }
}
