/*
 * Base activity for the app's screens. Its onCreate runs the framework's onCreate, then the
 * subclass's setContentView() hook, then sets the Up arrow from isParentReachable(). Subclasses
 * answer the abstract hooks with their layout, analytics labels, parent class names and flags.
 * ParentChecker turns the parent class names into a yes or no. Up ends the screen with finish()
 * instead of starting a parent, so the back stack decides what shows next.
 */
package com.elnorix.BlackWallpaperHDG;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of the app's screens: it sets the screen's content through the setContentView() hook,
 * titles the bar, and shows Up where a parent screen is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    public static class ParentChecker {
        /**
         * A parent is reachable when one of the activity's parent class names is an activity other
         * than itself. The theme name does not change the answer here.
         */
        public boolean isReachable(AndromoActivity activity, String themeName) {
            // Names whose class does not load are skipped, so an empty array, or one holding only
            // unknown names, gives false.
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    if (Class.forName(className) != activity.getClass()) {
                        return true;
                    }
                } catch (ClassNotFoundException e) {
                }
            }
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar gives null here, and then Up is simply not set.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();
}
