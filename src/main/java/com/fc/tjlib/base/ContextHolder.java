package com.fc.tjlib.base;

import android.content.Context;

/**
 * Keeps the application context for code that has none at hand.
 */
public class ContextHolder {
    private static Context context;

    /**
     * Must run before any getContext call, which otherwise returns null.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
