/*
 * An instance is made per request and handed to ThumbnailLoader.loadDrawable, which runs it only
 * on a cache miss. doInBackground calls the loader's decode, which also fills the cache.
 * onPostExecute runs on the main thread and compares the view's tag with this task's path.
 */
package com.elnorix.BlackWallpaperHDG;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/** Decodes one asset off the main thread and shows it if the view still waits for that path. */
public class ThumbnailLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView imageView;
    private final String path;

    public ThumbnailLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        return ThumbnailLoader.getInstance(imageView.getContext()).decode(path);
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // A recycled view carries the path of its new photo in its tag; this result is not for it.
        if (drawable != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the view as done, so a later result for the same path no
            // longer matches.
            imageView.setTag(null);
        }
    }
}
