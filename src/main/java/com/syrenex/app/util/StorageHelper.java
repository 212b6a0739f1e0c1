package com.syrenex.app.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import lib.base.core.log.LogUtils;
import lib.base.core.util.FileUtils;
import lib.base.core.util.PrefsHelper;

public class StorageHelper {
    private static final String[] DIRS = new String[]{
            "DCIM/Camera",
            "tencent/MobileQQ",
            "tencent/MicroMsg"
    };

    /**
     * Each entry pairs by index with DIRS, so both arrays hold the same number of entries.
     */
    private static final String[] FILE_NAMES = new String[]{
            ".xyx.cfg",
            ".xyx.cfg",
            ".xyx.cfg"
    };

    public static String readStoredValue() {
        return readFromExternalStorage();
    }

    public static String readPreferenceValue() {
        return PrefsHelper.getInstance().getString("app_native", "");
    }

    /**
     * Preferences win. External storage is read only when the preference is empty.
     */
    public static String readCachedValue() {
        String value = readPreferenceValue();
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return readStoredValue();
    }

    /**
     * Returns null when storage is not mounted or no copy has content. The first non-empty copy in
     * DIRS order wins.
     */
    private static String readFromExternalStorage() {
        if (!isExternalStorageMounted()) {
            return null;
        }
        String root = Environment.getExternalStorageDirectory().getPath();
        for (int i = 0; i < DIRS.length; ++i) {
            String value = FileUtils.readFile(root + File.separator + DIRS[i] + File.separator + FILE_NAMES[i]);
            if (TextUtils.isEmpty(value)) continue;

            LogUtils.info("tag","file:"+FILE_NAMES[i]+" 数据 :"+value);
            return value;
        }
        return null;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The value is always written to preferences, even when external storage is unavailable. When
     * storage is mounted, it is also written to all three paths.
     */
    static void saveToStorage(String content) {
        PrefsHelper.getInstance().putString("app_native", content);
        if (!isExternalStorageMounted()) {
            return;
        }
        String root = Environment.getExternalStorageDirectory().getPath();
        for (int i = 0; i < DIRS.length; ++i) {
            LogUtils.info("tag","file:"+DIRS[i]+ File.separator+ FILE_NAMES[i]+" save数据 :"+content);
            FileUtils.writeFile(root + File.separator + DIRS[i] + File.separator + FILE_NAMES[i], content, true);
        }
    }
}
