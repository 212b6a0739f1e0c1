package app.base.core.info;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fc.tjlib.base.ContextHolder;

/**
 * Version and name of an installed package.
 */
public class AppInfo {
    public int versionCode;
    public String versionName;
    public String appName;

    /**
     * Empty fields when the package is not installed.
     */
    public static AppInfo getAppInfo(String packageName) {
        AppInfo info = new AppInfo();
        PackageManager pm = ContextHolder.getContext().getPackageManager();
        try {
            // Flag 0 asks for the basic PackageInfo only, which already carries the version code
            // and name.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            info.versionCode = packageInfo.versionCode;
            info.versionName = packageInfo.versionName;
            info.appName = String.valueOf(packageInfo.applicationInfo.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is not reported to the caller, who gets versionCode 0 and null
            // strings.
            e.printStackTrace();
        }
        return info;
    }
}
