/*
 * Tests the photo viewer Gallery42611_Content, reached through Screens.viewer so it opens on the
 * tapped gallery photo. Pages are inspected by reaching into the pager adapter's fragment
 * references and reading their views. The tests cover the starting page, page content and image
 * loading, the captions toggle across live, later and recreated pages, sharing through the file
 * provider, and the wallpaper and context-menu paths. One test clears Glide's static instance
 * first so a load left from an earlier test cannot block its own.
 */
package com.garvevik.nature;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the fragment the pager adapter holds for that position, so it works only for pages the
     * adapter has created and whose view still exists.
     */
    private static View page(Gallery42611_Content viewer, int position) {
        final Fragment fragment = viewer.pagerAdapter.fragmentRefs.get(position).get();
        return fragment.getView();
    }

    private static int titleVisibility(Gallery42611_Content viewer, int position) {
        return page(viewer, position).findViewById(R.id.title).getVisibility();
    }

    @Test
    public void thePagerStartsAtTheTappedPhotoAndAtTheFirstWithoutOne() {
        // Opening from cell 2 starts the pager on page 2.
        assertEquals(2, Screens.viewer(2).get().pager.getCurrentItem());
        // Built with no index_position extra, the viewer falls back to the first page.
        assertEquals(0, Robolectric.buildActivity(Gallery42611_Content.class).setup().get().pager.getCurrentItem());
    }

    @Test
    public void aPageShowsItsPhotoTitleAndCaption() throws Exception {
        // Glide outlives each test's app; a load that an earlier test left would never finish here.
        final Field glide = Glide.class.getDeclaredField("glide");
        // The field is private, so access must be opened before clearing it.
        glide.setAccessible(true);
        // Setting the static instance to null makes the next load build a fresh Glide instance.
        glide.set(null, null);
        final Gallery42611_Content viewer = Screens.viewer(1).get();
        final View page = page(viewer, 1);
        assertEquals("Lake", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A still lake under a clear sky.", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        final ImageView photo = page.findViewById(R.id.photo);
        // The photo loads asynchronously, so the test polls until a drawable is set.
        Screens.await(() -> photo.getDrawable() != null);
        // The decoded bitmap must use the full ARGB_8888 format.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) photo.getDrawable()).getBitmap().getConfig());
    }

    @Test
    public void captionsToggleOnLivePagesAndLaterOnesAndSurviveRecreation() {
        // The variable is reassigned after recreate, because recreate returns the controller for
        // the new activity.
        ActivityController<Gallery42611_Content> controller = Screens.viewer(0);
        assertEquals(View.VISIBLE, titleVisibility(controller.get(), 1));
        // Toggling captions off must hide titles on every page already created, here pages 0 and
        // 1.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
        assertEquals(View.GONE, titleVisibility(controller.get(), 0));
        assertEquals(View.GONE, titleVisibility(controller.get(), 1));

        // Jumping without smooth scroll creates page 2 after the toggle, and it must start hidden
        // too.
        controller.get().pager.setCurrentItem(2, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, titleVisibility(controller.get(), 2));

        // The hidden state must survive recreation; toggling once more shows titles again.
        controller = controller.recreate();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, titleVisibility(controller.get(), 2));
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, titleVisibility(controller.get(), 1));
    }

    @Test
    public void shareSendsACopyThroughTheFileProvider() throws Exception {
        final Gallery42611_Content viewer = Screens.viewer(2).get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        final Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent grants read access to its URI so the receiving app can open the copy.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garvevik.nature.provider", stream.getAuthority());
        // Cell 2 is the meadow photo, and the provider must serve its exact asset bytes.
        assertArrayEquals(GalleryTest.read(app.getAssets().open("Gallery42611/gallery_0/meadow.jpg")),
                GalleryTest.read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void aShareWhoseCopyFailsStartsNothing() throws Exception {
        final Gallery42611_Content viewer = Screens.viewer(2).get();
        // Replacing the files directory with a plain file makes the copy fail; the delete succeeds
        // only while the directory is empty, and the assertion checks both steps happened.
        final File files = viewer.getFilesDir();
        assertTrue(files.delete() && files.createNewFile());
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        // A failed copy must start no chooser at all.
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void setAsWallpaperFromTheMenuOffersTheSavedCopyToSetAsApps() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Gallery42611_Content viewer = Screens.viewer(1).get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
        // The chooser wraps an ACTION_ATTACH_DATA intent, and the saved copy exists under the
        // first wallpaper name.
        final Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(GalleryTest.wallpaperFile("wallpaper.jpg").exists());
    }

    @Test
    public void aLongPressOnThePhotoOpensTheContextMenu() {
        final Gallery42611_Content viewer = Screens.viewer(0).get();
        final View photo = page(viewer, 0).findViewById(R.id.photo);
        // The photo must be long-clickable for a long press to open the menu.
        assertTrue(photo.isLongClickable());
        final ContextMenu menu = Screens.contextMenu(photo);
        assertEquals(2, menu.size());
        // Group 1 is wallpaper; with no permission granted, selecting it makes a permission
        // request.
        assertTrue(viewer.onContextItemSelected(Screens.item(menu, 1)));
        assertNotNull(shadowOf(viewer).getLastRequestedPermission());
    }

    @Test
    public void theViewerPinsItsUnpinnedDetailStyle() {
        final Gallery42611_Content viewer = Screens.viewer(0).get();
        // The viewer reports the pinned, no-image detail overrides style, and its theme resolves
        // app_bar_layout to the standard bar.
        assertEquals(R.style.DetailOverrides_PinnedNoImage, viewer.getDetailOverridesResId());
        assertEquals(R.layout.standard_app_bar_no_image,
                ActivityResolver.getResourceId(viewer.getTheme(), R.attr.app_bar_layout));
    }
}
