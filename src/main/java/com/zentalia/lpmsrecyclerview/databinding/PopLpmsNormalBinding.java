/*
 * Binds a popup layout with a RelativeLayout root that holds a close TextView, an LPRecyclerView
 * list and a plain View. bind resolves them in the order lpmsPopNormalClose, lpmsPopNormalRv,
 * lpmsPopNormalSplit. It builds the binding only when all three are present and throws a
 * NullPointerException naming the first absent id otherwise.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PopLpmsNormalBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView lpmsPopNormalClose;

  public final LPRecyclerView lpmsPopNormalRv;

  /**
   * Typed as plain View, so a view of any class with this id is accepted without a cast failure.
   */
  public final View lpmsPopNormalSplit;

  private PopLpmsNormalBinding(RelativeLayout rootView, TextView lpmsPopNormalClose,
      LPRecyclerView lpmsPopNormalRv, View lpmsPopNormalSplit) {
    this.rootView = rootView;
    this.lpmsPopNormalClose = lpmsPopNormalClose;
    this.lpmsPopNormalRv = lpmsPopNormalRv;
    this.lpmsPopNormalSplit = lpmsPopNormalSplit;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PopLpmsNormalBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Parent supplies layout params only; attaching by addView keeps the returned root this layout
   * rather than parent.
   */
  public static PopLpmsNormalBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.popLpmsNormal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopLpmsNormalBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.lpmsPopNormalClose;
      TextView lpmsPopNormalClose = ViewBindings.findChildViewById(rootView, id);
      if (lpmsPopNormalClose == null) {
        break missingId;
      }

      id = ViewIds.lpmsPopNormalRv;
      // Must be an LPRecyclerView or a subclass; a plain RecyclerView with this id fails with
      // ClassCastException here.
      LPRecyclerView lpmsPopNormalRv = ViewBindings.findChildViewById(rootView, id);
      if (lpmsPopNormalRv == null) {
        break missingId;
      }

      id = ViewIds.lpmsPopNormalSplit;
      View lpmsPopNormalSplit = ViewBindings.findChildViewById(rootView, id);
      if (lpmsPopNormalSplit == null) {
        break missingId;
      }

      return new PopLpmsNormalBinding((RelativeLayout) rootView, lpmsPopNormalClose, lpmsPopNormalRv, lpmsPopNormalSplit);
    }
    // Built from the last id assigned, e.g. ViewIds.lpmsPopNormalRv if the close text was found
    // but the list wasn't.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
