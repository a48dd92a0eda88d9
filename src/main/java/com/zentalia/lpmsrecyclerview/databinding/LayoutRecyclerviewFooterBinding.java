/*
 * Binds a list footer whose LinearLayout root holds three ViewStubs for end, loading and
 * network-error content. bind finds them in the order endViewstub, loadingViewstub,
 * networkErrorViewstub and stores them as stubs. The first one it can't find ends the method with
 * a NullPointerException naming its id.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LayoutRecyclerviewFooterBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ViewStub endViewstub;

  /**
   * Not a looked-up child: it is the root itself, so loadingView and getRoot return the same
   * LinearLayout.
   */
  public final LinearLayout loadingView;

  public final ViewStub loadingViewstub;

  public final ViewStub networkErrorViewstub;

  private LayoutRecyclerviewFooterBinding(LinearLayout rootView, ViewStub endViewstub,
      LinearLayout loadingView, ViewStub loadingViewstub, ViewStub networkErrorViewstub) {
    this.rootView = rootView;
    this.endViewstub = endViewstub;
    this.loadingView = loadingView;
    this.loadingViewstub = loadingViewstub;
    this.networkErrorViewstub = networkErrorViewstub;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static LayoutRecyclerviewFooterBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LayoutRecyclerviewFooterBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.layoutRecyclerviewFooter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LayoutRecyclerviewFooterBinding bind(View rootView) {
    int id;
    // After a break, id holds the first stub not found, e.g. ViewIds.loadingViewstub when only
    // endViewstub was present.
    missingId: {
      id = ViewIds.endViewstub;
      ViewStub endViewstub = ViewBindings.findChildViewById(rootView, id);
      if (endViewstub == null) {
        break missingId;
      }

      // Cast instead of lookup; a root that isn't a LinearLayout throws ClassCastException here,
      // before the other two stubs are searched.
      LinearLayout loadingView = (LinearLayout) rootView;

      id = ViewIds.loadingViewstub;
      ViewStub loadingViewstub = ViewBindings.findChildViewById(rootView, id);
      if (loadingViewstub == null) {
        break missingId;
      }

      id = ViewIds.networkErrorViewstub;
      ViewStub networkErrorViewstub = ViewBindings.findChildViewById(rootView, id);
      if (networkErrorViewstub == null) {
        break missingId;
      }

      return new LayoutRecyclerviewFooterBinding((LinearLayout) rootView, endViewstub, loadingView, loadingViewstub, networkErrorViewstub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
