/*
 * Binds a tablet detail screen whose root is a CoordinatorLayout. inflate builds the tree from
 * LayoutIds.layoutCustomViewTablet and passes it to bind, which looks up fourteen required
 * children by ViewIds and stores them in final public fields. Four of those children are wrapped
 * in their own binding classes instead of being stored as plain views. A child that can't be found
 * stops construction with a NullPointerException naming its id, so no partly filled binding is
 * ever returned.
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
import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutCustomViewTabletBinding implements ViewBinding {
  /**
   * Same object the caller passed to bind, cast to CoordinatorLayout; exposed only through
   * getRoot.
   */
  private final CoordinatorLayout rootView;

  public final TextView emptyDec;

  public final AppBarLayout lpmsDetailAppbar;

  public final ViewLpmsDetailBiographyContainerBinding lpmsDetailBiographyContainer;

  public final CollapsingToolbarLayout lpmsDetailCollapsingToolbar;

  public final ImageView lpmsDetailCover;

  public final ImageView lpmsDetailCover1;

  public final ImageView lpmsDetailCover2;

  public final ImageView lpmsDetailCover3;

  public final FrameLayout lpmsDetailCoverContainer;

  public final ViewLpmsDetailInfoContainerBinding lpmsDetailInfoContainer;

  public final LPRecyclerView lpmsDetailList;

  public final ViewLpmsDetailMenuContainerBinding lpmsDetailMenuContainer;

  public final ViewLpmsDetailSubtitleContainerBinding lpmsDetailSubtitleContainer;

  public final Toolbar lpmsDetailToolbar;

  /**
   * Private, so instances come only from bind; the four ImageView parameters share a type, so
   * reordering arguments at the call in bind still compiles but binds the wrong covers.
   */
  private LayoutCustomViewTabletBinding(CoordinatorLayout rootView, TextView emptyDec,
      AppBarLayout lpmsDetailAppbar, ViewLpmsDetailBiographyContainerBinding lpmsDetailBiographyContainer,
      CollapsingToolbarLayout lpmsDetailCollapsingToolbar, ImageView lpmsDetailCover,
      ImageView lpmsDetailCover1, ImageView lpmsDetailCover2, ImageView lpmsDetailCover3,
      FrameLayout lpmsDetailCoverContainer, ViewLpmsDetailInfoContainerBinding lpmsDetailInfoContainer,
      LPRecyclerView lpmsDetailList, ViewLpmsDetailMenuContainerBinding lpmsDetailMenuContainer,
      ViewLpmsDetailSubtitleContainerBinding lpmsDetailSubtitleContainer, Toolbar lpmsDetailToolbar) {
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

  public static LayoutCustomViewTabletBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LayoutCustomViewTabletBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so parent only supplies layout params; asking the
    // inflater to attach would make it return parent instead of this layout's root.
    View root = inflater.inflate(LayoutIds.layoutCustomViewTablet, parent, false);
    // When true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attachment, so a missing child throws with the view already added to
    // parent.
    return bind(root);
  }

  /**
   * Searches rootView's children, not rootView itself; a found view of the wrong class fails with
   * ClassCastException at its assignment.
   */
  public static LayoutCustomViewTabletBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so after a break it holds exactly the failing id: if the first
    // three are found and the collapsing toolbar isn't, the message names
    // ViewIds.lpmsDetailCollapsingToolbar.
    missingId: {
      id = ViewIds.emptyDec;
      TextView emptyDec = ViewBindings.findChildViewById(rootView, id);
      if (emptyDec == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailAppbar;
      AppBarLayout lpmsDetailAppbar = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailAppbar == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailBiographyContainer;
      View lpmsDetailBiographyContainer = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailBiographyContainer == null) {
        break missingId;
      }
      // Wrapped as soon as it is found, so any exception from the nested bind propagates before
      // later ids are checked.
      ViewLpmsDetailBiographyContainerBinding binding_lpmsDetailBiographyContainer = ViewLpmsDetailBiographyContainerBinding.bind(lpmsDetailBiographyContainer);

      id = ViewIds.lpmsDetailCollapsingToolbar;
      CollapsingToolbarLayout lpmsDetailCollapsingToolbar = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCollapsingToolbar == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailCover;
      ImageView lpmsDetailCover = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCover == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailCover1;
      ImageView lpmsDetailCover1 = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCover1 == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailCover2;
      ImageView lpmsDetailCover2 = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCover2 == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailCover3;
      ImageView lpmsDetailCover3 = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCover3 == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailCoverContainer;
      FrameLayout lpmsDetailCoverContainer = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailCoverContainer == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailInfoContainer;
      View lpmsDetailInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailInfoContainer == null) {
        break missingId;
      }
      ViewLpmsDetailInfoContainerBinding binding_lpmsDetailInfoContainer = ViewLpmsDetailInfoContainerBinding.bind(lpmsDetailInfoContainer);

      id = ViewIds.lpmsDetailList;
      LPRecyclerView lpmsDetailList = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailList == null) {
        break missingId;
      }

      id = ViewIds.lpmsDetailMenuContainer;
      View lpmsDetailMenuContainer = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailMenuContainer == null) {
        break missingId;
      }
      ViewLpmsDetailMenuContainerBinding binding_lpmsDetailMenuContainer = ViewLpmsDetailMenuContainerBinding.bind(lpmsDetailMenuContainer);

      id = ViewIds.lpmsDetailSubtitleContainer;
      View lpmsDetailSubtitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailSubtitleContainer == null) {
        break missingId;
      }
      ViewLpmsDetailSubtitleContainerBinding binding_lpmsDetailSubtitleContainer = ViewLpmsDetailSubtitleContainerBinding.bind(lpmsDetailSubtitleContainer);

      id = ViewIds.lpmsDetailToolbar;
      Toolbar lpmsDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDetailToolbar == null) {
        break missingId;
      }

      // The CoordinatorLayout cast comes last, so a root of another class is reported only after
      // every child was found.
      return new LayoutCustomViewTabletBinding((CoordinatorLayout) rootView, emptyDec, lpmsDetailAppbar, binding_lpmsDetailBiographyContainer, lpmsDetailCollapsingToolbar, lpmsDetailCover, lpmsDetailCover1, lpmsDetailCover2, lpmsDetailCover3, lpmsDetailCoverContainer, binding_lpmsDetailInfoContainer, lpmsDetailList, binding_lpmsDetailMenuContainer, binding_lpmsDetailSubtitleContainer, lpmsDetailToolbar);
    }
    // Converts the failing id to its resource name, of the form package:id/entry, so the message
    // names the view, not a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
