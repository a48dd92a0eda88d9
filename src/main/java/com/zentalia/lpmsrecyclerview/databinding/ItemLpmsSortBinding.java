/*
 * Binds the sort list item layout: a LinearLayout root holding a header TextView and a name
 * TextView, both required. bind looks them up in that order and returns a binding only when both
 * exist.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmsrecyclerview.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLpmsSortBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView lpmsSortItemHeader;

  public final TextView lpmsSortItemName;

  private ItemLpmsSortBinding(LinearLayout rootView,
      TextView lpmsSortItemHeader, TextView lpmsSortItemName) {
    this.rootView = rootView;
    this.lpmsSortItemHeader = lpmsSortItemHeader;
    this.lpmsSortItemName = lpmsSortItemName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemLpmsSortBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemLpmsSortBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent can provide layout parameters; addView attaches it
    // afterwards, which needs parent to be non-null.
    View root = inflater.inflate(LayoutIds.itemLpmsSort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemLpmsSortBinding bind(View rootView) {
    int id;
    // Example: if lpmsSortItemHeader is found but lpmsSortItemName is not, id has been set to
    // ViewIds.lpmsSortItemName before the break, and the message becomes "Missing required view
    // with ID: " followed by that ID's resource name.
    missingId: {
      id = ViewIds.lpmsSortItemHeader;
      TextView lpmsSortItemHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lpmsSortItemHeader == null) {
        break missingId;
      }

      id = ViewIds.lpmsSortItemName;
      TextView lpmsSortItemName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (lpmsSortItemName == null) {
        break missingId;
      }

      return new ItemLpmsSortBinding((LinearLayout) rootView, lpmsSortItemHeader,
          lpmsSortItemName);
    }
    // getResourceName yields the package:type/entry form of the ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
