package lib.base.core.sign;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.fc.tjlib.base.ContextHolder;

import lib.base.core.util.FileUtils;

public class UrlSigner {

    /**
     * Appends a "sign" parameter, the md5 of secret + url; a null or empty secret leaves the url
     * unchanged.
     */
    public static String sign(String secret, String url) {
        // The md5 is taken of the url before the parameter is added.
        if (TextUtils.isEmpty(secret)) return url;
        // "a?b=1" becomes "a?b=1&sign=" plus the md5 of secret + "a?b=1"; "a" becomes
        // "a?sign=...".
        return url + (url.contains("?") ? "&" : "?") + "sign=" + FileUtils.md5Hex(secret + url);
    }

    /**
     * The manifest meta-data value of that name, "" when absent.
     */
    public static String getKey(String name) {
        // Needs ContextHolder to hold a context already.
        Context context = ContextHolder.getContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData != null ? metaData.get(name) : null;
            // Numbers and booleans come back as text, e.g. an integer 5 gives "5".
            return value != null ? String.valueOf(value) : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
