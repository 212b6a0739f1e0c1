package com.syrenex.app.ui.view.dialog;

/**
 * ConfirmDialog's button events; override the ones a dialog uses.
 */
public class DialogListener {
    /**
     * Every event is a no-op, so a dialog without an override ignores that button.
     */
    public void onCancel() {
    }

    public void onNegative() {
    }

    public void onPositive() {
    }

    public void onInstall() {
    }

    public void onDismiss() {
    }
}
