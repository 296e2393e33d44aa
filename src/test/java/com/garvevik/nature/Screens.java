/*
 * Drives the app from its launcher intent down to each screen by tapping grid items, so every test
 * starts a screen with the same intent and extras a user's tap would produce. Each step builds the
 * next activity from the intent the previous one recorded, then idles the main looper so posted
 * layout and loading work has run before the caller inspects it. It also supplies helpers to build
 * a view's context menu, pick a menu item by group id, and poll for asynchronous results.
 */
package com.garvevik.nature;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Reaches each screen from the app's start, the way a user does.
 */
final class Screens {

    /**
     * setup runs the activity through create, start and resume until visible, and the idle
     * afterwards lets the grid finish its first layout.
     */
    static ActivityController<Dashboard_000> dashboard() {
        final ActivityController<Dashboard_000> c = Robolectric.buildActivity(Dashboard_000.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /**
     * The gallery is the dashboard's item at position 0.
     */
    static ActivityController<Gallery42611> gallery() {
        return follow(dashboard().get(), 0, Gallery42611.class);
    }

    /**
     * The index picks which gallery cell is tapped and so which photo the viewer opens.
     */
    static ActivityController<Gallery42611_Content> viewer(int index) {
        return follow(gallery().get(), index, Gallery42611_Content.class);
    }

    /** Taps the item at that position of the screen's grid and starts the activity it asks for. */
    static <T extends Activity> ActivityController<T> follow(Activity from, int position, Class<T> to) {
        ((RecyclerView) from.findViewById(R.id.recycler)).getChildAt(position).performClick();
        // The tap only records the intent; building the target from that same intent carries its
        // extras, such as the tapped position, into the new activity.
        final Intent next = shadowOf(from).getNextStartedActivity();
        final ActivityController<T> c = Robolectric.buildActivity(to, next).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /** The context menu that a long press on the view opens. */
    static ContextMenu contextMenu(View view) {
        // The view's own context-menu listeners fill this menu, just as a long press would.
        final ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        view.createContextMenu(menu);
        return menu;
    }

    /**
     * Returns the first item whose group id matches, or null when none does.
     */
    static MenuItem item(ContextMenu menu, int groupId) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * Polls at most 500 times, sleeping 10 ms and idling the main looper each time, about five
     * seconds in all. On timeout it returns quietly, so the caller's next assertion is what fails.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Private so the class is used only through its static helpers.
     */
    private Screens() {
    }
}
