package com.garvevik.nature;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Locale;

/**
 * Base of every screen: sets the content view through the setContentView() hook, puts the app bar
 * that the theme's app_bar_layout names above it, and handles Up.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected View toolbarView;
    protected boolean sharedElementTransitions = Build.VERSION.SDK_INT >= 21;

    /**
     * Tells whether the activity's theme belongs to the named family, such as "material".
     */
    public static class ThemeHelper {
        public boolean isThemeActive(Activity activity, String themeName) {
            try {
                final int themeId = activity.getPackageManager()
                        .getActivityInfo(activity.getComponentName(), 0).getThemeResource();
                return themeId != 0 && activity.getResources().getResourceEntryName(themeId)
                        .toLowerCase(Locale.US).contains(themeName);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    protected abstract void setContentView();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Loads what waits for the screen to be shown, such as the banners.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        if (getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawableResource(R.color.window_background);
        }
        setContentView();
        if (isToolbarEnabled()) {
            final ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            root.addView(getLayoutInflater().inflate(
                    ActivityResolver.getResourceId(getTheme(), R.attr.app_bar_layout), root, false), 0);
            toolbarView = findViewById(R.id.toolbar);
            setSupportActionBar((Toolbar) toolbarView);
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
        getWindow().getDecorView().post(this::onDelayedAdLoad);
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /**
     * Up returns to the dashboard when it lists this screen, else to the screen below this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            if (Arrays.asList(getParentClassNamesArray()).contains(getClass().getName())) {
                startActivity(Dashboard_000.createIntent(this));
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
