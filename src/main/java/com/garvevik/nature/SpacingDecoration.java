package com.garvevik.nature;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Keeps the given number of dp between the items of a list or grid: half of it on each side of
 * every item.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public SpacingDecoration(Context context, float spacingDp) {
        halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
