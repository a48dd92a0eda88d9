/*
 * Collects the three TextViews of view_lpms_detail_info_container (lpmsDetailInfo, lpmsDetailInfo1
 * and lpmsDetailInfo2) under a LinearLayout root into one final holder. The inflate overloads
 * inflate the layout, optionally attach it, and pass it to bind. bind either returns the holder
 * with all three references or throws a NullPointerException naming the missing id.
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

public final class ViewLpmsDetailInfoContainerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView lpmsDetailInfo;

    @NonNull
    public final TextView lpmsDetailInfo1;

    @NonNull
    public final TextView lpmsDetailInfo2;

    private ViewLpmsDetailInfoContainerBinding(@NonNull LinearLayout rootView,
            @NonNull TextView lpmsDetailInfo, @NonNull TextView lpmsDetailInfo1,
            @NonNull TextView lpmsDetailInfo2) {
        this.rootView = rootView;
        this.lpmsDetailInfo = lpmsDetailInfo;
        this.lpmsDetailInfo1 = lpmsDetailInfo1;
        this.lpmsDetailInfo2 = lpmsDetailInfo2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewLpmsDetailInfoContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attach; the caller places getRoot() in a hierarchy
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewLpmsDetailInfoContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build the root's layout params
        // from the parent, while the check below decides attachment.
        View root = inflater.inflate(LayoutIds.view_lpms_detail_info_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewLpmsDetailInfoContainerBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below.
        int id;
        // Lookup order is info, info1, info2. The first null ends the block, so at most one id is
        // ever reported.
        missingId: {
            id = ViewIds.lpms_detail_info;
            TextView lpmsDetailInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailInfo == null) {
                break missingId;
            }

            id = ViewIds.lpms_detail_info1;
            TextView lpmsDetailInfo1 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailInfo1 == null) {
                break missingId;
            }

            id = ViewIds.lpms_detail_info2;
            TextView lpmsDetailInfo2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailInfo2 == null) {
                break missingId;
            }

            // The root is cast, not looked up; a root that is not a LinearLayout throws
            // ClassCastException after the three lookups succeed.
            return new ViewLpmsDetailInfoContainerBinding((LinearLayout) rootView, lpmsDetailInfo,
                    lpmsDetailInfo1, lpmsDetailInfo2);
        }
        // Reached only through a break, never after the return, so id always names a view that was
        // just looked up and found null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
