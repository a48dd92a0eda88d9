/*
 * Binds the detail fragment layout, whose root is itself the CustomDetailView, so the binding
 * holds one view under two names: rootView and lpmsDetail refer to the same object.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.widget.CustomDetailView;

import androidx.viewbinding.ViewBinding;

public final class FragLpmsDetailBinding implements ViewBinding {
  private final CustomDetailView rootView;

  public final CustomDetailView lpmsDetail;

  private FragLpmsDetailBinding(CustomDetailView rootView,
      CustomDetailView lpmsDetail) {
    this.rootView = rootView;
    this.lpmsDetail = lpmsDetail;
  }

  @Override
  public CustomDetailView getRoot() {
    return rootView;
  }

  public static FragLpmsDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragLpmsDetailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; when attachToParent is true, parent must be non-null for the addView
    // below.
    View root = inflater.inflate(LayoutIds.fragLpmsDetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragLpmsDetailBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is done because the root is the only bound view; a root of another type
    // fails this cast with ClassCastException.
    CustomDetailView lpmsDetail = (CustomDetailView) rootView;

    return new FragLpmsDetailBinding((CustomDetailView) rootView, lpmsDetail);
  }
}
