/*
 * Binds the detail screen layout: a CoordinatorLayout root with an app bar, collapsing toolbar,
 * toolbar, four cover images in a container, an empty-state text, an LPRecyclerView list and four
 * sections that have their own binding classes. bind resolves each view in a fixed order; for each
 * section it finds the section's root view and passes it to that section's bind, storing the
 * nested binding instead of the view. Any missing view stops bind with a NullPointerException
 * naming its ID, so no binding is created with a null field.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmsrecyclerview.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutCustomViewBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final TextView emptyDec;

  public final AppBarLayout lpmsDetailAppbar;

  /**
   * Holds the section's binding object rather than a view; the section root found in bind is
   * passed to that binding's bind.
   */
  public final ViewLpmsDetailBiographyContainerBinding lpmsDetailBiographyContainer;

  public final CollapsingToolbarLayout lpmsDetailCollapsingToolbar;

  public final ImageView lpmsDetailCover;

  public final ImageView lpmsDetailCover1;

  public final ImageView lpmsDetailCover2;

  public final ImageView lpmsDetailCover3;

  public final FrameLayout lpmsDetailCoverContainer;

  public final ViewLpmsDetailInfoContainerBinding lpmsDetailInfoContainer;

  /**
   * Cast directly to LPRecyclerView in bind, so a view of another class at this ID throws
   * ClassCastException.
   */
  public final LPRecyclerView lpmsDetailList;

  public final ViewLpmsDetailMenuContainerBinding lpmsDetailMenuContainer;

  public final ViewLpmsDetailSubtitleContainerBinding lpmsDetailSubtitleContainer;

  public final Toolbar lpmsDetailToolbar;

  private LayoutCustomViewBinding(CoordinatorLayout rootView, TextView emptyDec,
      AppBarLayout lpmsDetailAppbar,
      ViewLpmsDetailBiographyContainerBinding lpmsDetailBiographyContainer,
      CollapsingToolbarLayout lpmsDetailCollapsingToolbar,
      ImageView lpmsDetailCover, ImageView lpmsDetailCover1,
      ImageView lpmsDetailCover2, ImageView lpmsDetailCover3,
      FrameLayout lpmsDetailCoverContainer,
      ViewLpmsDetailInfoContainerBinding lpmsDetailInfoContainer,
      LPRecyclerView lpmsDetailList,
      ViewLpmsDetailMenuContainerBinding lpmsDetailMenuContainer,
      ViewLpmsDetailSubtitleContainerBinding lpmsDetailSubtitleContainer,
      Toolbar lpmsDetailToolbar) {
    this.rootView = rootView;
    this.emptyDec = emptyDec;
    this.lpmsDetailAppbar = lpmsDetailAppbar;
    this.lpmsDetailBiographyContainer = lpmsDetailBiographyContainer;
    this.lpmsDetailCollapsingToolbar = lpmsDetailCollapsingToolbar;
    this.lpmsDetailCover = lpmsDetailCover;
    this.lpmsDetailCover1 = lpmsDetailCover1;
    this.lpmsDetailCover2 = lpmsDetailCover2;
    this.lpmsDetailCover3 = lpmsDetailCover3;
    this.lpmsDetailCoverContainer = lpmsDetailCoverContainer;
    this.lpmsDetailInfoContainer = lpmsDetailInfoContainer;
    this.lpmsDetailList = lpmsDetailList;
    this.lpmsDetailMenuContainer = lpmsDetailMenuContainer;
    this.lpmsDetailSubtitleContainer = lpmsDetailSubtitleContainer;
    this.lpmsDetailToolbar = lpmsDetailToolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static LayoutCustomViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LayoutCustomViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false; when attachToParent is true, addView attaches it, which
    // fails if parent is null.
    View root = inflater.inflate(LayoutIds.layoutCustomView, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutCustomViewBinding bind(View rootView) {
    int id;
    // id is reassigned before each lookup, so after any break it names the first view not found;
    // the order of the blocks below fixes which ID is reported when several are absent.
    missingId: {
      id = ViewIds.emptyDec;
      TextView emptyDec = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emptyDec == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailAppbar;
      AppBarLayout lpmsDetailAppbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailAppbar == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailBiographyContainer;
      // Sections are looked up as plain View since only the nested binding built from them is
      // stored; this null check covers the section's root only, and the views inside it are left
      // to its binding class.
      View lpmsDetailBiographyContainer = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailBiographyContainer == null) {
        break missingId;
      }
      // The nested bind runs at this point in the sequence, so any exception it raises surfaces
      // before the collapsing toolbar and later views are checked.
      ViewLpmsDetailBiographyContainerBinding binding_lpmsDetailBiographyContainer = ViewLpmsDetailBiographyContainerBinding.bind(lpmsDetailBiographyContainer);

      id = ViewIds.lpmsDetailCollapsingToolbar;
      CollapsingToolbarLayout lpmsDetailCollapsingToolbar = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCollapsingToolbar == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailCover;
      ImageView lpmsDetailCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCover == null) {
        break missingId;
      }

      // The three extra covers are checked in order 1, 2, 3; if cover2 and cover3 are both absent,
      // only cover2 is reported.
      id = ViewIds.lpmsDetailCover1;
      ImageView lpmsDetailCover1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCover1 == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailCover2;
      ImageView lpmsDetailCover2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCover2 == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailCover3;
      ImageView lpmsDetailCover3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCover3 == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailCoverContainer;
      FrameLayout lpmsDetailCoverContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCoverContainer == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailInfoContainer;
      View lpmsDetailInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailInfoContainer == null) {
        break missingId;
      }
      // As with the biography section, the info section's bind runs before the list is looked up.
      ViewLpmsDetailInfoContainerBinding binding_lpmsDetailInfoContainer = ViewLpmsDetailInfoContainerBinding.bind(lpmsDetailInfoContainer);

      id = ViewIds.lpmsDetailList;
      LPRecyclerView lpmsDetailList = (LPRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailList == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailMenuContainer;
      View lpmsDetailMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailMenuContainer == null) {
        break missingId;
      }
      // Anything thrown by the menu section's bind stops this method before the subtitle section
      // and toolbar are checked.
      ViewLpmsDetailMenuContainerBinding binding_lpmsDetailMenuContainer = ViewLpmsDetailMenuContainerBinding.bind(lpmsDetailMenuContainer);

      id = ViewIds.lpmsDetailSubtitleContainer;
      View lpmsDetailSubtitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailSubtitleContainer == null) {
        break missingId;
      }
      ViewLpmsDetailSubtitleContainerBinding binding_lpmsDetailSubtitleContainer = ViewLpmsDetailSubtitleContainerBinding.bind(lpmsDetailSubtitleContainer);

      // The toolbar is the last lookup; reaching the constructor means all fourteen child views
      // and sections were found.
      id = ViewIds.lpmsDetailToolbar;
      Toolbar lpmsDetailToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailToolbar == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after all lookups succeed, so a root of another
      // type throws ClassCastException here rather than earlier.
      return new LayoutCustomViewBinding((CoordinatorLayout) rootView, emptyDec, lpmsDetailAppbar,
          binding_lpmsDetailBiographyContainer, lpmsDetailCollapsingToolbar, lpmsDetailCover,
          lpmsDetailCover1, lpmsDetailCover2, lpmsDetailCover3, lpmsDetailCoverContainer,
          binding_lpmsDetailInfoContainer, lpmsDetailList, binding_lpmsDetailMenuContainer,
          binding_lpmsDetailSubtitleContainer, lpmsDetailToolbar);
    }
    // getResourceName converts the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
