/*
 * ImageCache.getDrawable starts the task on the thread pool with itself as the only parameter.
 * doInBackground keeps that cache and decodes the asset. onPostExecute runs on the main thread,
 * caches the result, and sets it only if the view's tag still equals path, then clears the tag.
 */
package com.garvevik.nature;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the main thread, caches it, and shows it on the view if the view's tag
 * still holds that path.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {

    private final ImageView view;
    private final String path;
    private ImageCache cache;

    public ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... caches) {
        cache = caches[0];
        try (InputStream in = view.getContext().getAssets().open(path)) {
            return new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing or unreadable asset yields null, which onPostExecute skips. Nothing is
            // cached, so the next getDrawable for this path starts a new task.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        cache.put(path, drawable);
        if (path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
