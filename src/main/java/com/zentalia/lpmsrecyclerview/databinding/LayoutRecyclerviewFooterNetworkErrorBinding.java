/*
 * Binds the network-error footer layout: bind finds the one required TextView, networkErrorText,
 * among the children of a LinearLayout root and returns both in a binding.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutRecyclerviewFooterNetworkErrorBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView networkErrorText;

  private LayoutRecyclerviewFooterNetworkErrorBinding(LinearLayout rootView,
      TextView networkErrorText) {
    this.rootView = rootView;
    this.networkErrorText = networkErrorText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static LayoutRecyclerviewFooterNetworkErrorBinding inflate(
      LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is given to the inflater only for layout params; with attachToParent true it must be
   * non-null, since addView is called on it.
   */
  public static LayoutRecyclerviewFooterNetworkErrorBinding inflate(
      LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutRecyclerviewFooterNetworkError, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutRecyclerviewFooterNetworkErrorBinding bind(View rootView) {
    int id;
    // With a single lookup, a break always leaves id at ViewIds.networkErrorText, so that is the
    // only id this method can report.
    missingId: {
      id = ViewIds.networkErrorText;
      TextView networkErrorText = ViewBindings.findChildViewById(rootView, id);
      if (networkErrorText == null) {
        break missingId;
      }

      return new LayoutRecyclerviewFooterNetworkErrorBinding((LinearLayout) rootView, networkErrorText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
