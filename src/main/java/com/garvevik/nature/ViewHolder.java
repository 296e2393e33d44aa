package com.garvevik.nature;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;

/**
 * One dashboard item; a click on it goes to the listener with this holder.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public final ViewDataBinding binding;

    public ViewHolder(ViewDataBinding binding, final ItemClickListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        itemView.setOnClickListener(v -> listener.onItemClick(v, this));
    }
}
