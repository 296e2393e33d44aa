package com.garvevik.nature;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here, where Robolectric is its host: resolves the manifest's launcher intent,
 * starts that activity with the app's own Application, and prints what the first screen shows.
 * Run it with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        final ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        final AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        final RecyclerView items = activity.findViewById(R.id.recycler);
        for (int i = 0; i < items.getChildCount(); i++) {
            System.out.println("Item:   " + ((TextView) items.getChildAt(i).findViewById(R.id.item_title)).getText());
        }
    }
}
