/*
 * newInstance puts the path, title and caption in the arguments and the caption flag in a field.
 * onCreate takes the flag from saved state after a recreation, onCreateView fills the views and
 * applies the flag, and onSaveInstanceState writes the flag back. setCaptionsShown may be called
 * before the views exist: it records the flag, and onCreateView applies it.
 */
package com.garvevik.nature;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo viewer: the photo, loaded with Glide from the assets, with its title and
 * caption, which can be hidden.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String KEY_CAPTIONS_SHOWN = "captionsShown";

    private boolean captionsShown;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
            boolean captionsShown, ImageCache imageCache) {
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        fragment.setArguments(args);
        // Kept only in a field. After a system recreation the flag comes back through the saved
        // state read in onCreate, not through the arguments.
        fragment.captionsShown = captionsShown;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean(KEY_CAPTIONS_SHOWN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        final ImageView photo = view.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + getArguments().getString(ARG_PATH))).into(photo);
        // A long press on the photo opens the host activity's context menu.
        getActivity().registerForContextMenu(photo);
        titleView = view.findViewById(R.id.title);
        titleView.setText(getArguments().getString(ARG_TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(getArguments().getString(ARG_CAPTION));
        // Forced so the new views take the stored visibility even though the flag itself has not
        // changed.
        setCaptionsShown(captionsShown, true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_CAPTIONS_SHOWN, captionsShown);
    }

    /**
     * Shows or hides the title and caption; the views are touched only when the state changes or
     * when forced.
     */
    public void setCaptionsShown(boolean shown, boolean force) {
        // Without force, a call that matches the current flag does nothing.
        if (shown == captionsShown && !force) {
            return;
        }
        captionsShown = shown;
        // The views are null before onCreateView, so only the flag is stored here and onCreateView
        // applies it later.
        if (titleView != null) {
            final int visibility = shown ? View.VISIBLE : View.GONE;
            titleView.setVisibility(visibility);
            captionView.setVisibility(visibility);
        }
    }
}
