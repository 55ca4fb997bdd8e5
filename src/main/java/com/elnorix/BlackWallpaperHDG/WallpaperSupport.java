/*
 * Asks the package manager whether any activity handles a wallpaper intent. It reaches the current
 * Application through ActivityThread, so callers need no context. openWallpaperFallback starts the
 * system screen without checking again first.
 */
package com.elnorix.BlackWallpaperHDG;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;

/** What the device offers for setting a wallpaper besides the app's own stream. */
public final class WallpaperSupport {

    /** Some app takes a photo through "set as" (ACTION_ATTACH_DATA). */
    public static boolean supportsSetAsChooser() {
        return canStart(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** The system has its own wallpaper setting screen. */
    public static boolean hasWallpaperFallback() {
        return canStart(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean canStart(Intent intent) {
        // resolveActivity with flags 0 returns null when no activity matches.
        return ActivityThread.currentApplication().getPackageManager().resolveActivity(intent, 0) != null;
    }
}
