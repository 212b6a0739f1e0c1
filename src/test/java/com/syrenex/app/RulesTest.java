package com.syrenex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.syrenex.app.data.model.tagLoginData;
import com.syrenex.app.data.model.tagWelcomeData.WelcomeConfig;
import com.syrenex.app.util.emulator.EmulatorDetector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import lib.base.core.sign.UrlSigner;
import lib.base.core.util.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Device Build values are no emulator; emulator signs are. */
    @Test
    public void emulatorDetector() {
        ShadowBuild.setFingerprint("Xiaomi/umi/umi:13/TKQ1:user/release-keys");
        ShadowBuild.setModel("Mi 10");
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setDevice("generic_x");
        assertFalse(EmulatorDetector.isEmulator(null));
        ShadowBuild.setHardware("ranchu");
        assertTrue(EmulatorDetector.isEmulator(null));
        ShadowBuild.setHardware("qcom");
        ShadowBuild.setBrand("generic");
        assertTrue(EmulatorDetector.isEmulator(null));
    }

    /** Nested object lists are filled; a class without no-arg constructor gives null. */
    @Test
    public void jsonFromJson() throws Exception {
        tagLoginData d = JsonUtils.fromJson(new JSONObject("{\"welcomeCfgList\":[{\"url\":\"u\","
                + "\"beginTime\":1700000000123,\"stay\":3}]}"), tagLoginData.class);
        WelcomeConfig c = d.welcomeCfgList.get(0);
        assertEquals("u", c.url);
        assertEquals(1700000000123L, c.beginTime);
        assertEquals(3, c.stay);
        assertNull(JsonUtils.fromJson(new JSONObject("{}"), Integer.class));
    }

    /** sign appends md5(secret+url) after ? or &; getKey reads meta-data. */
    @Test
    public void urlSigner() {
        assertEquals("http://h/p?sign=6b53c225cc8aa36cb5fe4e8807b5c4a9", UrlSigner.sign("s", "http://h/p"));
        assertEquals("http://h/p?a=1&sign=137f1eabf362592dfcce66841d1831b1", UrlSigner.sign("s", "http://h/p?a=1"));
        assertEquals("http://h/p", UrlSigner.sign("", "http://h/p"));
        assertEquals("http://h/p", UrlSigner.sign(null, "http://h/p"));
        assertEquals("", UrlSigner.getKey("UMENG_APPKEY"));
        Bundle m = new Bundle();
        m.putInt("K", 42);
        android.content.Context c = RuntimeEnvironment.getApplication();
        shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).applicationInfo.metaData = m;
        assertEquals("42", UrlSigner.getKey("K"));
    }
}
