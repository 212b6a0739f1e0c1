package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import lib.base.core.log.LogUtils;
import com.fc.tjlib.permission.PermissionUtils;
import com.fc.tjlib.base.ContextHolder;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Reads device identifiers and display or storage facts. Most getters return "" when the value is
 * unavailable or permission is missing.
 */
public class DeviceInfo {
    /**
     * Returns "" when no context is held.
     */
    public static String getAndroidId() {
        String androidID = "";
        if (ContextHolder.getContext() != null) {
            androidID = Settings.Secure.getString(ContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidID;
    }

    public static String getDeviceId() {
        boolean hasPermission = PermissionUtils.hasPermission(ContextHolder.getContext(), Manifest.permission.READ_PHONE_STATE);
        if (!hasPermission) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) ContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Calls getImei(int) through reflection. Any failure, including a missing method, leaves "".
     */
    private static String getImeiReflect(Context context, int slotIndex) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method m = tm.getClass().getMethod("getImei", int.class);
            imei = (String) m.invoke(tm, slotIndex);
        } catch (Exception e) {
        }
        return imei;
    }

    public static String getImsi() {
        boolean hasPermission = PermissionUtils.hasPermission(ContextHolder.getContext(), Manifest.permission.READ_PHONE_STATE);
        if (!hasPermission) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) ContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    /**
     * Returns "" without permission, when the slot index is not below the phone count, or on any
     * error. From SDK 26 getImei is called directly, on 23 to 25 only getPhoneCount is direct, and
     * below that both go through reflection.
     */
    public static String getImeiForSlot(int slotIndex) {
        String imei = "";
        try {
            boolean hasPermission = PermissionUtils.hasPermission(ContextHolder.getContext(), Manifest.permission.READ_PHONE_STATE);
            if (!hasPermission) {
                return imei;
            }
            TelephonyManager manager = (TelephonyManager) ContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= 26) {
                int phoneCount = manager.getPhoneCount();
                LogUtils.log("phoneCount:" + phoneCount);
                if (phoneCount > slotIndex) {
                    String meid = manager.getMeid();
                    imei = manager.getImei(slotIndex);
                }
            } else {
                int tmPhoneCount = 1;
                if (sdkVersion >= 23) {
                    tmPhoneCount = manager.getPhoneCount();
                } else {
                    Method getPhoneCount = manager.getClass().getMethod("getPhoneCount");
                    tmPhoneCount = (Integer) getPhoneCount.invoke(manager);
                }
                if (tmPhoneCount > slotIndex) {
                    imei = getImeiReflect(ContextHolder.getContext(), slotIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * Tries the wifi service, then the wlan0 interface, then the shell. "02:00:00:00:00:00" counts
     * as no address, and if every source gives it the result is "". A null from the wifi service
     * is not equal to that value, so null is returned as is.
     */
    public static String getMacAddress() {
        String macAddress = getMacByWifi();
        if (!"02:00:00:00:00:00".equals(macAddress)) {
            return macAddress;
        }

        macAddress = getMacByInterface();
        if (!"02:00:00:00:00:00".equals(macAddress)) {
            return macAddress;
        }

        macAddress = getMacByShell();
        if (!"02:00:00:00:00:00".equals(macAddress)) {
            return macAddress;
        }
        return "";
    }

    /**
     * successMsg is returned unparsed, with whatever whitespace the command printed.
     */
    private static String getMacByShell() {
        ShellUtils.CommandResult result = ShellUtils.execCommand("getprop wifi.interface", false);
        if (result.code == 0) {
            String name = result.successMsg;
            if (name != null) {
                result = ShellUtils.execCommand("cat /sys/class/net/" + name + "/address", false);
                if (result.code == 0 && result.successMsg != null) {
                    return result.successMsg;
                }
            }
        }
        return "02:00:00:00:00:00";
    }

    private static String getMacByInterface() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null || macBytes.length <= 0) {
                        continue;
                    }
                    StringBuilder macBuilder = new StringBuilder();
                    for (byte b : macBytes) {
                        // A byte formatted with %x is shown unsigned, so -1 becomes "ff:".
                        macBuilder.append(String.format("%02x:", b));
                    }
                    // Drops the trailing colon.
                    return macBuilder.deleteCharAt(macBuilder.length() - 1).toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";

    }

    private static String getMacByWifi() {
        try {
            WifiManager wifi = (WifiManager) ContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null)
                    return info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * "1" means enabled and is also the result on any exception; "2" means disabled.
     */
    public static String getNotificationStatus(Context context) {
        String state = "1";
        try {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            boolean enable = manager.areNotificationsEnabled();
            if (!enable) {
                state = "2";
            }
        } catch (Exception e) {
        }
        return state;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Diagonal in inches from pixels over dpi on each axis. For example, 1080x1920 at 480 dpi
     * gives 2.25 and 4.0, and sqrt(5.0625 + 16) formats as "4.59". The default locale may use a
     * comma as the decimal separator.
     */
    public static String getScreenInches(Context ctx) {
        if (ctx == null)
            return "";
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return String.format(Locale.getDefault(), "%.2f", screenInches);
    }


    @SuppressLint("NewApi")
    public static int[] getScreenSize(Context ctx) {
        int screenWidth = 0;
        int screenHeight = 0;
        int sdk = Build.VERSION.SDK_INT;

        if (ctx == null)
            return new int[]{screenWidth, screenHeight};

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        if (sdk >= 14 && sdk < 17) {
            try {
                Method method = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) method.invoke(display);
            } catch (Exception e) {
                screenHeight = dm.heightPixels;
            }
        } else if (sdk >= 17) {
            display.getRealMetrics(dm);
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        }
        return new int[]{screenWidth, screenHeight};
    }

    /**
     * On O and above without permission, Build.SERIAL is returned instead of Build.getSerial().
     */
    public static String getSerialNumber() {
        String serial = Build.SERIAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasPermission = PermissionUtils.hasPermission(ContextHolder.getContext(), Manifest.permission.READ_PHONE_STATE);
            if (!hasPermission) {
                return serial;
            }
            serial = Build.getSerial();
        }
        return serial;
    }

    @SuppressLint("NewApi")
    public static long getAvailableSpace(String path) {
        File evFile = new File(path);
        StatFs fs = new StatFs(evFile.getPath());
        long blockSize = 0;
        long availableBlocks = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = fs.getBlockSizeLong();
            availableBlocks = fs.getAvailableBlocksLong();
        } else {
            blockSize = fs.getBlockSize();
            availableBlocks = fs.getAvailableBlocks();
        }
        return blockSize * availableBlocks;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
