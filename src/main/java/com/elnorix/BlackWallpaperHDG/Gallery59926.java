/*
 * Shows a fixed set of bundled asset photos as a grid of square thumbnails, opens a detail screen
 * when one is tapped, and offers a long-press menu to set a photo as wallpaper or share it. The
 * adapter builds thumbnail asset paths from one string array, while getPhotoPath builds full-size
 * paths from a second array indexed by the same position. Setting a wallpaper first secures
 * WRITE_EXTERNAL_STORAGE, then copies the asset into the public Pictures folder, registers it with
 * MediaStore and offers a "set as" chooser. If no chooser target exists, it uses
 * WallpaperSupport's fallback or sets the wallpaper directly. wallpaperPending is shared between
 * the direct-set code and WallpaperSetReceiver, which is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.elnorix.BlackWallpaperHDG;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery59926 extends AndromoActivity implements ItemClickListener {

    /**
     * LIST_DISPLAY and GRID_DISPLAY are the values layoutMode can take when onCreate picks a
     * layout manager.
     */
    private static final int LIST_DISPLAY = 0;
    private static final int GRID_DISPLAY = 1;
    /**
     * Request code for the storage permission; onRequestPermissionsResult matches it to resume a
     * pending wallpaper set.
     */
    private static final int PERMISSION_SET_AS = 2;

    /**
     * Static flags read by every view holder to decide whether a long-press menu is offered and
     * which entries it holds; wallpaperEnabled is computed once, when the class loads.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !AppFlags.isWallpaperDisabled();


    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();


    /**
     * Listens for wallpaper-changed broadcasts between the registration in onCreate and the
     * unregistration in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();


    /**
     * Supplies one cell per entry of the photo index array, binding each cell's image through the
     * shared ThumbnailLoader.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {


        /**
         * The menu entries this holder creates carry the adapter position as the item id and the
         * action as the group id (1 wallpaper, 3 share); onContextItemSelected decodes both
         * values.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener listener;

            public ThumbnailViewHolder(View itemView, int thumbSize, ItemClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // The menu listener is attached only when at least one action is enabled, so a
                // long press on a cell does nothing when both flags are off.
                if(Gallery59926.wallpaperEnabled || Gallery59926.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if(thumbnail != null) {

                    // Width and height are both thumbSize, which the activity sets to its computed
                    // column width, so cells are square and the columns span the screen.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if(listener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION for a holder that is
                    // not bound; the value is passed on unchanged.
                    int pos = getAdapterPosition();
                    listener.onItemClick(pos);
                }
            }

            ImageView thumbnail = null;

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
                // The position is captured when the menu is built, because the chosen item is
                // handled later by the activity, not by this holder.
                int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if(Gallery59926.wallpaperEnabled) {
                    menu.add(1, pos, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if(Gallery59926.shareEnabled) {
                    menu.add(3, pos, Menu.NONE, R.string.photo_context_menu_share);
                }
            }



        }


        private ThumbnailLoader imageLoader = null;
        private final LayoutInflater inflater;
        Resources resources;


        public ThumbnailAdapter(Context context, int thumbSize, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ThumbnailLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(photoIndexFilesId);
            this.thumbSize = thumbSize;
            this.listener = listener;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, thumbSize, this.listener);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;

            if(viewHolder == null) {
                return;
            }

            if(viewHolder.thumbnail != null) {




                // The position indexes the thumbnail index array here, while getPhotoPath uses the
                // same position on the full-size array. The full-size array must therefore have at
                // least as many entries as this one.
                String photoFile = "Gallery59926/gallery_473439_333925_59926/" + photoFiles[position];
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(viewHolder.thumbnail, photoFile);
                // The tag is set to the path before the load is requested. When loadDrawable
                // returns a drawable at once, it is shown immediately and the tag is cleared.
                // Otherwise the view keeps the path as its tag, and loadTask holds the view.
                viewHolder.thumbnail.setTag(photoFile);
                BitmapDrawable resultDrawable = imageLoader.loadDrawable(photoFile, loadTask);
                if (resultDrawable != null) {
                    viewHolder.thumbnail.setImageDrawable(resultDrawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // One cell per entry in the index array; an empty array yields an empty grid.
            return photoFiles.length;
        }

        private int thumbSize;
        private ItemClickListener listener;
        String[] photoFiles;
        int photoIndexFilesId = R.array.Gallery59926_photo_index_files;
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The item id holds the adapter position and the group id holds the action, both set in
     * ThumbnailViewHolder.onCreateContextMenu; groups outside 1 to 3 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();
        // NO_POSITION is the position getAdapterPosition reports for an unbound holder; such items
        // go to the superclass.
        if(position != RecyclerView.NO_POSITION) {
            int groupId = menuItem.getGroupId();
            switch(groupId) {
                case 1:
                    if (wallpaperEnabled) {
                        // permissionAction becomes the request code used by the rationale dialog;
                        // the direct request below passes PERMISSION_SET_AS, which has the same
                        // value.
                        permissionAction = PERMISSION_SET_AS;
                        // Stored because onRequestPermissionsResult receives no position; it reads
                        // this field back after the user answers.
                        this.pendingPosition = position;
                        if (ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // When a rationale is due, the request is sent only if the user
                            // presses OK; pressing Cancel closes the dialog, and pendingPosition
                            // stays set but nothing else happens.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int option) {


                                        switch (option) {

                                            case DialogInterface.BUTTON_POSITIVE:

                                                ActivityCompat.requestPermissions(Gallery59926.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionAction);

                                                break;
                                        }
                                    }
                                };

                                new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                                return true;
                            }


                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_SET_AS);
                            return true;
                        }

                        // Permission is already granted, so the wallpaper is set at once without a
                        // request round trip.
                        setAsWallpaper(this.pendingPosition);
                    }
                    return true;
                // Group 2 is never added by the view holder; the item is still consumed here.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {


                        Intent shareIntent;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);

                            // The MIME type is fixed as image/jpeg whatever the asset's extension.
                            shareIntent.setType("image/jpeg");
                            String photoPath =  getPhotoPath(position);
                            // The reference comparison matches the empty case because getPhotoPath
                            // returns the interned "" literal when it finds no entry.
                            if(photoPath != "") {
                                // The asset-relative path is appended to the app's
                                // FileAssetProvider authority, so the receiving app reads the
                                // bundled asset through that provider rather than from a copied
                                // file.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elnorix.BlackWallpaperHDG.provider.FileAssetProvider/" + photoPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        } else {
                            shareIntent = null;
                        }
                        if(shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(menuItem);
            }
        }



        // Reached when the item id is NO_POSITION, that is, when the menu came from a holder that
        // was not bound.
        return super.onContextItemSelected(menuItem);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * The unchecked cast to the type parameter T is erased, so any Throwable, checked or not, can
     * be thrown without a throws clause for it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }

    private Uri exportPhotoUri(int position, boolean forWallpaper) {
        Uri fileUri = null;
        String photoPath = getPhotoPath(position);
        if(photoPath != "") {
            Uri sourceUri = Uri.parse(photoPath);
            File uriFile = null;
            if(sourceUri != null) {
                String fileName = sourceUri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".png" from "abc.png", because
                // uniqueFileUri appends it directly to the base name.
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));

                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {

                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }
                File appFileDir;
                // From API 8 the system gives the public Pictures directory; older releases build
                // the same location by hand from the external storage root.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

                    appFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Black Wallpaper HD G");
                } else {

                    appFileDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Black Wallpaper HD G");
                }
                if (!appFileDir.exists()) {
                    appFileDir.mkdirs();
                }

                String appFilePath = appFileDir.getAbsolutePath();
                if (appFilePath != null) {
                    appFilePath = uniqueFileUri(appFilePath, fileName, fileExtension);
                }
                if (appFilePath != null) {
                    fileUri = Uri.parse(appFilePath);
                    if (fileUri != null) {
                        uriFile = new File(fileUri.getPath());
                    }
                }

                if (uriFile != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed; any other
                        // asset throws IOException here, and the catch below runs.
                        AssetFileDescriptor sourceFileAsset = this.getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(sourceFileAsset, uriFile);
                        Intent mediaStoreIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        // The media scanner broadcast lets other apps' galleries find the new
                        // file; it is sent only after a successful copy.
                        this.sendBroadcast(mediaStoreIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Without the partial copy, setAsWallpaper finds no file and stops.
                        uriFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return fileUri;
    }

    // Appends a counter starting at 1 until the file name is not taken yet
    private static String uniqueFileUri(String path, String fileName, String fileExtension) {
        File file = new File(path, fileName + fileExtension);
        for (int i = 1; file.exists(); i++) {
            file = new File(path, fileName + i + fileExtension);
        }
        return "file://" + path + File.separator + file.getName();
    }

    /**
     * Streams the asset in 8 KiB chunks. Closing the buffered output in the finally block flushes
     * its last chunk to disk, so the file is complete only after close returns. Failures are
     * printed and rethrown, so exportPhotoUri's catch handles them.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAsset, File outputFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            int bufferSize = 1024 * 8;
            byte[] buffer = new byte[bufferSize];
            input = new BufferedInputStream(sourceAsset.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outputFile));
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {

                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds the asset-relative path of the full-size photo from the photo_files array; a position
     * outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int position) {
        String relativePhotoPath = "";
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery59926_photo_files);
        if(photoFiles[position] != "") {
            relativePhotoPath = "Gallery59926/gallery_473439_333925_59926/" + photoFiles[position];
        }
        return relativePhotoPath;
    }


    /**
     * Two strategies are used. Before Gingerbread, when no set-as chooser is supported, the asset
     * stream goes straight to WallpaperManager. Otherwise the photo is exported, given a
     * MediaStore URI and offered to a set-as chooser, with direct setting as the last fallback.
     */
    private void setAsWallpaper(int position) {
        if(Gallery59926.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsSetAsChooser()) {
                // Old platforms set the wallpaper directly from the asset
                String photoPath =  this.getPhotoPath(position);
                if(photoPath != "") {
                    try {
                        // Set before setStream so that the WALLPAPER_CHANGED broadcast it triggers
                        // finds the flag and shows the success toast. It is cleared on failure so
                        // a later, unrelated change does not toast.
                        wallpaperPending = true;
                        InputStream photoAsset = this.getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(photoAsset);
                        } finally {
                            photoAsset.close();
                        }

                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {

                        wallpaperPending = false;

                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            if(wallpaperEnabled) {
                String photoPath =  this.getPhotoPath(position);
                if(photoPath != "") {
                    // wallpaperEnabled is true on this path, so exportPhotoUri names the copy
                    // "wallpaper" plus any counter.
                    Uri wallpaperUri = this.exportPhotoUri(position, wallpaperEnabled);
                    File wallpaperFile = new File(wallpaperUri.getPath());
                    String filePath = wallpaperFile.getAbsolutePath();

                    Cursor imageCursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
                    Uri photoUri = null;
                    if (imageCursor != null && imageCursor.moveToFirst()) {

                        int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        photoUri= Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (wallpaperFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (imageCursor != null) {
                        imageCursor.close();
                    }
                    if (photoUri != null) {
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                        wallpaperIntent.setDataAndType(photoUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        // Read and write grants go on the inner intent so that the chosen app can
                        // open the MediaStore URI; NEW_TASK is added to the chooser wrapper.
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        wallpaperIntent = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                        wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        this.getActivityTitleForAnalytics();

                        try {
                            startActivity(wallpaperIntent);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            // Reached when no app handles ATTACH_DATA. WallpaperSupport's fallback
                            // is preferred when it exists; otherwise the same direct
                            // WallpaperManager path as on old platforms is used.
                            boolean useLegacyMethodForWallpaper = true;

                            if (WallpaperSupport.hasWallpaperFallback()) {
                                useLegacyMethodForWallpaper = false;
                                WallpaperSupport.openWallpaperFallback(this);
                            }

                            if (useLegacyMethodForWallpaper) {
                                try {
                                    if(photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream photoAsset = this.getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                manager.setStream(photoAsset);
                                            } finally {
                                                photoAsset.close();
                                            }

                                            this.getActivityTitleForAnalytics();
                                        } catch (IOException e) {

                                            wallpaperPending = false;

                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {


                                }
                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public final void onItemClick(int position) {
        try {
            Class<?> contentActivityClass = Class.forName("com.elnorix.BlackWallpaperHDG.Gallery59926_Content");

            Intent contentViewIntent = new Intent(this, contentActivityClass);
            contentViewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


            contentViewIntent.putExtra("index_position", position);
            ActivityLauncher.start(this, contentViewIntent);

        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * -1 marks that the default theme has not been read yet; onCreate fills it once.
     */
    private int defaultTheme = -1;

    private int pendingPosition;
    private int lastSelectedIndex = -1;
    /**
     * Shared by setAsWallpaper and WallpaperSetReceiver; true only between a direct
     * WallpaperManager set and the next wallpaper-changed broadcast.
     */
    private boolean wallpaperPending = false;

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery59926_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdBannerLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is built, so a wallpaper set from this screen is noticed
        // while the activity lives; onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(this.wallpaperReceiver, intentFilter);
        if(this.defaultTheme == -1) {
            this.defaultTheme = SettingsStore.getDefaultTheme(this);
        }

        super.setToolbarTitle(R.string.Gallery59926_activity_title);
        this.recyclerView = this.findViewById(R.id.recycler);
        if(this.recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // At least three columns across the shorter side; cells fill the full width
            this.columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.columnWidth;

            if (this.columnCount < ((double) display.getWidth() / this.columnWidth)) {
                this.columnCount++;
            }
            this.columnWidth = display.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            // layoutMode starts as GRID_DISPLAY and this class never changes it, so the grid
            // branch runs; unknown values fall back to a list.
            switch (this.layoutMode) {
                case LIST_DISPLAY:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case GRID_DISPLAY:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:

                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The column width doubles as the thumbnail size, which keeps each grid cell square.
            this.adapter = new ThumbnailAdapter(this, this.columnWidth, this);
            if(this.layoutMode == GRID_DISPLAY) {
                // Spacing is added only in grid mode.
                this.recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // The banner is requested here and again from onDelayedAdLoad, both times into the same
        // contentAdLayout view.
        AdBannerLoader.loadAd(this, this.findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static ParentChecker, passing "material" as its second argument.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        // Only the wallpaper request is handled here. A denial, or an empty result from a
        // cancelled request, drops the pending set silently; other request codes go to the
        // superclass.
        if (requestCode == PERMISSION_SET_AS) {

            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                setAsWallpaper(this.pendingPosition);

            }
            return;

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected RecyclerView recyclerView;
    private int columnWidth = 0;
    private int columnCount = 0;
    protected RecyclerView.LayoutManager layoutManager;
    private int layoutMode = GRID_DISPLAY;
    ThumbnailAdapter adapter;

    /**
     * Runs on the main thread, as registerReceiver is called without a handler. It shows the
     * success toast once per pending direct set and then clears the flag.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Holds the request code for the permission dialog; onContextItemSelected sets it to
     * PERMISSION_SET_AS before asking.
     */
    int permissionAction;
}
