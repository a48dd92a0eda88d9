/*
 * Wraps the views of the policy_fragment layout in typed fields, so callers do not need repeated
 * id lookups. Either inflate method builds the view tree and passes its root to bind, which checks
 * each required child and fails fast with the missing id's name. bind can also be called on its
 * own for a tree inflated elsewhere. The nested header gets its own ItemNavigationBarBinding.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsaza.AudioPro.R;

public final class PolicyFragmentBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.LinearLayout rootView;

  /**
   * rlContainer is the root LinearLayout itself, not a child: bind passes the same cast root for
   * both rootView and this field, so getRoot() and rlContainer are one object.
   */
  @androidx.annotation.NonNull
  public final android.widget.LinearLayout rlContainer;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvInfo;

  @androidx.annotation.NonNull
  public final ItemNavigationBarBinding vheader;

  private PolicyFragmentBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView,
      @androidx.annotation.NonNull android.widget.LinearLayout rlContainer,
      @androidx.annotation.NonNull android.widget.TextView tvInfo,
      @androidx.annotation.NonNull ItemNavigationBarBinding vheader) {
    this.rootView = rootView;
    this.rlContainer = rlContainer;
    this.tvInfo = tvInfo;
    this.vheader = vheader;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static PolicyFragmentBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static PolicyFragmentBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // without adding the view. Attaching is then done by hand, so an attachToParent of true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.policy_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static PolicyFragmentBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    missingId: {
      // This cast throws ClassCastException unless the root is a LinearLayout, and it is the value
      // that fills rlContainer.
      android.widget.LinearLayout view = (android.widget.LinearLayout) rootView;

      id = R.id.tv_info;
      android.widget.TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.vheader;
      View vheader = ViewBindings.findChildViewById(rootView, id);
      if (vheader == null) {
        break missingId;
      }
      ItemNavigationBarBinding binding_vheader = ItemNavigationBarBinding.bind(vheader);

      return new PolicyFragmentBinding((android.widget.LinearLayout) rootView, view, tvInfo,
          binding_vheader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
