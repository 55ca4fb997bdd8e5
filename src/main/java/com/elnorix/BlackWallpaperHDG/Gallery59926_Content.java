/*
 * Detail screen for one photo. onCreate lets the base class set the layout and the Up arrow,
 * checks the index against the photo file array, and asks ThumbnailLoader for that file's
 * drawable. A cached drawable is shown at once. Otherwise the loader starts a ThumbnailLoadTask,
 * which shows the result later, but only while the view's tag still holds the same path. The other
 * methods answer the base class's hooks with fixed values and name Gallery59926 as the parent,
 * which makes Up appear.
 */
package com.elnorix.BlackWallpaperHDG;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/** Shows one photo of the gallery, the one at the "index_position" extra. */
public class Gallery59926_Content extends AndromoActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setToolbarTitle(R.string.Gallery59926_activity_title);
        // When the extra is absent the default -1 is used, and the range check below rejects it.
        int position = getIntent().getIntExtra("index_position", -1);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery59926_photo_files);
        // -1 comes from an unbound holder: there is no photo to show.
        if (position >= 0 && position < photoFiles.length) {
            ImageView photoView = findViewById(R.id.photo);
            String photoFile = "Gallery59926/gallery_473439_333925_59926/" + photoFiles[position];
            // The tag records which path the view waits for, and it is set before loading so that
            // a task finishing later can match it.
            photoView.setTag(photoFile);
            BitmapDrawable drawable = ThumbnailLoader.getInstance(this).loadDrawable(photoFile, new ThumbnailLoadTask(photoView, photoFile));
            if (drawable != null) {
                photoView.setImageDrawable(drawable);
                photoView.setTag(null);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59926_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] { Gallery59926.class.getName() };
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // ParentChecker ignores the theme name, so this is true whenever Gallery59926 loads.
        return new ParentChecker().isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }
}
