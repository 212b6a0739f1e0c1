package com.syrenex.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fc.tjlib.apploader.AppLoader;
import com.fc.tjlib.apploader.config.builder.AppLoaderConfigBuilder;
import com.fc.tjlib.base.ContextHolder;
import com.meituan.android.walle.WalleChannelReader;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.syrenex.app.config.AppConfig;

import java.io.File;
import java.util.HashMap;

import lib.base.core.image.ImageLoader;
import lib.base.core.image.core.config.ImageLoaderConfigBuilder;
import lib.base.core.log.LogUtils;
import lib.base.core.report.ReportManager;
import lib.base.core.sign.UrlSigner;
import lib.base.core.util.PrefsHelper;

public class AppInitUtil {
    public static void clearX5Cache() {
        int x5init = PrefsHelper.getInstance().getInt("x5init",-1);
        // The cleanup runs only while "x5init" has never been stored, which is read as -1. It
        // deletes the app_tbs folder and the TBS download prefs under the app data directory.
        if(x5init == -1) {
            String dataDirPath = ContextHolder.getContext().getFilesDir().getParentFile().getAbsolutePath();
            File tbsFolder = new File(dataDirPath + "/app_tbs");
            File tbsConfigFile = new File(dataDirPath + "/shared_prefs/tbs_download_config.xml");
            deleteRecursively(tbsFolder);
            deleteRecursively(tbsConfigFile);
        }
    }

    private static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // listFiles can return null for an unreadable directory, and this loop does not
                // guard against it.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }
            }
            // Runs after the children are removed, because a directory must be empty before delete
            // succeeds.
            file.delete();
        }
    }

    public static void initSdks(Context context){
        // ContextHolder must be initialised first, since later steps and clearX5Cache use
        // ContextHolder.getContext().
        ContextHolder.init(context.getApplicationContext());
        ReportManager.getInstance();

        // Channel values are read before UMConfigure.init, which takes AppConfig.channel and
        // umengAppKey as arguments.
        AppConfig.umengAppKey = UrlSigner.getKey("UMENG_APPKEY");
        AppConfig.gameId = WalleChannelReader.get(context, "gameID");
        AppConfig.channel = WalleChannelReader.get(context, "channel");
        AppConfig.gameCode = WalleChannelReader.get(context, "gameCode");

        UMConfigure.init(context.getApplicationContext(), AppConfig.umengAppKey, AppConfig.channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        ImageLoaderConfigBuilder imageLoaderConfigBuilder = new ImageLoaderConfigBuilder(context.getApplicationContext());
        // The image cache and the app loader share AppConfig.cacheDir.
        imageLoaderConfigBuilder.setCacheDir(AppConfig.cacheDir);
        ImageLoader.init(imageLoaderConfigBuilder.build());

        AppLoaderConfigBuilder appLoaderConfigBuilder = new AppLoaderConfigBuilder(context.getApplicationContext());
        appLoaderConfigBuilder.setThreadCount(2);
        appLoaderConfigBuilder.setRetryCount(1);
        appLoaderConfigBuilder.setTimeout(10000);
        appLoaderConfigBuilder.setCacheDir(AppConfig.cacheDir);
        appLoaderConfigBuilder.setDebug(false);
        AppLoader.init(appLoaderConfigBuilder.build());
    }

    public static void preloadX5(){
        // X5 is preloaded only when "X5LoadFirst" is stored as false. When it is absent it
        // defaults to true, and nothing is preloaded.
        boolean isFirst = PrefsHelper.getInstance().getBoolean("X5LoadFirst",true);
        if (!isFirst) {
            // Initialisation runs on the log executor, which keeps it off the calling thread.
            LogUtils.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    initX5();
                }
            });
        }
    }

    private static void initX5() {
        HashMap map = new HashMap();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", false);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                LogUtils.log("web x5 onViewInitFinished : " + isX5Core + ",time:" + System.currentTimeMillis());
                if(isX5Core){
                    // Event 14 is reported with 1 when the X5 kernel loaded and 0 when it fell
                    // back.
                    ReportManager.getInstance().report(14, 1, 0, null);
                }else{
                    ReportManager.getInstance().report(14, 0, 0, null);
                }
            }

            @Override
            public void onCoreInitFinished() {
                LogUtils.log("x5 onCoreInitFinished()");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(ContextHolder.getContext().getApplicationContext(), cb);
    }

    public static void startFrontService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FrontService.class);

        // From API 26 (O) on, the service must be started with startForegroundService. After that
        // it has to call startForeground shortly, or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopFrontService(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, FrontService.class);
        context.stopService(intent);
    }
}
