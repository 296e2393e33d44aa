package com.garvevik.nature;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Images decoded from the assets, kept in memory by asset path, up to an eighth of the app's
 * memory class.
 */
public final class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(int maxBytes) {
        drawables = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String path, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            final int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            instance = new ImageCache(memoryClass * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * The cached image of that path; null when there is none yet, after starting the task that
     * loads it.
     */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task) {
        final BitmapDrawable drawable = drawables.get(path);
        if (drawable == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
