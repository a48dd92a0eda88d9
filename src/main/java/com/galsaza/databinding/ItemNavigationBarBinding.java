/*
 * Gives typed access to the item_navigation_bar layout: a back Button and a title TextView under a
 * RelativeLayout root. Both inflate overloads end in bind, which looks up only vback and vtitle.
 * vheader is not searched at all; bind sets it to the root view itself, so vheader and getRoot()
 * return the same object.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds item_navigation_bar.
 */
public final class ItemNavigationBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, so changes made through vheader apply to the root.
   */
  @NonNull
  public final RelativeLayout vheader;

  @NonNull
  public final Button vback;

  @NonNull
  public final TextView vtitle;

  private ItemNavigationBarBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout vheader,
      @NonNull Button vback,
      @NonNull TextView vtitle) {
    this.rootView = rootView;
    this.vheader = vheader;
    this.vback = vback;
    this.vtitle = vtitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNavigationBarBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root stays detached with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNavigationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root, not the parent, goes to bind. The parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_navigation_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNavigationBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only two IDs are checked. A missing vback ends the block before vtitle is searched, so the
      // message names vback.
      id = R.id.vback;
      Button vback = ViewBindings.findChildViewById(rootView, id);
      if (vback == null) {
        break missingId;
      }

      id = R.id.vtitle;
      TextView vtitle = ViewBindings.findChildViewById(rootView, id);
      if (vtitle == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as vheader, and both casts require it to be a
      // RelativeLayout.
      return new ItemNavigationBarBinding((RelativeLayout) rootView,
          (RelativeLayout) rootView,
          vback,
          vtitle);
    }
    // id names whichever of the two lookups failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
