/*
 * Gives typed access to the view_lpms_loading layout: a RelativeLayout root holding a FrameLayout
 * container, a LinearLayout foreground container, and two TextViews, a label and a details label.
 * bind finds the four children by id in a fixed order and builds the holder only when all are
 * found. Otherwise it throws a NullPointerException with the first missing id's resource name.
 * Both inflate overloads end in bind.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewLpmsLoadingBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The root is kept only in the private rootView; each public field is a separate child found
     * by id under it.
     */
    @NonNull
    public final FrameLayout flLoadingContainer;

    @NonNull
    public final LinearLayout llForegroundContainer;

    @NonNull
    public final TextView tvDetailsLabel;

    @NonNull
    public final TextView tvLabel;

    private ViewLpmsLoadingBinding(@NonNull RelativeLayout rootView,
            @NonNull FrameLayout flLoadingContainer, @NonNull LinearLayout llForegroundContainer,
            @NonNull TextView tvDetailsLabel, @NonNull TextView tvLabel) {
        this.rootView = rootView;
        this.flLoadingContainer = flLoadingContainer;
        this.llForegroundContainer = llForegroundContainer;
        this.tvDetailsLabel = tvDetailsLabel;
        this.tvLabel = tvLabel;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewLpmsLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and false, so the returned root is detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewLpmsLoadingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false; the parent, if any, only shapes the root's layout params until
        // addView runs below.
        View root = inflater.inflate(LayoutIds.view_lpms_loading, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if parent is null while attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewLpmsLoadingBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below.
        int id;
        // The containers are checked before the labels, in the order fl_loading_container,
        // ll_foreground_container, tv_details_label, tv_label. The first null stops the checks.
        missingId: {
            id = ViewIds.fl_loading_container;
            FrameLayout flLoadingContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (flLoadingContainer == null) {
                break missingId;
            }

            id = ViewIds.ll_foreground_container;
            LinearLayout llForegroundContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (llForegroundContainer == null) {
                break missingId;
            }

            id = ViewIds.tv_details_label;
            TextView tvDetailsLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvDetailsLabel == null) {
                break missingId;
            }

            id = ViewIds.tv_label;
            TextView tvLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvLabel == null) {
                break missingId;
            }

            // All four children were found at this point. A root that is not a RelativeLayout
            // still fails this cast with ClassCastException.
            return new ViewLpmsLoadingBinding((RelativeLayout) rootView, flLoadingContainer,
                    llForegroundContainer, tvDetailsLabel, tvLabel);
        }
        // Only a break reaches here, so id is the lookup that returned null. For example, with
        // only tv_label absent, the message names tv_label.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
