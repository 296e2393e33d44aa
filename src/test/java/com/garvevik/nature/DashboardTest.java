/*
 * Tests the app's first screen, reached through Screens.dashboard, which launches Dashboard_000
 * with the launcher intent and then runs pending main-thread work. Each test inspects the
 * resulting activity. The checks cover its toolbar and title, a grid holding one titled item, what
 * a tap or the share menu starts, how the span count follows screen qualifiers, and what
 * destroying the screen releases. The last test goes one screen deeper to check the Up arrow on
 * Gallery42611 and where it leads.
 */
package com.garvevik.nature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void opensOnTheDashboardWithItsToolbarAndOneItemPerTitle() {
        final Dashboard_000 dashboard = Screens.dashboard().get();
        assertEquals("Nature", dashboard.getSupportActionBar().getTitle());
        // The content frame's first child is the inflated layout root, and the toolbar must be
        // that root's first child, so any view placed above it in the layout fails the next check.
        final ViewGroup root = (ViewGroup) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(dashboard.toolbarView, root.getChildAt(0));
        // Masking with DISPLAY_HOME_AS_UP gives 0 when the Up arrow is off, which is expected for
        // this top-level screen.
        assertEquals(0, dashboard.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        final RecyclerView grid = dashboard.findViewById(R.id.recycler);
        assertTrue(grid instanceof DetachingRecyclerView);
        // Exactly one item is laid out, so adding another dashboard entry changes this count.
        assertEquals(1, grid.getChildCount());
        assertEquals("Gallery", ((TextView) grid.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
    }

    @Test
    public void aTapStartsTheActivityAtThatPositionAndAPositionPastTheClassesNothing() {
        final Dashboard_000 dashboard = Screens.dashboard().get();
        final RecyclerView grid = dashboard.findViewById(R.id.recycler);
        // The shadow records the intent that the click starts instead of launching it, and the
        // next line reads it back.
        grid.getChildAt(0).performClick();
        assertEquals(Gallery42611.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        // The holder's binding is passed only to fill onItemClick's signature for a position that
        // has no class behind it.
        final ViewHolder holder = (ViewHolder) grid.getChildViewHolder(grid.getChildAt(0));
        // Position 1 lies past the single entry, so the click must start nothing and must not
        // throw.
        dashboard.onItemClick(grid.getChildAt(0), 1, 1, holder.binding);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void theTargetsAppBarLayoutIsReadFromItsOwnTheme() {
        final Dashboard_000 dashboard = Screens.dashboard().get();
        // Each theme is looked up from an activity class name and app_bar_layout is read from it:
        // the gallery's theme points at the collapsing bar and the dashboard's at the standard
        // bar.
        assertEquals(R.layout.collapsing_app_bar_no_image, ActivityResolver.getResourceId(
                ActivityResolver.forClassName(dashboard, Gallery42611.class.getName()), R.attr.app_bar_layout));
        assertEquals(R.layout.standard_app_bar_no_image, ActivityResolver.getResourceId(
                ActivityResolver.forClassName(dashboard, Dashboard_000.class.getName()), R.attr.app_bar_layout));
    }

    @Test
    public void theGridTakesItsSpansFromTheMinimumInPortraitAndItsSpacing() {
        final RecyclerView grid = (RecyclerView) Screens.dashboard().get().findViewById(R.id.recycler);
        // Under the default portrait qualifiers the layout manager ends up with 4 spans.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // A second item decoration added anywhere fails this count, and the one present must be
        // the spacing decoration.
        assertEquals(1, grid.getItemDecorationCount());
        assertTrue(grid.getItemDecorationAt(0) instanceof SpacingDecoration);
    }

    /**
     * The qualifiers describe a 960dp-wide landscape screen, for which the span count is expected
     * to rise to 5.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void aWideLandscapeScreenGetsTheLandscapeMaximum() {
        final RecyclerView grid = (RecyclerView) Screens.dashboard().get().findViewById(R.id.recycler);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void theShareActionSendsTheAppsName() {
        final Dashboard_000 dashboard = Screens.dashboard().get();
        // clickMenuItem returns true only when the activity reports the item as handled.
        assertTrue(shadowOf(dashboard).clickMenuItem(R.id.share));
        // Share starts a chooser, and the actual send intent travels inside it as EXTRA_INTENT.
        final Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Nature", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void leavingTheDashboardReleasesItsViews() {
        // The controller is kept, not just its activity, so the test can drive the later lifecycle
        // steps.
        final ActivityController<Dashboard_000> controller = Screens.dashboard();
        // The views are captured before destroy because afterwards these references are the only
        // way to inspect them.
        final ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
        final RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recycler);
        controller.pause().stop().destroy();
        // After destroy the content frame is empty and the grid has dropped both its adapter and
        // its child views.
        assertEquals(0, content.getChildCount());
        assertNull(grid.getAdapter());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void upShowsWhenTheParentIsReachableAndReturnsToTheDashboard() {
        // Screens.gallery reaches this screen by tapping the dashboard's first item, so its parent
        // is on the path.
        final Gallery42611 gallery = Screens.gallery().get();
        // Unlike the dashboard, the gallery has DISPLAY_HOME_AS_UP set.
        assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(shadowOf(gallery).clickMenuItem(android.R.id.home));
        final Intent up = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Dashboard_000.class.getName(), up.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing dashboard instead of
        // stacking a new one, and the gallery must finish itself.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(gallery.isFinishing());
    }
}
