/*
 * inflate creates dashboard_item without attaching it, and the constructor looks up the three
 * views with ids once. The layout has no variables, so setVariable rejects every id, field changes
 * are ignored and executeBindings has nothing to run.
 */
package com.garvevik.nature.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvevik.nature.R;

/**
 * The binding of layout/dashboard_item.xml, written as the data-binding compiler would make it:
 * a field for each view with an id, and no variables.
 */
public class DashboardItemBinding extends ViewDataBinding {

    public final CardView itemRoot;
    public final ImageView itemImage;
    public final TextView itemTitle;

    public DashboardItemBinding(View root) {
        // Passes no DataBindingComponent and 0 for the number of observed local fields, since
        // there is nothing to observe.
        super(null, root, 0);
        itemRoot = root.findViewById(R.id.item_root);
        itemImage = root.findViewById(R.id.item_image);
        itemTitle = root.findViewById(R.id.item_title);
    }

    public static DashboardItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Not attached to the parent, because RecyclerView adds item views itself.
        return new DashboardItemBinding(inflater.inflate(R.layout.dashboard_item, parent, false));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for any id, because the layout declares no variables.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
