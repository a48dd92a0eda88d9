/*
 * Holds typed references to the views of the pop_lpms_preset layout: a LinearLayout root with a
 * close ImageView, a name TextView and a RecyclerView. Both inflate overloads inflate the layout
 * and hand the root to bind. bind looks up each child by id and builds the holder only when all
 * three are found; otherwise it throws a NullPointerException naming the first missing id. The
 * fields are final and set once in the private constructor, so a holder always refers to one
 * inflated tree.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PopLpmsPresetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView lpmsPresetClose;

    @NonNull
    public final TextView lpmsPresetName;

    @NonNull
    public final RecyclerView lpmsPresetRv;

    private PopLpmsPresetBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView lpmsPresetClose,
            @NonNull TextView lpmsPresetName,
            @NonNull RecyclerView lpmsPresetRv) {
        this.rootView = rootView;
        this.lpmsPresetClose = lpmsPresetClose;
        this.lpmsPresetName = lpmsPresetName;
        this.lpmsPresetRv = lpmsPresetRv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopLpmsPresetBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root comes back detached and without layout
        // params taken from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopLpmsPresetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root;
        // attachment happens below. parent must be non-null whenever attachToParent is true, or
        // addView throws a NullPointerException.
        View root = inflater.inflate(LayoutIds.pop_lpms_preset, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopLpmsPresetBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below.
        int id;
        // The labeled block lets each failed lookup skip the return and fall through to the throw,
        // with id still set to the id being looked up. If close and name are both missing, the
        // message names lpms_preset_close, because it is tried first.
        missingId: {
            id = ViewIds.lpms_preset_close;
            ImageView lpmsPresetClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsPresetClose == null) {
                break missingId;
            }

            id = ViewIds.lpms_preset_name;
            TextView lpmsPresetName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsPresetName == null) {
                break missingId;
            }

            id = ViewIds.lpms_preset_rv;
            RecyclerView lpmsPresetRv = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsPresetRv == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the view passed in is not a LinearLayout, even
            // when all three children were found.
            return new PopLpmsPresetBinding((LinearLayout) rootView, lpmsPresetClose, lpmsPresetName,
                    lpmsPresetRv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
