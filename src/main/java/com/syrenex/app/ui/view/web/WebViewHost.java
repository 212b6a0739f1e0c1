package com.syrenex.app.ui.view.web;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syrenex.app.ui.base.BaseActivity;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 web view of the web screen: hands file choosers and long-pressed images to their helpers.
 */
public class WebViewHost extends WebView {
    private final WebFileChooser fileChooser;
    private final WebImageSaver imageSaver;
    private ImageSaveListener imageSaveListener;

    public WebViewHost(BaseActivity activity) {
        super(activity);
        fileChooser = new WebFileChooser(activity);
        imageSaver = new WebImageSaver(activity, this);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                // The older chooser hook, for a single Uri.
                fileChooser.openUriChooser(callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileChooser.openUriArrayChooser(callback);
                // Returning true hands the callback to the file chooser.
                return true;
            }
        });
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The saver's result decides whether the long press is consumed.
                return imageSaver.onLongClick(getHitTestResult());
            }
        });
    }

    /**
     * One listener only; a new one replaces the old.
     */
    public void setImageSaveListener(ImageSaveListener listener) {
        imageSaveListener = listener;
    }

    /**
     * Called from the activity's onResume; true when the resume belonged to an image save.
     */
    public boolean consumeResume() {
        // Without a listener no resume belongs to a save.
        return imageSaveListener != null && imageSaveListener.consumeResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        fileChooser.onActivityResult(requestCode, resultCode, data);
    }
}
