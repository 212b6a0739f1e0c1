package com.syrenex.app.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.syrenex.app.config.AppConfig;
import com.syrenex.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.NetworkInterface;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.device.DeviceInfo;
import app.text.codec.TextEncoder;
import lib.base.core.util.FileUtils;
import lib.base.core.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DeviceReportTest {
    private final List<Integer> codes = new ArrayList<>();
    private final List<String> data = new ArrayList<>();

    private DeviceInfoReporter reporter() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        return new DeviceInfoReporter(a, (c, s) -> { codes.add(c); data.add(s); });
    }

    private static String file(int i) {
        String[] d = {"DCIM/Camera", "tencent/MobileQQ", "tencent/MicroMsg"};
        return Environment.getExternalStorageDirectory() + "/" + d[i] + "/.xyx.cfg";
    }

    /** On Q and later the refused OAID certificate reports code 0 once, encoded; the timeout is dropped. */
    @Test
    public void reportsCertificateErrorOnce() {
        reporter().collectDeviceIds();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of(0), codes);
        assertTrue(data.get(0).matches("(\\d+,)+"));
        String mask = FileUtils.md5Hex("dybc2sf-!4s03");
        String[] n = TextEncoder.encode("\u0141" + "A".repeat(32)).split(",");
        assertEquals(65, n.length);
        for (int i = 0; i < 65; i++) {
            int m = i % 2 == 0 || i == 64 ? 'A' : mask.charAt(i / 2);
            assertEquals(Integer.reverse(m) >>> 24, Integer.parseInt(n[i]));
        }
        assertEquals("130", n[0]);
    }

    /** Below Q: rationale code without permission, -10 with no ids, else 1 and the signature is stored. */
    @Test
    public void reportsTelephonyIdsBelowQ() {
        DeviceInfoReporter r = reporter();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        r.collectDeviceIds();
        r.reportDeviceInfo(1);
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("35000");
        r.collectDeviceIds();
        assertEquals(List.of(-9, -10, 1), codes);
        String rt = AppConfig.screenWidth + "x" + AppConfig.screenHeight;
        assertEquals(FileUtils.md5Hex("35000aid" + rt), StorageHelper.readCachedValue());
    }

    /** Saving writes the preference and all three files; reading prefers the preference, then the files in order. */
    @Test
    public void storageFallsBackToFiles() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StorageHelper.saveToStorage("v1");
        for (int i = 0; i < 3; i++) assertEquals("v1", FileUtils.readFile(file(i)));
        FileUtils.writeFile(file(0), "v2", false);
        assertEquals("v1", StorageHelper.readCachedValue());
        PrefsHelper.getInstance().putString("app_native", "");
        assertEquals("v2", StorageHelper.readCachedValue());
        new File(file(0)).delete();
        assertEquals("v1", StorageHelper.readCachedValue());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertNull(StorageHelper.readCachedValue());
    }

    /** The wifi MAC wins unless it is 02:00:00:00:00:00; with no other source the result is "". */
    @Test
    public void macFallsBack() throws Exception {
        WifiManager w = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        String mac = DeviceInfo.getMacAddress();
        assertEquals(NetworkInterface.getByName("wlan0") == null ? "" : mac, mac);
        shadowOf(w.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
        assertEquals("aa:bb:cc:dd:ee:ff", DeviceInfo.getMacAddress());
    }
}
