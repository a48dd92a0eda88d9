/*
 * Binds the root fragment layout, which consists of one RNFrameLayout: bind casts the given view
 * and stores it as both rootView and fragmentRoot.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.view.RNFrameLayout;

import androidx.viewbinding.ViewBinding;

public final class FragRootBinding implements ViewBinding {
  private final RNFrameLayout rootView;

  public final RNFrameLayout fragmentRoot;

  private FragRootBinding(RNFrameLayout rootView, RNFrameLayout fragmentRoot) {
    this.rootView = rootView;
    this.fragmentRoot = fragmentRoot;
  }

  @Override
  public RNFrameLayout getRoot() {
    return rootView;
  }

  public static FragRootBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragRootBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here; attaching, if asked for, happens by addView, which needs a
    // non-null parent.
    View root = inflater.inflate(LayoutIds.fragRoot, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragRootBinding bind(View rootView) {
    // Casting null would succeed and leave a binding with null fields, so null is rejected first
    // with a named NullPointerException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    RNFrameLayout fragmentRoot = (RNFrameLayout) rootView;

    return new FragRootBinding((RNFrameLayout) rootView, fragmentRoot);
  }
}
