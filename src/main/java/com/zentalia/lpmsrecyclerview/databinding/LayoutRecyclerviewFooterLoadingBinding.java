/*
 * Binds the loading footer layout. bind looks up loadingProgressbar, a SimpleViewSwitcher, then
 * loadingText, a TextView, among the children of a LinearLayout root. It then stores that root
 * both as rootView and as loadingView. The first lookup that fails ends the method with a
 * NullPointerException naming its id.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmsrecyclerview.view.SimpleViewSwitcher;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutRecyclerviewFooterLoadingBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final SimpleViewSwitcher loadingProgressbar;

  public final TextView loadingText;

  /**
   * Same object as the root; it is not found by id.
   */
  public final LinearLayout loadingView;

  private LayoutRecyclerviewFooterLoadingBinding(LinearLayout rootView,
      SimpleViewSwitcher loadingProgressbar, TextView loadingText, LinearLayout loadingView) {
    this.rootView = rootView;
    this.loadingProgressbar = loadingProgressbar;
    this.loadingText = loadingText;
    this.loadingView = loadingView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static LayoutRecyclerviewFooterLoadingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LayoutRecyclerviewFooterLoadingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutRecyclerviewFooterLoading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutRecyclerviewFooterLoadingBinding bind(View rootView) {
    int id;
    // After a break, id holds whichever of the two lookups failed, and that value feeds the error
    // message.
    missingId: {
      id = ViewIds.loadingProgressbar;
      SimpleViewSwitcher loadingProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressbar == null) {
        break missingId;
      }

      id = ViewIds.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      // Cast only after both lookups succeed, so a root of the wrong class shows up as
      // ClassCastException, never as a missing id.
      LinearLayout loadingView = (LinearLayout) rootView;

      return new LayoutRecyclerviewFooterLoadingBinding((LinearLayout) rootView, loadingProgressbar, loadingText, loadingView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
