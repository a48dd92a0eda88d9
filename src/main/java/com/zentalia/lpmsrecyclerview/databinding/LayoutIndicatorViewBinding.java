/*
 * Wraps a layout whose root is itself an AVLoadingIndicatorView. bind stores that root twice, as
 * rootView and indicatorView, so both fields name the same object and no child lookup happens.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmsrecyclerview.progressindicator.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBinding;

public final class LayoutIndicatorViewBinding implements ViewBinding {
  private final AVLoadingIndicatorView rootView;

  public final AVLoadingIndicatorView indicatorView;

  private LayoutIndicatorViewBinding(AVLoadingIndicatorView rootView,
      AVLoadingIndicatorView indicatorView) {
    this.rootView = rootView;
    this.indicatorView = indicatorView;
  }

  @Override
  public AVLoadingIndicatorView getRoot() {
    return rootView;
  }

  public static LayoutIndicatorViewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LayoutIndicatorViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutIndicatorView, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutIndicatorViewBinding bind(View rootView) {
    // Needed because no lookup runs here; casting null succeeds, so without this check a binding
    // with null fields would be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other class throws ClassCastException here.
    AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) rootView;

    return new LayoutIndicatorViewBinding((AVLoadingIndicatorView) rootView, indicatorView);
  }
}
