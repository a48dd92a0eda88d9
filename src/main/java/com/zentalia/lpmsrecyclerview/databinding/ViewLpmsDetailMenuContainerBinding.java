/*
 * Binds the view_lpms_detail_menu_container layout: a RelativeLayout root with six ImageViews
 * named one, two, three, four, play and shuffle. bind resolves all six by id and builds the holder
 * only if every one is present. The first absence throws a NullPointerException with that view's
 * resource name. The inflate overloads produce the root and pass it through bind, so they fail the
 * same way.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ViewLpmsDetailMenuContainerBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The fields appear in alphabetical order of their names. bind checks them in that same order,
     * and the constructor takes its parameters in that order too.
     */
    @NonNull
    public final ImageView lpmsDetailMenuFour;

    @NonNull
    public final ImageView lpmsDetailMenuOne;

    @NonNull
    public final ImageView lpmsDetailMenuPlay;

    @NonNull
    public final ImageView lpmsDetailMenuShuffle;

    @NonNull
    public final ImageView lpmsDetailMenuThree;

    @NonNull
    public final ImageView lpmsDetailMenuTwo;

    /**
     * The parameters are positional and all ImageView, so swapping two arguments still compiles.
     * The call in bind passes them in the same alphabetical order as the fields.
     */
    private ViewLpmsDetailMenuContainerBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageView lpmsDetailMenuFour, @NonNull ImageView lpmsDetailMenuOne,
            @NonNull ImageView lpmsDetailMenuPlay, @NonNull ImageView lpmsDetailMenuShuffle,
            @NonNull ImageView lpmsDetailMenuThree, @NonNull ImageView lpmsDetailMenuTwo) {
        this.rootView = rootView;
        this.lpmsDetailMenuFour = lpmsDetailMenuFour;
        this.lpmsDetailMenuOne = lpmsDetailMenuOne;
        this.lpmsDetailMenuPlay = lpmsDetailMenuPlay;
        this.lpmsDetailMenuShuffle = lpmsDetailMenuShuffle;
        this.lpmsDetailMenuThree = lpmsDetailMenuThree;
        this.lpmsDetailMenuTwo = lpmsDetailMenuTwo;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewLpmsDetailMenuContainerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewLpmsDetailMenuContainerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies only layout params here. Attachment, if requested, happens in addView
        // below and needs parent to be non-null.
        View root = inflater.inflate(LayoutIds.view_lpms_detail_menu_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewLpmsDetailMenuContainerBinding bind(@NonNull View rootView) {
        // Any missing child view breaks out to the error below.
        int id;
        // Checks run four, one, play, shuffle, three, two. If menu_one and menu_two are both
        // missing, the message names lpms_detail_menu_one, because the break occurs on the first
        // null.
        missingId: {
            id = ViewIds.lpms_detail_menu_four;
            ImageView lpmsDetailMenuFour = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailMenuFour == null) {
                break missingId;
            }

            id = ViewIds.lpms_detail_menu_one;
            ImageView lpmsDetailMenuOne = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailMenuOne == null) {
                break missingId;
            }

            id = ViewIds.lpms_detail_menu_play;
            ImageView lpmsDetailMenuPlay = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailMenuPlay == null) {
                break missingId;
            }

            id = ViewIds.lpms_detail_menu_shuffle;
            ImageView lpmsDetailMenuShuffle = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailMenuShuffle == null) {
                break missingId;
            }

            id = ViewIds.lpms_detail_menu_three;
            ImageView lpmsDetailMenuThree = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailMenuThree == null) {
                break missingId;
            }

            id = ViewIds.lpms_detail_menu_two;
            ImageView lpmsDetailMenuTwo = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (lpmsDetailMenuTwo == null) {
                break missingId;
            }

            // Reached only when all six lookups succeed; a root that is not a RelativeLayout
            // throws ClassCastException here.
            return new ViewLpmsDetailMenuContainerBinding((RelativeLayout) rootView,
                    lpmsDetailMenuFour, lpmsDetailMenuOne, lpmsDetailMenuPlay, lpmsDetailMenuShuffle,
                    lpmsDetailMenuThree, lpmsDetailMenuTwo);
        }
        // id still holds the id of the lookup that broke out, so the name matches the first
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
