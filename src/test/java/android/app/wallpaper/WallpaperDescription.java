// Stand-in for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names in its
// methods: without it WallpaperManager cannot load on Android 15, the SDK that the tests run on.
package android.app.wallpaper;

/**
 * Declares no members, because only the class name has to resolve.
 */
public final class WallpaperDescription {
}
