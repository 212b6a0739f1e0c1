package lib.base.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fc.tjlib.base.ContextHolder;

/**
 * One SharedPreferences file of the application context.
 */
public class PrefsHelper {
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        // Renaming the file loses every value stored under the old name.
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * The context caches the preferences file, so a helper per call reads and writes the same one.
     */
    public static PrefsHelper getInstance() {
        // ContextHolder must hold a context before the first call.
        return new PrefsHelper(ContextHolder.getContext());
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background; later reads see the new value at once.
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
