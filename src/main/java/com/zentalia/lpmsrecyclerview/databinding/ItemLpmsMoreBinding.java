/*
 * Binds a list item layout with a FrameLayout root and one required TextView, lpmsMoreItemName;
 * inflate builds the view tree and bind checks for the child before constructing the binding.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmsrecyclerview.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLpmsMoreBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final TextView lpmsMoreItemName;

  private ItemLpmsMoreBinding(FrameLayout rootView, TextView lpmsMoreItemName) {
    this.rootView = rootView;
    this.lpmsMoreItemName = lpmsMoreItemName;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemLpmsMoreBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemLpmsMoreBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters during inflation; attaching happens through addView,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.itemLpmsMore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemLpmsMoreBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.lpmsMoreItemName;
      TextView lpmsMoreItemName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lpmsMoreItemName == null) {
        break missingId;
      }

      return new ItemLpmsMoreBinding((FrameLayout) rootView, lpmsMoreItemName);
    }
    // Reached only via break; getResourceName turns the numeric ID into its resource name, so the
    // message names the missing view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
