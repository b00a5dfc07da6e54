/*
 * Keeps the night-mode flag as a boolean under "NightMode" in the private "settings" preferences
 * file. A key that was never written reads as false, so the app starts in the light theme until
 * the flag is set.
 */
package com.evdavia.videodownloaderforfb.hdvideodownloader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings: for now whether night mode is on.
 */
public class SharedPref {
    private final SharedPreferences preferences;

    public SharedPref(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void setNightModeState(boolean state) {
        preferences.edit().putBoolean("NightMode", state).apply();
    }

    public boolean loadNightModeState() {
        return preferences.getBoolean("NightMode", false);
    }
}
