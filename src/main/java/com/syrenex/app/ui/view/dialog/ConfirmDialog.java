package com.syrenex.app.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.xyouxi.cltf.R;

/**
 * Title/message dialog with either a negative/positive button pair (mode 2) or an update form
 * with a progress bar, a close button and an install button (mode 7).
 */
public class ConfirmDialog extends Dialog {
    /** Button mode of the update form; any other mode shows negative/positive buttons. */
    private static final int MODE_UPDATE = 7;

    private final TextView titleView;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final Button negativeButton;
    private final Button positiveButton;
    private final Button closeButton;
    private final Button installButton;
    private DialogListener listener;

    public ConfirmDialog(Activity activity) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.dialog_title);
        messageView = findViewById(R.id.dialog_message);
        progressBar = findViewById(R.id.dialog_progress);
        negativeButton = findViewById(R.id.dialog_negative);
        positiveButton = findViewById(R.id.dialog_positive);
        closeButton = findViewById(R.id.dialog_close);
        installButton = findViewById(R.id.dialog_install);

        // Buttons only forward to the current listener and none dismisses the dialog, so the
        // listener must do that.
        negativeButton.setOnClickListener(v -> {
            if (listener != null) listener.onNegative();
        });
        positiveButton.setOnClickListener(v -> {
            if (listener != null) listener.onPositive();
        });
        closeButton.setOnClickListener(v -> {
            if (listener != null) listener.onDismiss();
        });
        installButton.setOnClickListener(v -> {
            if (listener != null) listener.onInstall();
        });
        // Back press or an outside touch arrives as onCancel, never as onDismiss.
        setOnCancelListener(d -> {
            if (listener != null) listener.onCancel();
        });
    }

    /**
     * Chooses the button layout (2 = confirm, 7 = update) and the receiver of its events.
     */
    public void setButtonMode(int mode, DialogListener listener) {
        // Replaces any earlier listener; clicks before the first call go nowhere.
        this.listener = listener;
        // Any mode other than 7 gives the confirm layout, not only 2.
        boolean update = mode == MODE_UPDATE;
        negativeButton.setVisibility(update ? View.GONE : View.VISIBLE);
        positiveButton.setVisibility(update ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(update ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(update ? View.VISIBLE : View.GONE);
        // The install button always starts hidden; setProgress at 100 or showInstallButton reveals
        // it.
        installButton.setVisibility(View.GONE);
    }

    /** An empty title hides the title view. */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // A null title hides it as well.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setNegativeText(CharSequence text) {
        negativeButton.setText(text);
    }

    public void setPositiveText(CharSequence text) {
        positiveButton.setText(text);
    }

    /** Fills the update form; a forced update hides the close button. */
    public void setUpdateInfo(String title, String content, boolean forceUpdate) {
        setTitle(title);
        setMessage(content);
        // Overrides the close button set by setButtonMode, so call this after it.
        closeButton.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
    }

    /** Shows the progress bar at the given percent; at 100 the install button appears. */
    public void setProgress(int percent) {
        // The bar is shown even in confirm mode.
        progressBar.setVisibility(View.VISIBLE);
        // Only the bar is clamped: 130 shows 100 and -5 shows 0, but 130 still reaches the install
        // check and shows the button.
        progressBar.setProgress(Math.max(0, Math.min(100, percent)));
        if (percent >= 100) {
            showInstallButton();
        }
    }

    public void showInstallButton() {
        installButton.setVisibility(View.VISIBLE);
    }

    /** Turns the dialog into the failed-download prompt: 重试 (negative) / 取消 (positive). */
    public void setRetryMode() {
        // Only texts change; in update mode these two buttons stay hidden.
        setMessage("下载失败，请检查网络后重试");
        setNegativeText("重试");
        setPositiveText("取消");
    }
}
