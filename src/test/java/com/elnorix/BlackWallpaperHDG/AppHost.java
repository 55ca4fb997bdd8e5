/*
 * Robolectric helpers that start activities the way the system would and then drain pending work.
 * GalleryTest uses them, and so does this class's own screenshot test. launch() resolves the
 * manifest's launcher intent. start() routes AsyncTask work to the paused executor, builds the
 * activity with setup() (create, start, resume, visible), and then settles. settle() alternates
 * between idling the main looper and running queued background tasks, so decoded results that are
 * posted back to the main thread get applied.
 */
package com.elnorix.BlackWallpaperHDG;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, as the phone would: the launcher activity of the
 * manifest, with the thumbnails loaded. `mvn test -Dtest=AppHost` saves the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** Runs the app's background tasks on a thread of their own, when settle() lets them. */
    private static final PausedExecutorService background = new PausedExecutorService();

    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Activity start(Intent intent) throws Exception {
        // This must come before setup(), because onCreate can already queue thumbnail tasks. It is
        // set again on every start.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The class is loaded by name from the intent's component, so an intent with no explicit
        // component fails here.
        Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper and the background tasks until the decoded photos have reached their views. */
    static void settle() {
        do {
            // Idling first lets main-thread code queue its tasks. The loop ends only after a pass
            // that ran no task, by which point the looper has handled the last posted results.
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    @Test
    public void start() throws Exception {
        View screen = launch().getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the PNG below is overwritten on
        // every run.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream output = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
    }
}
