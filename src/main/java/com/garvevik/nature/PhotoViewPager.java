package com.garvevik.nature;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo viewer's pager.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * The page view that a gesture is acting on; cleared when another page is selected.
     */
    View currentTarget;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
