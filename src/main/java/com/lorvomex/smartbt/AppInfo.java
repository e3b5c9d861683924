package com.lorvomex.smartbt;

import android.preference.PreferenceManager;

/**
 * The connected device's module bitmask (the SmartBTCommand.*_EN_BIT flags), kept in the default
 * SharedPreferences across starts. 0 until a device reports it. Uses the application set in
 * SmartBT.onCreate, so call it only after that.
 */
public class AppInfo {
    private static final String ON_LINE_DECIVE_KEY = "on_line_decive";
    private static final AppInfo instance = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return instance;
    }

    public int geton_line_decive() {
        return PreferenceManager.getDefaultSharedPreferences(SmartBT.getApplication()).getInt(ON_LINE_DECIVE_KEY, 0);
    }

    /**
     * Called by the host when a device reports its modules; also updates SmartBT.on_line_decive.
     */
    public void seton_line_decive(int modules) {
        PreferenceManager.getDefaultSharedPreferences(SmartBT.getApplication()).edit().putInt(ON_LINE_DECIVE_KEY, modules).apply();
        SmartBT.on_line_decive = modules;
    }
}
