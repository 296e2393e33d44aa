/*
 * Configures a root dashboard screen whose grid tiles each open another activity named in a string
 * array resource. Its many overrides hand fixed values to the DashboardActivity base class:
 * toolbar, share action, ads, grid spans and decoration. A tile click arrives through
 * onItemClick(View, ViewHolder), which maps the adapter position to a class name and launches that
 * activity via ActivityLauncher. When sharedElementTransitions is set, it first tags the tile's
 * views with transition names. On destroy, the view tree is walked to drop drawable callbacks and
 * child views.
 */
package com.garvevik.nature;

import android.content.Context;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevik.nature.databinding.DashboardItemBinding;

import java.util.ArrayList;
import java.util.List;

public class Dashboard_000
extends DashboardActivity
implements ItemClickListener, ActivityNavigator {

    private boolean visible = true;
    private boolean active = true;
    /**
     * Constant true, so isRootDashboard() always reports this screen as the root dashboard.
     */
    private static final boolean rootDashboardFlag = true;
    /**
     * Shared by all instances of this class; it is created on the first getItemBindingUtils() call
     * and reused after that.
     */
    private static ItemBindingUtilsImpl itemBindingUtils;
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android close the activities above an existing instance of
     * this dashboard in the task and deliver the intent to that instance, rather than stacking a
     * new copy.
     */
    public static Intent createIntent(Context context) {
        final Intent i = new Intent(context, Dashboard_000.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    /**
     * Walks the view tree depth-first. Each view's background drawable has its callback cleared so
     * it no longer points back at the view. Each group's children are processed before
     * removeAllViews() detaches them. A null view ends that branch at once.
     */
    private void unbindDrawables(View view) {
        if(view == null) return;
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            // Children are removed only after this loop, so the child count stays stable while
            // iterating.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Dashboard_000_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    @Override
    protected boolean isRootDashboard() {
        return rootDashboardFlag;
    }

    @Override
    protected boolean isParentReachable() {
        // Always false here, since isRootDashboard() returns true; the theme check is never
        // reached.
        return !isRootDashboard() && themeHelper.isThemeActive(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isShareActionEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isHiddenActivity() {
        return false;
    }

    @Override
    protected boolean getShowAdsOnDashboard() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Dashboard_000_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected int getLayoutColumns() {
        return 4;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0F;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }

    @Override
    protected float getDecorationSize() {
        return 4.0F;
    }

    @Override
    protected boolean getBackgroundImageEnabled() {
        return false;
    }

    @Override
    protected int getBackgroundImageDrawableId() {
        return 0;
    }

    /**
     * Reads the same resource array as getClassNamesArray, so parent and item class names come
     * from one list.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public String[] getClassNamesArray(Context context) {
        return context.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected DashboardAdapter createAdapter() {
        return new DashboardAdapter(this, this, "3:1");
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (itemBindingUtils == null) {
            itemBindingUtils = new ItemBindingUtilsImpl();
        }
        return itemBindingUtils;
    }

    public Class<DashboardItemBinding> getItemBindingClass() {
        return DashboardItemBinding.class;
    }

    public DashboardItemBinding getBinding(ViewDataBinding b) {
        // Class.cast throws ClassCastException when the binding is not a DashboardItemBinding; it
        // does not return null.
        return DashboardItemBinding.class.cast(b);
    }

    @Override
    public void onItemClick(View v, ViewHolder holder) {
        // Unpacks the holder's adapter position, item id and binding and passes them to the
        // overload below.
        onItemClick(v, holder.getAdapterPosition(), holder.getItemId(), holder.binding);
    }

    /**
     * Launches the activity whose class name sits at the clicked position in the class-names
     * array; positions at or past the array length do nothing. Example: with three class names,
     * position 2 launches the third and position 3 is ignored. After a launch the shared
     * ItemTransitionState is reset to inactive with index 0.
     */
    public void onItemClick(View v, int position, long id, ViewDataBinding binding) {
        getResources().getStringArray(R.array.activity_000_titles);
        final String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
        if (position < classNames.length) {
            String className = null;
            if (sharedElementTransitions) {
                // Looks up the target activity's app bar layout attribute to choose which
                // transitions fit; any layout other than the three listed leaves both flags false.
                final int appBarStyle = ActivityResolver.getResourceId(ActivityResolver.forClassName(this,
                        classNames[position]), R.attr.app_bar_layout);
                boolean imageTransition = false;
                boolean collapsingToolbarTransition = false;
                switch (appBarStyle) {
                    case R.layout.collapsing_app_bar_with_image:
                        imageTransition = false;
                        collapsingToolbarTransition = true;
                        break;
                    case R.layout.collapsing_app_bar_no_image:
                        imageTransition = true;
                        collapsingToolbarTransition = true;
                        break;
                    case R.layout.standard_app_bar_no_image:
                        imageTransition = true;
                        collapsingToolbarTransition = false;
                        break;
                }
                // Assumes the binding is a DashboardItemBinding; each of its views is null-checked
                // before use.
                final DashboardItemBinding b = (DashboardItemBinding) binding;
                final CardView cv = b.itemRoot;
                if (cv != null) {
                    // Appending the item id gives each tile's views distinct transition names; for
                    // example, id 7 gives item_root_7.
                    ViewCompat.setTransitionName(cv, "item_root_" + id);
                }
                final ImageView iv = b.itemImage;
                if (iv != null) {
                    ViewCompat.setTransitionName(iv, "item_image_" + id);
                }
                final View statusBar = findViewById(android.R.id.statusBarBackground);
                final View navigationBar = findViewById(android.R.id.navigationBarBackground);
                final List<Pair> transitionElements = new ArrayList<>(8);
                if (iv != null) {
                    // The image is paired with activity_image only when its drawable is not a
                    // plain ColorDrawable and imageTransition is false, as with
                    // collapsing_app_bar_with_image or an unlisted layout; otherwise it is paired
                    // with app_bar_layout.
                    transitionElements.add(Pair.create(iv,
                            (!(iv.getDrawable() instanceof ColorDrawable)) && !imageTransition ?
                                "activity_image" : "app_bar_layout"));
                }
                final TextView tv = b.itemTitle;
                if (tv != null) {
                    ViewCompat.setTransitionName(tv, "item_title_" + id);
                    // The title is paired with collapsing_toolbar for both collapsing layouts and
                    // with toolbar otherwise.
                    transitionElements.add(Pair.create(tv,
                            collapsingToolbarTransition ?
                                "collapsing_toolbar" :
                                "toolbar"));
                }
                transitionElements.add(Pair.create(statusBar,
                        "android:status:background"));
                transitionElements.add(Pair.create(navigationBar,
                        "android:navigation:background"));
                transitionElements.add(Pair.create(toolbarView, "toolbar"));
                className = classNames[position];
                transitionElements.toArray(new Pair[transitionElements.size()]);
                ActivityLauncher.start(this, className);
            } else {
                className = classNames[position];
                ActivityLauncher.start(this, className);
            }
            ItemTransitionState.active = false;
            ItemTransitionState.index = 0;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears drawable callbacks and child views of the content root before the base class
        // teardown runs.
        unbindDrawables(findViewById(android.R.id.content));
        super.onDestroy();
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.material_dashboard_vertical_main);
    }
}
