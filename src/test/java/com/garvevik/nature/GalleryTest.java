/*
 * Tests the photo grid Gallery42611 and the share and wallpaper paths around it, each starting
 * from Screens.gallery so the screen is reached by a tap from the dashboard. Asset bytes loaded
 * with read are the reference that shared streams, provider reads and saved wallpaper files must
 * match. Context-menu actions are looked up by group id through Screens.item, with group 1 for
 * wallpaper and group 3 for share. The wallpaper tests vary the storage permission and rationale
 * state. One of them installs ShadowWallpaperService to capture the photo set directly when no app
 * handles the attach intent.
 */
package com.garvevik.nature;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The provider URI is this prefix followed by an asset path, so PROVIDER + FOREST is the exact
     * URI expected for the forest photo.
     */
    private static final String PROVIDER = "content://com.garvevik.nature.provider.FileAssetProvider/";
    /**
     * The path is relative to the app's assets and is opened both through AssetManager and through
     * the provider.
     */
    private static final String FOREST = "Gallery42611/gallery_0/forest.jpg";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Drains the stream to its end and returns every byte. The try-with-resources closes the
     * stream even when a read throws. Only the n bytes actually read are copied, since a read may
     * fill less than the 4096-byte buffer. An empty stream gives an empty array. The method is
     * static so ViewerTest can reuse it.
     */
    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * getChildAt indexes the laid-out children, which match adapter positions only while the grid
     * is unscrolled from the top.
     */
    private ContextMenu photoMenu(Gallery42611 gallery, int position) {
        return Screens.contextMenu(((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(position));
    }

    /**
     * Saved wallpapers land in a Nature Wallpapers folder under the public Pictures directory, and
     * the tests look for them there.
     */
    static File wallpaperFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Nature Wallpapers/" + name);
    }

    @Test
    public void theGalleryShowsOneSquareThumbnailPerIndexFileLoadedFromItsAsset() throws Exception {
        final Gallery42611 gallery = Screens.gallery().get();
        assertEquals("Gallery", gallery.getSupportActionBar().getTitle());
        final RecyclerView grid = gallery.findViewById(R.id.recycler);
        // Three photos are indexed for this gallery, so three cells are laid out.
        assertEquals(3, grid.getChildCount());
        final ImageView thumbnail = (ImageView) grid.getChildAt(2).findViewById(R.id.thumbnail);
        // The thumbnail's layout width equals its height, which keeps each cell square.
        assertEquals(thumbnail.getLayoutParams().width, thumbnail.getLayoutParams().height);
        // The image loads asynchronously, so the test polls until a drawable appears before
        // checking its size.
        Screens.await(() -> thumbnail.getDrawable() != null);
        assertEquals(96, thumbnail.getDrawable().getIntrinsicWidth());
        assertNull(thumbnail.getTag());
    }

    @Test
    public void aTapOpensTheViewerAtThatPhoto() {
        final Gallery42611 gallery = Screens.gallery().get();
        ((RecyclerView) gallery.findViewById(R.id.recycler)).getChildAt(1).performClick();
        final Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery42611_Content.class.getName(), next.getComponent().getClassName());
        // The tapped position travels to the viewer in the index_position extra; -1 would show
        // that it was missing.
        assertEquals(1, next.getIntExtra("index_position", -1));
    }

    @Test
    public void aLongPressOffersWallpaperAndShare() {
        final ContextMenu menu = photoMenu(Screens.gallery().get(), 0);
        // Two items are expected, and they are told apart by group id rather than by item id or
        // order.
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", Screens.item(menu, 1).getTitle().toString());
        assertEquals("Share", Screens.item(menu, 3).getTitle().toString());
    }

    @Test
    public void shareSendsTheAssetThroughFileAssetProvider() throws Exception {
        final Gallery42611 gallery = Screens.gallery().get();
        // Group 3 is Share, and a true return means the gallery handled the selection.
        assertTrue(gallery.onContextItemSelected(Screens.item(photoMenu(gallery, 0), 3)));
        // The send intent is wrapped in the chooser's EXTRA_INTENT.
        final Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(PROVIDER + FOREST, stream.toString());
        final byte[] photo = read(app.getAssets().open(FOREST));
        // Reading through a plain input stream and through a typed asset descriptor must both
        // return the asset's exact bytes.
        assertArrayEquals(photo, read(app.getContentResolver().openInputStream(stream)));
        assertArrayEquals(photo, read(app.getContentResolver().openTypedAssetFileDescriptor(stream, "image/*", null).createInputStream()));
        assertEquals("image/jpeg", app.getContentResolver().getType(stream));
    }

    @Test
    public void theProviderReportsAMissingAssetAndItsSizeOnlyWhenKnown() throws Exception {
        // No such asset exists, so opening the URI has to fail.
        final Uri missing = Uri.parse(PROVIDER + "Gallery42611/none.jpg");
        try {
            app.getContentResolver().openAssetFileDescriptor(missing, "r");
            // This is reached only if the open did not throw, which fails the test.
            throw new AssertionError("opened a missing asset");
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open " + missing, e.getMessage());
        }
        // For an existing asset the query returns one row whose display name is the last path
        // segment and whose size equals the asset's byte count.
        try (Cursor known = app.getContentResolver().query(Uri.parse(PROVIDER + FOREST), null, null, null, null)) {
            assertTrue(known.moveToFirst());
            assertEquals("forest.jpg", known.getString(known.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(read(app.getAssets().open(FOREST)).length, known.getLong(known.getColumnIndex(OpenableColumns.SIZE)));
        }
        // For a missing asset the row still carries a display name, but the SIZE column is left
        // out entirely, so its index is -1.
        try (Cursor unknown = app.getContentResolver().query(missing, null, null, null, null)) {
            assertTrue(unknown.moveToFirst());
            assertEquals(-1, unknown.getColumnIndex(OpenableColumns.SIZE));
            assertEquals("none.jpg", unknown.getString(unknown.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void withoutPermissionWallpaperAsksAndARefusalSetsNothing() {
        final Gallery42611 gallery = Screens.gallery().get();
        // No permission is granted in this test, so choosing wallpaper (group 1) must request
        // WRITE_EXTERNAL_STORAGE instead of saving.
        gallery.onContextItemSelected(Screens.item(photoMenu(gallery, 0), 1));
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(gallery).getLastRequestedPermission().requestedPermissions);
        // Drains any intent already recorded so that the null check after the refusal sees only
        // what the refusal itself starts.
        shadowOf(gallery).getNextStartedActivity();
        // The denial is delivered by calling the callback directly.
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // A refused request must leave no saved file behind.
        assertFalse(wallpaperFile("wallpaper.jpg").exists());
    }

    @Test
    public void theRationaleDialogsPositiveButtonAsksForThePermission() {
        // With the rationale flag set, the gallery is expected to explain first rather than
        // request at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        final Gallery42611 gallery = Screens.gallery().get();
        gallery.onContextItemSelected(Screens.item(photoMenu(gallery, 0), 1));
        // No request is made yet; the rationale dialog is showing instead.
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the button click posted to the main looper, after which the request has
        // been made.
        shadowOf(getMainLooper()).idle();
        assertNotNull(shadowOf(gallery).getLastRequestedPermission());
    }

    @Test
    public void onceGrantedTheWallpaperIsSavedUnderAUniqueNameAndOfferedToSetAsApps() throws Exception {
        // Granting the permission up front lets the save proceed without any request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Gallery42611 gallery = Screens.gallery().get();
        gallery.onContextItemSelected(Screens.item(photoMenu(gallery, 0), 1));
        // The chooser is titled Set as and wraps an ACTION_ATTACH_DATA intent.
        final Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach intent points at a media-store entry, not at the file path.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));
        // The saved file must be a byte-for-byte copy of the asset.
        assertArrayEquals(read(app.getAssets().open(FOREST)), Files.readAllBytes(wallpaperFile("wallpaper.jpg").toPath()));
        // The first broadcast sent is a media-scanner request for the new file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());

        // A second save finds wallpaper.jpg already present, so it must be written as
        // wallpaper1.jpg.
        gallery.onContextItemSelected(Screens.item(photoMenu(gallery, 2), 1));
        assertTrue(wallpaperFile("wallpaper1.jpg").exists());
    }

    /**
     * The device's wallpaper service; Robolectric 4.18.1's own shadow of it does not load on SDK 35.
     * It keeps the photo it is given.
     */
    @Implements(WallpaperManager.class)
    public static class ShadowWallpaperService {
        /**
         * Holds the bytes of the last photo set; it is static so the test can read it without
         * reaching the shadow instance.
         */
        static byte[] wallpaper;

        /**
         * Replaces WallpaperManager.setStream for tests that install this shadow, reading the
         * whole stream into wallpaper and returning 1 whatever the input.
         */
        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
            wallpaper = read(data);
            return 1;
        }
    }

    /**
     * The shadow is installed for this test only.
     */
    @Test
    @Config(shadows = ShadowWallpaperService.class)
    public void withNoAppForAttachDataThePhotoIsSetDirectlyAndToastedOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that no app resolves fails, which leaves
        // no app to take ACTION_ATTACH_DATA and sends the gallery down the direct path.
        shadowOf(app).checkActivities(true);
        final Gallery42611 gallery = Screens.gallery().get();
        // Position 1 is the lake photo, whose asset bytes must be what the wallpaper service
        // received.
        gallery.onContextItemSelected(Screens.item(photoMenu(gallery, 1), 1));
        assertArrayEquals(read(app.getAssets().open("Gallery42611/gallery_0/lake.jpg")), ShadowWallpaperService.wallpaper);
        // Two wallpaper-changed broadcasts are sent, yet exactly one success toast must appear.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }
}
