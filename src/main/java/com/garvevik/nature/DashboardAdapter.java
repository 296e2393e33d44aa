/*
 * The titles, and so the item count, are read once at construction. Each image height is set when
 * its holder is created, from the grid's span count. Each position is bound through the activity's
 * ItemBindingUtils, and clicks go through ViewHolder to the listener.
 */
package com.garvevik.nature;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garvevik.nature.databinding.DashboardItemBinding;

/**
 * The dashboard's items, one for each title of R.array.activity_000_titles, each image as wide as
 * its span and as high as the aspect ratio ("width:height") gives.
 */
public class DashboardAdapter extends RecyclerView.Adapter<ViewHolder> {

    private final DashboardActivity activity;
    private final ItemClickListener listener;
    private final float aspectRatio;
    private final String[] titles;

    public DashboardAdapter(DashboardActivity activity, ItemClickListener listener, String aspectRatio) {
        this.activity = activity;
        this.listener = listener;
        final String[] sides = aspectRatio.split(":");
        // Example: "16:9" gives about 1.778. A string without a colon throws
        // ArrayIndexOutOfBoundsException, and a non-numeric side throws NumberFormatException.
        this.aspectRatio = Float.parseFloat(sides[0]) / Float.parseFloat(sides[1]);
        this.titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        // Ids equal positions, which stay fixed because titles is read only once, above.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final DashboardItemBinding binding = DashboardItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent);
        // The parent is cast to a RecyclerView with a GridLayoutManager, which is what
        // DashboardActivity sets up.
        final int spans = ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
        // This uses the full screen width, not the recycler's width, so decoration spacing is not
        // subtracted. Example: 1080 px, 2 spans and ratio 4:3 give 1080 / (2 × 1.333) = 405 px.
        binding.itemImage.getLayoutParams().height = Math.round(
                parent.getResources().getDisplayMetrics().widthPixels / (spans * aspectRatio));
        return new ViewHolder(binding, listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        activity.getItemBindingUtils().bindItem(holder.binding, titles[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
