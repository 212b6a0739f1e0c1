package com.syrenex.app.config;

/**
 * Values that the app fills at start-up and reads everywhere.
 */
public class AppConfig {
    /**
     * Pixels from DeviceInfo.getScreenSize, set in App.onCreate; zero until then.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static String umengAppKey;
    public static String gameId;
    public static String channel;
    public static String gameCode;
    public static String cacheDir;
    public static String appId;
}
