/*
 * Binds a layout under a ConstraintLayout root that has a close ImageView, a RelativeLayout
 * content area and two TextViews for title and message. bind looks them up in the order ivClose,
 * sncContent, tvMsg, tvTitle. Each found view must be of its declared class. A null result stops
 * the method with a NullPointerException carrying that id's resource name.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutSnackbarViewBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView ivClose;

  public final RelativeLayout sncContent;

  public final TextView tvMsg;

  public final TextView tvTitle;

  private LayoutSnackbarViewBinding(ConstraintLayout rootView, ImageView ivClose,
      RelativeLayout sncContent, TextView tvMsg, TextView tvTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.sncContent = sncContent;
    this.tvMsg = tvMsg;
    this.tvTitle = tvTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LayoutSnackbarViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params to the inflater; the explicit addView keeps the return
   * value this layout's root, and needs a non-null parent when attachToParent is true.
   */
  public static LayoutSnackbarViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutSnackbarView, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutSnackbarViewBinding bind(View rootView) {
    int id;
    // Lookup order decides what is reported when several views are absent: with none present, the
    // message names ivClose, the first one tried.
    missingId: {
      id = ViewIds.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = ViewIds.sncContent;
      RelativeLayout sncContent = ViewBindings.findChildViewById(rootView, id);
      if (sncContent == null) {
        break missingId;
      }

      id = ViewIds.tvMsg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = ViewIds.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs last, after all four children were found.
      return new LayoutSnackbarViewBinding((ConstraintLayout) rootView, ivClose, sncContent, tvMsg, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
