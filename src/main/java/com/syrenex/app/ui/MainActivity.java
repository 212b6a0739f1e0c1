package com.syrenex.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.syrenex.app.ui.base.BaseActivity;
import com.syrenex.app.ui.view.web.WebViewHost;
import com.syrenex.app.util.AppInitUtil;
import com.syrenex.app.util.DeviceInfoReporter;
import com.syrenex.app.util.WelcomeUtil;

import cn.xyouxi.cltf.R;
import lib.base.core.log.LogUtils;

/**
 * The launcher screen: the portal's web page under a welcome picture that hides after its stay.
 */
public class MainActivity extends BaseActivity {
    private WebViewHost webViewHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built in code and added to the container, because it needs the activity for its helpers.
        webViewHost = new WebViewHost(this);
        ((android.view.ViewGroup) findViewById(R.id.web_container)).addView(webViewHost);

        final LottieAnimationView welcomeView = findViewById(R.id.welcome_view);
        WelcomeUtil.showWelcomePic(welcomeView);
        // Posted on the view, so the hide runs on the main thread; a zero or negative remaining
        // time hides it on the next loop.
        welcomeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                welcomeView.setVisibility(View.GONE);
            }
        }, WelcomeUtil.getRemainingWelcomeTime());

        new DeviceInfoReporter(this, new DeviceInfoReporter.DeviceInfoCallback() {
            @Override
            public void onDeviceInfo(int code, String deviceStr) {
                // The callback only logs; the collected ids are not kept here.
                LogUtils.d("MainActivity", "device info code:" + code + " data:" + deviceStr);
            }
        }).collectDeviceIds();
        // Paired with stopFrontService in onDestroy.
        AppInitUtil.startFrontService(this);
        webViewHost.loadUrl(getString(R.string.home_url));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The result is not used here; the call only lets the host's image-save listener see this
        // resume.
        webViewHost.consumeResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the web view's file chooser receives the picked files.
        webViewHost.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops the foreground service started in onCreate.
        AppInitUtil.stopFrontService(this);
        super.onDestroy();
    }
}
