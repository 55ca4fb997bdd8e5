/*
 * Reads the default theme from the app's default shared preferences, under the "default_theme"
 * key.
 */
package com.elnorix.BlackWallpaperHDG;

import android.content.Context;
import android.preference.PreferenceManager;

public final class SettingsStore {
    /** The stored default theme, 0 until one is stored. */
    public static int getDefaultTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("default_theme", 0);
    }
}
