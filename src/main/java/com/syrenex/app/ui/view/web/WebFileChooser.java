/*
 * Lets a web page pick an image from the device gallery and returns a rescaled, recompressed local
 * copy of it. Each of the two open methods stores one kind of page callback, clears the other
 * kind, and launches a system chooser. The host activity must forward its onActivityResult here. A
 * matching request code then either reports a cancel or runs handleChooserResult, which decodes,
 * scales and saves the picked image before passing the saved file's URI to whichever callback is
 * set. Failures after the chooser returns answer the callback with null or an empty array.
 */
package com.syrenex.app.ui.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.fc.tjlib.base.ContextHolder;
import com.tencent.smtt.sdk.ValueCallback;
import com.syrenex.app.config.AppConfig;
import com.syrenex.app.ui.base.BaseActivity;
import lib.base.core.image.ImageLoader;
import app.base.core.toast.ToastUtils;
import app.base.core.util.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 启动设备文件选择器
 */
public class WebFileChooser {
    private BaseActivity activity;
    /**
     * After either open method runs, at most one of these two callbacks is non-null. Both the
     * cancel path and the result path check uriCallback first.
     */
    private ValueCallback<Uri> uriCallback;
    private ValueCallback<Uri[]> uriArrayCallback;

    WebFileChooser(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Answers whichever callback is set: the single form gets null and the array form gets an
     * empty array.
     */
    private void notifyCancelled() {
        if (uriCallback != null) {
            uriCallback.onReceiveValue(null);
        } else if (uriArrayCallback != null) {
            uriArrayCallback.onReceiveValue(new Uri[0]);
        }
    }

    private String createFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted TMPIMG is literal text, so the name takes the form TMPIMG_yyyyMMdd_HHmmss.jpg
        // in the current local time. Two picks within the same second produce the same name.
        SimpleDateFormat formatter = new SimpleDateFormat("'TMPIMG'_yyyyMMdd_HHmmss");
        return formatter.format(date) + ".jpg";
    }

    private void handleChooserResult(Intent intent) {
        if (intent == null) {
            notifyCancelled();
            return;
        }

        Uri selectedUri = intent.getData();
        if (selectedUri == null) {
            notifyCancelled();
            return;
        }

        Bitmap bitmap = null;
        try {
            // First tries to decode through the content URI, with the screen height as the size
            // bound. If that throws, it resolves a file path from the URI and decodes that file
            // instead.
            bitmap = ImageUtils.decodeUri(selectedUri, AppConfig.screenHeight);
        } catch (Exception e) {
            bitmap = ImageUtils.decodeFile(ImageUtils.getPathFromUri(ContextHolder.getContext(), selectedUri));
        }

        if (bitmap == null) {
            notifyCancelled();
            return;
        }

        // Scales the bitmap against the screen height and writes it under ImageLoader's image
        // directory with a generated name. An empty returned path counts as a failure.
        bitmap = ImageUtils.scaleBitmap(bitmap, AppConfig.screenHeight);
        String savePath = ImageUtils.saveCompressedBitmap(ImageLoader.getImageDirectory() + "/" + createFileName(), bitmap, 200);
        if (TextUtils.isEmpty(savePath)) {
            notifyCancelled();
            return;
        }

        Uri targetUri = Uri.fromFile(new File(savePath));
        if (uriCallback != null) {
            uriCallback.onReceiveValue(targetUri);
        } else if (uriArrayCallback != null) {
            uriArrayCallback.onReceiveValue(new Uri[]{targetUri});
        }
    }

    private void launchChooser() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 0x1BB30);
        } catch (ActivityNotFoundException e) {
            ToastUtils.getInstance().show("很抱歉，无法打开相册", Toast.LENGTH_SHORT);
        }
    }

    void openUriChooser(ValueCallback<Uri> callback) {
        uriCallback = callback;
        uriArrayCallback = null;
        launchChooser();
    }

    void openUriArrayChooser(ValueCallback<Uri[]> callback) {
        uriArrayCallback = callback;
        uriCallback = null;
        launchChooser();
    }

    /**
     * Returns early for other request codes, so the host can pass every result here. Any result
     * other than RESULT_OK, such as the user backing out, is reported as a cancel.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 0x1BB30) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            notifyCancelled();
            return;
        }

        handleChooserResult(data);
    }
}
