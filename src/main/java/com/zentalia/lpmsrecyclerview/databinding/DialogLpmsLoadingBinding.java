/*
 * Wraps the loading dialog layout: inflate turns the layout resource into a view tree and hands it
 * to bind, which looks up the two required children and keeps them, with the root, in final
 * fields. Callers reach the views through loadingGit, loadingTitle and getRoot.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmsrecyclerview.ViewIds;
import com.galsaza.view.custom_view.GifView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogLpmsLoadingBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final GifView loadingGit;

  public final TextView loadingTitle;

  private DialogLpmsLoadingBinding(RelativeLayout rootView,
      GifView loadingGit, TextView loadingTitle) {
    this.rootView = rootView;
    this.loadingGit = loadingGit;
    this.loadingTitle = loadingTitle;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static DialogLpmsLoadingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogLpmsLoadingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets parent supply layout parameters without adding the
    // view; the addView below does the attaching, so parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(LayoutIds.dialogLpmsLoading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogLpmsLoadingBinding bind(View rootView) {
    int id;
    // id always holds the last looked-up ID, so a break out of this block reports the first child
    // that was not found.
    missingId: {
      id = ViewIds.loadingGit;
      GifView loadingGit = (GifView) ViewBindings.findChildViewById(rootView, id);
      if (loadingGit == null) {
        break missingId;
      }

      id = ViewIds.loadingTitle;
      TextView loadingTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingTitle == null) {
        break missingId;
      }

      return new DialogLpmsLoadingBinding((RelativeLayout) rootView, loadingGit, loadingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
