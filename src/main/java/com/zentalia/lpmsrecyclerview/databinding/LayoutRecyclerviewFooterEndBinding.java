/*
 * Binds a footer end layout: bind requires one TextView, loadingEndText, among the children of a
 * LinearLayout root and throws a NullPointerException carrying the id's resource name if it isn't
 * there.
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

public final class LayoutRecyclerviewFooterEndBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView loadingEndText;

  private LayoutRecyclerviewFooterEndBinding(LinearLayout rootView, TextView loadingEndText) {
    this.rootView = rootView;
    this.loadingEndText = loadingEndText;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static LayoutRecyclerviewFooterEndBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the returned root is this layout, then adds it to parent only on
   * request; parent must be non-null when attachToParent is true.
   */
  public static LayoutRecyclerviewFooterEndBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutRecyclerviewFooterEnd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutRecyclerviewFooterEndBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.loadingEndText;
      TextView loadingEndText = ViewBindings.findChildViewById(rootView, id);
      if (loadingEndText == null) {
        break missingId;
      }

      // The root cast runs after the lookup, so a root that isn't a LinearLayout fails with
      // ClassCastException only once the text view was found.
      return new LayoutRecyclerviewFooterEndBinding((LinearLayout) rootView, loadingEndText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
