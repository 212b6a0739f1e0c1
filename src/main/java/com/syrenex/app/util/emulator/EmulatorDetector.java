package com.syrenex.app.util.emulator;

import android.content.Context;
import android.os.Build;

/**
 * Tells an emulator from a device by the usual signs in android.os.Build.
 */
public class EmulatorDetector {

    /**
     * The context is unused. Any one sign is enough, so a device whose product name contains "sdk"
     * counts as an emulator.
     */
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
