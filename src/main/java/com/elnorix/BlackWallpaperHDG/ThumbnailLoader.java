/*
 * Process-wide singleton that hands out decoded asset bitmaps, keyed by asset path. loadDrawable
 * checks the cache on the calling thread and, on a miss, runs the given task on the shared thread
 * pool. That task calls decode, which stores its result so the next request for the path is a hit.
 */
package com.elnorix.BlackWallpaperHDG;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/** Decodes photos from the assets and keeps the recent ones. */
public final class ThumbnailLoader {

    private static ThumbnailLoader instance;

    private final Resources resources;
    /**
     * sizeOf is not overridden, so the cache counts entries, not bytes, and holds at most 32
     * drawables.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<>(32);

    private ThumbnailLoader(Context context) {
        // Keeping the application's resources means the singleton holds on to no activity.
        this.resources = context.getApplicationContext().getResources();
    }

    /**
     * The method is synchronized, so racing first calls still create a single instance. The first
     * caller's context is the one used.
     */
    public static synchronized ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailLoader(context);
        }
        return instance;
    }

    /** Returns the cached drawable of the asset, or null after starting the task that decodes it. */
    public BitmapDrawable loadDrawable(String path, ThumbnailLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return drawable;
    }

    BitmapDrawable decode(String path) {
        try (InputStream input = resources.getAssets().open(path)) {
            BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(input));
            cache.put(path, drawable);
            return drawable;
        } catch (IOException e) {
            // A missing asset gives null, which the task treats as nothing to show.
            return null;
        }
    }
}
