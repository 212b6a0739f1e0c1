/*
 * Collects device and app details into a JSON object, encodes it with TextEncoder and passes it to
 * DeviceInfoCallback together with a status code. collectDeviceIds chooses the code. On API 29 and
 * up it asks OaidHelper for advertising identifiers and maps the helper's success or error to a
 * code, storing the identifiers only on success. Below API 29 it checks the phone-state permission
 * instead. reportDeviceInfo adds the base fields every time, and adds identifier fields plus a
 * cached hashed local sign only when the code is 1.
 */
package com.syrenex.app.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceInfo;
import app.text.codec.TextEncoder;
import app.base.core.info.AppInfo;
import lib.base.core.util.FileUtils;
import lib.base.core.log.LogUtils;
import com.fc.tjlib.permission.PermissionUtils;
import com.syrenex.app.config.AppConfig;
import com.syrenex.app.util.emulator.EmulatorDetector;

/**
 * 设备信息上报辅助类
 * 
 */
public class DeviceInfoReporter {
    private Activity activity;
    /**
     * These three fields are filled only by a successful OAID lookup in collectDeviceIds.
     * reportDeviceInfo reads them on API 29 and above.
     */
    private String vaid;
    private String aaid;
    private String oaid;

    private DeviceInfoCallback callback;

    public DeviceInfoReporter(Activity activity, DeviceInfoCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public interface DeviceInfoCallback {
        void onDeviceInfo(int code, String deviceStr);
    }

    /**
     * Builds device info, encodes it and passes it to the callback with its status code.
     * Identifier fields are added only when code is 1.
     */
    public void reportDeviceInfo(int code) {
        // If a JSONException occurs, filling stops at the failing put, but the partly filled
        // object is still encoded and delivered.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Mac", DeviceInfo.getMacAddress());
            jsonObject.put("VersionCode", AppInfo.getAppInfo(activity.getApplication().getPackageName()).versionCode);
            jsonObject.put("VersionName",
                    AppInfo.getAppInfo(activity.getApplication().getPackageName()).versionName);
            jsonObject.put("Channel", AppConfig.channel);
            jsonObject.put("Notification", DeviceInfo.getNotificationStatus(activity.getApplication()));
            jsonObject.put("Brand", DeviceInfo.getManufacturer());
            jsonObject.put("Model", DeviceInfo.getModel());
            jsonObject.put("AndroidId", DeviceInfo.getAndroidId());
            jsonObject.put("SysVer", DeviceInfo.getOsVersion());
            int sdkInt = Build.VERSION.SDK_INT;
            jsonObject.put("SysVerInt", String.valueOf(sdkInt));
            jsonObject.put("ScreenSize", DeviceInfo.getScreenInches(activity));
            String resolution = AppConfig.screenWidth + "x" + AppConfig.screenHeight;
            jsonObject.put("ScreenResolution", resolution);
            jsonObject.put("PackageName", activity.getPackageName());
            jsonObject.put("emulator", EmulatorDetector.isEmulator(activity.getApplicationContext()));

            JSONObject imeiJsonObject = new JSONObject();
            if (code == 1) {
                // The local sign is read from storage first and generated only when nothing is
                // cached, so once saved it stays the same across reports.
                String localSign = StorageHelper.readCachedValue();
                if (sdkInt >= 29) {
                    imeiJsonObject.put("OAID", oaid);
                    imeiJsonObject.put("VAID", vaid);
                    imeiJsonObject.put("AAID", aaid);
                    jsonObject.put("OAIDInfo", imeiJsonObject);
                    if (TextUtils.isEmpty(localSign) && !TextUtils.isEmpty(oaid)) {
                        // The sign is the MD5 hex of the OAID, the Android ID and the resolution
                        // joined together. Example: OAID "abc", Android ID "x1" and resolution
                        // "1080x2340" hash the string "abcx11080x2340".
                        localSign = FileUtils.md5Hex(oaid + DeviceInfo.getAndroidId() + resolution);
                        StorageHelper.saveToStorage(localSign);
                    }
                    if (!TextUtils.isEmpty(localSign)) {
                        jsonObject.put("AndroidLocalStr", localSign);
                    }
                } else {
                    String deviceId = DeviceInfo.getDeviceId();
                    String imei1 = DeviceInfo.getImeiForSlot(0);
                    String imei2 = DeviceInfo.getImeiForSlot(1);
                    imeiJsonObject.put("DeviceId", deviceId);
                    imeiJsonObject.put("IMEI1", imei1);
                    imeiJsonObject.put("IMEI2", imei2);
                    if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(imei1) && TextUtils.isEmpty(imei2)) {
                        // When there is no device ID and neither IMEI, the code passed to the
                        // callback becomes -10. The identifier fields gathered so far are still
                        // reported.
                        code = -10;
                    }
                    imeiJsonObject.put("IMSI", DeviceInfo.getImsi());
                    imeiJsonObject.put("SerialNumber", DeviceInfo.getSerialNumber());
                    jsonObject.put("ImeiInfo", imeiJsonObject);
                    if (TextUtils.isEmpty(localSign) && !TextUtils.isEmpty(deviceId)) {
                        localSign = FileUtils.md5Hex(deviceId + DeviceInfo.getAndroidId() + resolution);
                        StorageHelper.saveToStorage(localSign);
                    }
                    if (!TextUtils.isEmpty(localSign)) {
                        jsonObject.put("AndroidLocalStr", localSign);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("tag", "device info:" + jsonObject.toString());
        // Only the encoded string reaches the callback; the plain JSON is written to the debug log
        // just above.
        String deviceStr = TextEncoder.encode(jsonObject.toString());
        if (callback != null) {
            callback.onDeviceInfo(code, deviceStr);
        }
    }

    /**
     * On API 29 and up the result arrives later, through OaidHelper's callback. An empty OAID
     * reports -7 and an OAID starting with 00000 reports -5. Only a usable OAID is stored and
     * reported with code 1.
     */
    public void collectDeviceIds() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 29) { // android Q
            OaidHelper oaidHelper = new OaidHelper(new OaidHelper.OaidCallback() {
                @Override
                public void onSuccess(String oaid, String vaid, String aaid, boolean limited) {
                    if (TextUtils.isEmpty(oaid)) {
                        reportDeviceInfo(-7);
                    } else if (oaid.startsWith("00000")) {
                        reportDeviceInfo(-5);
                    } else {
                        DeviceInfoReporter.this.oaid = oaid;
                        DeviceInfoReporter.this.vaid = vaid;
                        DeviceInfoReporter.this.aaid = aaid;
                        reportDeviceInfo(1);
                    }
                }

                @Override
                public void onError(int code, String errorMsg) {
                    // Maps helper error codes 0 through 5 to distinct report codes. Any other
                    // error code sends no report.
                    switch (code) {
                        case 0x01:
                            reportDeviceInfo(-3);
                            break;
                        case 0x02:
                            reportDeviceInfo(-2);
                            break;
                        case 0x03:
                            reportDeviceInfo(-4);
                            break;
                        case 0x04:
                            reportDeviceInfo(-6);
                            break;
                        case 0x00:
                            reportDeviceInfo(-1);
                            break;
                        case 0x05:
                            reportDeviceInfo(0);
                            break;
                    }
                }
            });
            oaidHelper.initOaid(activity.getApplicationContext());
        } else { // android Q以下
            // Below API 29, a granted phone-state permission reports code 1. Without it, API 23 to
            // 28 reports -8 when a rationale should be shown and -9 otherwise. Below API 23
            // without the permission, nothing is reported.
            if (PermissionUtils.hasPermission(activity.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                reportDeviceInfo(1);
            } else if (sdkInt >= 23) {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    reportDeviceInfo(-8);
                } else {
                    reportDeviceInfo(-9);
                }
            }
        }
    }

}
