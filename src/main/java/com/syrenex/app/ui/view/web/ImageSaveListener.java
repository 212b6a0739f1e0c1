package com.syrenex.app.ui.view.web;

/**
 * Asked on each resume of the web screen whether that resume belonged to an image save.
 */
public interface ImageSaveListener {
    /**
     * Reached only through WebViewHost.consumeResume, which counts a missing listener as false.
     */
    boolean consumeResume();
}
