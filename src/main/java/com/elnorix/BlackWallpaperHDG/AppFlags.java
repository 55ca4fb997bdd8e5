/*
 * Fixed build switch, so the wallpaper action is always offered here.
 */
package com.elnorix.BlackWallpaperHDG;

public final class AppFlags {
    /** This build offers "set as wallpaper". */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
