/*
 * Wraps the view_create_new_playlist layout, a RelativeLayout root holding one TextView, so
 * callers reach that TextView through a typed field instead of a lookup. The inflate overloads
 * feed the inflated root to bind, which either returns the holder or throws a NullPointerException
 * naming the missing id.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewCreateNewPlaylistBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView tidalCreateNewPlaylist;

    private ViewCreateNewPlaylistBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView tidalCreateNewPlaylist) {
        this.rootView = rootView;
        this.tidalCreateNewPlaylist = tidalCreateNewPlaylist;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCreateNewPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewCreateNewPlaylistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and adding the view afterward means the root gets the
        // parent's layout params whether or not it is attached.
        View root = inflater.inflate(LayoutIds.view_create_new_playlist, parent, false);
        if (attachToParent) {
            // Requires a non-null parent; addView on a null parent throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCreateNewPlaylistBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below.
        int id;
        // With only one lookup, the id reported on failure is always tidal_create_new_playlist.
        missingId: {
            id = ViewIds.tidal_create_new_playlist;
            TextView tidalCreateNewPlaylist = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tidalCreateNewPlaylist == null) {
                break missingId;
            }

            // A root that is not a RelativeLayout fails this cast with ClassCastException, even
            // after the child was found.
            return new ViewCreateNewPlaylistBinding((RelativeLayout) rootView, tidalCreateNewPlaylist);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
