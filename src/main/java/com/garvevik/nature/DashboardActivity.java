/*
 * onCreate builds the grid after AndromoActivity has set the content view and app bar. It takes
 * the span count from getSpanCount and the scroll direction from getLayoutStyle, adds optional
 * spacing and a background, then the subclass's adapter, and a banner when ads are on. The options
 * menu can add a share action that sends the app's name as plain text through a chooser; other
 * items fall through to AndromoActivity's Up handling.
 */
package com.garvevik.nature;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

/**
 * A screen that shows its sections as a grid of cards, laid out by the layout, span and decoration
 * hooks.
 */
public abstract class DashboardActivity extends AndromoActivity implements ActivityNavigator {

    protected abstract boolean isRootDashboard();

    protected abstract boolean isShareActionEnabled();

    protected abstract boolean isHiddenActivity();

    protected abstract boolean getShowAdsOnDashboard();

    protected abstract int getDecorationType();

    protected abstract float getDecorationSize();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutStyle();

    protected abstract boolean getBackgroundImageEnabled();

    protected abstract int getBackgroundImageDrawableId();

    protected abstract DashboardAdapter createAdapter();

    public abstract ItemBindingUtils getItemBindingUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This call must come first, because the base class sets the content view there;
        // R.id.recycler and contentAdLayout can only be found after it.
        super.onCreate(savedInstanceState);
        final RecyclerView recyclerView = findViewById(R.id.recycler);
        // Layout style 0 scrolls vertically and any other value scrolls horizontally. The span
        // count is fixed here, and DashboardAdapter later reads it from this manager to size item
        // images.
        recyclerView.setLayoutManager(new GridLayoutManager(this, getSpanCount(),
                getLayoutStyle() == 0 ? GridLayoutManager.VERTICAL : GridLayoutManager.HORIZONTAL, false));
        // Decoration type 0 means no spacing. Any other type gets the same SpacingDecoration of
        // getDecorationSize() dp.
        if (getDecorationType() != 0) {
            recyclerView.addItemDecoration(new SpacingDecoration(this, getDecorationSize()));
        }
        if (getBackgroundImageEnabled()) {
            recyclerView.setBackgroundResource(getBackgroundImageDrawableId());
        }
        // Set after the layout manager, because the adapter casts and reads that GridLayoutManager
        // when it creates holders.
        recyclerView.setAdapter(createAdapter());
        if (getShowAdsOnDashboard()) {
            AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
        }
    }

    /**
     * The layout's columns, or with a natural span size as many spans of at least the minimum span
     * size (and at most the maximum one, when it is not 0) as the screen's width in dp holds, kept
     * between the minimum spans and the maximum for the orientation.
     */
    int getSpanCount() {
        // Example: a screen 411 dp wide with minimum span size 120 and maximum span size 0 gives
        // 411/120 = 3.4, truncated to 3. With a portrait maximum of 2 and minimum spans of 1, the
        // result is 2.
        if (!getLayoutMatchNaturalSpanSize()) {
            return getLayoutColumns();
        }
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float widthDp = metrics.widthPixels / metrics.density;
        // Truncating keeps each span at least the minimum size wide.
        int spans = (int) (widthDp / getLayoutMinSpanSize());
        if (getLayoutMaxSpanSize() > 0) {
            // The ceiling is the fewest spans that keep each one no wider than the maximum, and
            // the larger count wins. With a maximum of 100, 411/100 rounds up to 5, which beats 3.
            spans = Math.max(spans, (int) Math.ceil(widthDp / getLayoutMaxSpanSize()));
        }
        final int maxSpans = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        // The orientation maximum is applied first and the minimum spans last, so when the two
        // conflict the minimum wins.
        return Math.max(getLayoutMinSpans(), Math.min(maxSpans, spans));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isShareActionEnabled()) {
            menu.add(0, R.id.share, 0, R.string.options_menu_share)
                    .setIcon(R.drawable.ic_share_black_24dp)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // R.id.share only exists when isShareActionEnabled() added it in onCreateOptionsMenu.
        if (item.getItemId() == R.id.share) {
            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            startActivity(Intent.createChooser(share, getString(R.string.share_using)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
