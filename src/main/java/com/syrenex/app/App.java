package com.syrenex.app;

import android.app.Application;

import com.syrenex.app.config.AppConfig;
import com.syrenex.app.util.AppInitUtil;

import app.device.DeviceInfo;
import lib.base.core.util.PrefsHelper;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Filled before the SDKs start, and refilled on every process start, since these AppConfig
        // statics are never persisted.
        AppConfig.cacheDir = getCacheDir().getAbsolutePath();
        int[] screenSize = DeviceInfo.getScreenSize(this);
        AppConfig.screenWidth = screenSize[0];
        AppConfig.screenHeight = screenSize[1];

        AppInitUtil.initSdks(this);
        // Both read the flags written below, so only a first start clears the X5 cache and only
        // later starts preload.
        AppInitUtil.clearX5Cache();
        AppInitUtil.preloadX5();
        // A later start skips the X5 cleanup and preloads the kernel.
        PrefsHelper.getInstance().putInt("x5init", 1);
        PrefsHelper.getInstance().putBoolean("X5LoadFirst", false);
    }
}
