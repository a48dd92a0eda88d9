/*
 * Wraps the view_lpms_detail_subtitle_container layout, a LinearLayout root with three TextViews:
 * lpmsDetailSubtitle, lpmsDetailSubtitle1 and lpmsDetailSubtitle2. inflate creates the tree, and
 * bind checks each child by id. bind returns a holder with all three views or throws a
 * NullPointerException that names the first absent id.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewLpmsDetailSubtitleContainerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView lpmsDetailSubtitle;

    @NonNull
    public final TextView lpmsDetailSubtitle1;

    @NonNull
    public final TextView lpmsDetailSubtitle2;

    private ViewLpmsDetailSubtitleContainerBinding(@NonNull LinearLayout rootView,
            @NonNull TextView lpmsDetailSubtitle, @NonNull TextView lpmsDetailSubtitle1,
            @NonNull TextView lpmsDetailSubtitle2) {
        this.rootView = rootView;
        this.lpmsDetailSubtitle = lpmsDetailSubtitle;
        this.lpmsDetailSubtitle1 = lpmsDetailSubtitle1;
        this.lpmsDetailSubtitle2 = lpmsDetailSubtitle2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewLpmsDetailSubtitleContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root gets no parent-derived layout params and is not attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewLpmsDetailSubtitleContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.view_lpms_detail_subtitle_container, parent, false);
        // Adds the root to the parent only when asked; with attachToParent false, the caller must
        // attach getRoot() itself.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewLpmsDetailSubtitleContainerBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below.
        int id;
        // Each assignment to id comes right before its lookup, so on a break id matches the view
        // that failed. subtitle is tried first and subtitle2 last.
        missingId: {
            id = ViewIds.lpms_detail_subtitle;
            TextView lpmsDetailSubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailSubtitle == null) {
                break missingId;
            }

            id = ViewIds.lpms_detail_subtitle1;
            TextView lpmsDetailSubtitle1 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailSubtitle1 == null) {
                break missingId;
            }

            id = ViewIds.lpms_detail_subtitle2;
            TextView lpmsDetailSubtitle2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailSubtitle2 == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, not looked up; any other root type throws
            // ClassCastException.
            return new ViewLpmsDetailSubtitleContainerBinding((LinearLayout) rootView,
                    lpmsDetailSubtitle, lpmsDetailSubtitle1, lpmsDetailSubtitle2);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException even though nothing is dereferenced, so code
        // handling a missing view must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
