/*
 * Robolectric tests that drive the gallery through its real views, menus and callbacks and check
 * the outcomes against the photo assets themselves. Each test starts from AppHost.launch(), so the
 * visible thumbnails are already decoded. A photo is recognised by its top-left pixel, read from
 * both the asset and the shown bitmap. Wallpaper and share flows are checked through the intents
 * the activity starts, the copies written under the public Pictures folder, the storage permission
 * requested or granted, and the shadowed WallpaperManager and Toast.
 */
package com.elnorix.BlackWallpaperHDG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The set-as-wallpaper flow is expected to write its copies into this folder, and the tests
     * read the files back from it.
     */
    private final File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Black Wallpaper HD G");
    private Gallery59926 gallery;

    @Before
    public void launch() throws Exception {
        // The cast holds only while the manifest's launcher activity is Gallery59926.
        gallery = (Gallery59926) AppHost.launch();
    }

    @Test
    public void galleryShowsEveryPhotoAsItsThumbnail() throws Exception {
        assertEquals(app.getString(R.string.Gallery59926_activity_title), gallery.getSupportActionBar().getTitle());
        // The item count is checked against the index file list, while colourOf(position) reads
        // the full photo file list.
        assertEquals(app.getResources().getStringArray(R.array.Gallery59926_photo_index_files).length, recycler().getAdapter().getItemCount());
        // Only laid-out children are checked, not every item of the adapter.
        for (int position = 0; position < recycler().getChildCount(); position++) {
            assertEquals(colourOf(position), colourOf(recycler().getChildAt(position).findViewById(R.id.thumbnail)));
        }
        // The ad area is only checked to exist, since it may stay empty.
        assertTrue(gallery.findViewById(R.id.contentAdLayout) != null);
    }

    @Test
    public void tapOpensThePhotoOnItsOwnScreenAndUpGoesBack() throws Exception {
        // With no scrolling, child 1 is adapter position 1, which the extra check below relies on.
        recycler().getChildAt(1).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // one.
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery59926_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
        // Starting through AppHost runs the photo decode to completion before the colour is
        // compared.
        Gallery59926_Content content = (Gallery59926_Content) AppHost.start(started);
        assertEquals(colourOf(1), colourOf(content.findViewById(R.id.photo)));

        // Up shows on the photo's screen only, and leaves it for the gallery.
        assertFalse(showsUp(gallery));
        assertTrue(showsUp(content));
        // Up only finishes the screen, and no intent for the gallery is expected.
        content.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(content.isFinishing());

        // An unbound holder's position is -1: the screen opens with no photo.
        Gallery59926_Content empty = (Gallery59926_Content) AppHost.start(started.putExtra("index_position", -1));
        assertNull(((ImageView) empty.findViewById(R.id.photo)).getDrawable());
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatPhoto() {
        // A long press is simulated by having the third cell's view fill a menu, which runs the
        // gallery's context-menu code for that cell.
        ContextMenuBuilder menu = contextMenu(2);
        assertEquals(app.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        assertEquals(2, menu.size());
        // The group and item ids are pinned because the other tests feed these exact items back to
        // onContextItemSelected.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(app.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void setAsWallpaperCopiesThePhotoAndOpensTheChooser() throws Exception {
        // The permission is granted up front, so no request interrupts the flow.
        shadowOf(app).grantPermissions(STORAGE);
        for (int position = 0; position < 2; position++) {
            gallery.onContextItemSelected(contextMenu(position).getItem(0));
            // The first copy is expected as wallpaper.jpg and the second as wallpaper1.jpg, so a
            // later copy does not overwrite an earlier one.
            assertArrayEquals(assetBytes(position), Files.readAllBytes(new File(pictures, position == 0 ? "wallpaper.jpg" : "wallpaper1.jpg").toPath()));
            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            // The chooser carries the real request in EXTRA_INTENT, and its data is a content URI
            // rather than a file path.
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals(ContentResolver.SCHEME_CONTENT, attach.getData().getScheme());
        }
    }

    @Test
    public void setAsWallpaperAsksForStorageAndGoesOnOnlyWhenGranted() throws Exception {
        // Without a grant, the action only asks for storage with request code 2 and writes nothing
        // yet.
        gallery.onContextItemSelected(contextMenu(2).getItem(0));
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        // requestPermissions works by starting the system's permission activity, so that intent is
        // the next one started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(gallery).getNextStartedActivity().getAction());

        // A denial must leave no file behind and start nothing.
        gallery.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(new File(pictures, "wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // The grant is also made in the shadow before the callback reports it, so any later
        // permission check agrees with the result.
        shadowOf(app).grantPermissions(STORAGE);
        gallery.onRequestPermissionsResult(2, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
        // Position 2, which was chosen before the request, is the photo copied, so the pending
        // choice survives the permission round trip.
        assertArrayEquals(assetBytes(2), Files.readAllBytes(new File(pictures, "wallpaper.jpg").toPath()));
        assertTrue(shadowOf(gallery).getNextStartedActivity() != null);
    }

    @Test
    public void rationaleOkAsksForStorageAndCancelDoesNot() {
        // When a rationale is due, the action shows a dialog first instead of requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // Cancel is pressed first and OK second, and only the OK pass may lead to a request.
        for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
            gallery.onContextItemSelected(contextMenu(0).getItem(0));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // This is checked on both passes, so even after the Cancel pass no request has been
            // made.
            assertNull(shadowOf(gallery).getLastRequestedPermission());
            dialog.getButton(button).performClick();
            // Idling runs the work the click posted before the next pass starts.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutAChooserTheSystemSettingOrElseTheAssetSetsTheWallpaper() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities(true) makes Robolectric resolve intents for real, so with nothing
        // registered neither the chooser nor the system setting is available.
        shadowOf(app).checkActivities(true);

        gallery.onContextItemSelected(contextMenu(3).getItem(0));
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // With neither available, the asset is set directly through WallpaperManager, and position
        // 3's pixel shows which photo was set.
        assertEquals(colourOf(3), shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
        // Two change broadcasts are expected to give exactly one toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The broadcasts are delivered on the main looper, so it is idled before the toasts are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        Intent systemSetting = new Intent(Intent.ACTION_SET_WALLPAPER);
        // Registering a handler for ACTION_SET_WALLPAPER makes the system setting available, and
        // the test expects it to be opened instead of setting the asset directly.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(systemSetting, new ResolveInfo());
        gallery.onContextItemSelected(contextMenu(0).getItem(0));
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void shareHandsTheReceivingAppThePhotoBytes() throws Exception {
        // No storage permission is granted here, and sharing still has to go through.
        gallery.onContextItemSelected(contextMenu(1).getItem(1));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is read back through the content resolver, as a receiving app would read
        // it, so the bytes must equal the asset's.
        try (InputStream input = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(assetBytes(1), input.readAllBytes());
        }
        try {
            // Appending a name to a valid URI gives a path with no asset behind it, which must
            // fail as FileNotFoundException.
            app.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
            // This line is reached only if the open succeeded, and the catch below does not catch
            // this AssertionError.
            throw new AssertionError("a missing asset opened");
        } catch (FileNotFoundException expected) {
        }
    }

    private RecyclerView recycler() {
        return gallery.findViewById(R.id.recycler);
    }

    private ContextMenuBuilder contextMenu(int position) {
        // A fresh builder is made on each call, so items from earlier menus never mix in.
        ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        // getChildAt counts laid-out children, so position here means the visible index.
        recycler().getChildAt(position).createContextMenu(menu);
        return menu;
    }

    private static boolean showsUp(AndromoActivity activity) {
        // Tests the display-option bit that setDisplayHomeAsUpEnabled sets.
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private String photoPath(int position) {
        // The folder prefix is the same one the detail screen uses, so reads here match what the
        // screens load.
        return "Gallery59926/gallery_473439_333925_59926/" + app.getResources().getStringArray(R.array.Gallery59926_photo_files)[position];
    }

    private byte[] assetBytes(int position) throws Exception {
        try (InputStream input = app.getAssets().open(photoPath(position))) {
            return input.readAllBytes();
        }
    }

    private int colourOf(int position) throws Exception {
        try (InputStream input = app.getAssets().open(photoPath(position))) {
            // The top-left pixel serves as the photo's fingerprint, so two photos with the same
            // corner colour cannot be told apart.
            return BitmapFactory.decodeStream(input).getPixel(0, 0);
        }
    }

    private static int colourOf(ImageView view) {
        // A view with no drawable yet, or with a drawable of another type, throws here and fails
        // the test.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
