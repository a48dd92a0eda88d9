/*
 * Holds the two TextViews of the view_lpms_detail_biography_container layout, lpmsDetailBiography
 * and lpmsDetailBiographyMore, under a LinearLayout root. bind finds both by id and throws a
 * NullPointerException naming the first one missing. Both inflate overloads end in bind.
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

public final class ViewLpmsDetailBiographyContainerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView lpmsDetailBiography;

    @NonNull
    public final TextView lpmsDetailBiographyMore;

    private ViewLpmsDetailBiographyContainerBinding(@NonNull LinearLayout rootView,
            @NonNull TextView lpmsDetailBiography, @NonNull TextView lpmsDetailBiographyMore) {
        this.rootView = rootView;
        this.lpmsDetailBiography = lpmsDetailBiography;
        this.lpmsDetailBiographyMore = lpmsDetailBiographyMore;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewLpmsDetailBiographyContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // Calls the three-argument overload with a null parent and false, so the root comes back
        // unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewLpmsDetailBiographyContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only supplies layout params to the inflated root at this point;
        // attaching is a separate step.
        View root = inflater.inflate(LayoutIds.view_lpms_detail_biography_container, parent, false);
        // attachToParent set to true with a null parent throws NullPointerException at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewLpmsDetailBiographyContainerBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below.
        int id;
        // The biography text is looked up before the more link; when both are absent, the
        // exception names lpms_detail_biography.
        missingId: {
            id = ViewIds.lpms_detail_biography;
            TextView lpmsDetailBiography = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailBiography == null) {
                break missingId;
            }

            id = ViewIds.lpms_detail_biography_more;
            TextView lpmsDetailBiographyMore = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailBiographyMore == null) {
                break missingId;
            }

            // Construction happens only after both lookups return non-null, which backs the
            // NonNull fields. The cast throws ClassCastException for a root that is not a
            // LinearLayout.
            return new ViewLpmsDetailBiographyContainerBinding((LinearLayout) rootView,
                    lpmsDetailBiography, lpmsDetailBiographyMore);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
