/*
 * Gives typed access to the item_activity_banner layout: a RelativeLayout root, a nested
 * RelativeLayout found by the root_container ID, and two ImageViews. inflate builds the view and
 * passes it to bind. bind resolves the three child IDs in order and throws on the first one
 * absent, so a returned binding holds four non-null views. rootContainer comes from an ID lookup
 * among the root's descendants, so it is a separate view from the one getRoot() returns.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds item_activity_banner.
 */
public final class ItemActivityBannerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final ImageView ivShopLink;

  @NonNull
  public final ImageView ivClose;

  private ItemActivityBannerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rootContainer,
      @NonNull ImageView ivShopLink,
      @NonNull ImageView ivClose) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
    this.ivShopLink = ivShopLink;
    this.ivClose = ivClose;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemActivityBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: nothing is attached and no layout params come from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemActivityBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so bind receives the layout root rather than the parent. Attaching by
    // hand below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_activity_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemActivityBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups stop at the first miss. If only iv_shop_link is absent, root_container is found,
      // id becomes R.id.iv_shop_link, and iv_close is never searched.
      id = R.id.root_container;
      RelativeLayout rootContainer = ViewBindings.findChildViewById(rootView, id);
      if (rootContainer == null) {
        break missingId;
      }

      id = R.id.iv_shop_link;
      ImageView ivShopLink = ViewBindings.findChildViewById(rootView, id);
      if (ivShopLink == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new ItemActivityBannerBinding((RelativeLayout) rootView,
          rootContainer,
          ivShopLink,
          ivClose);
    }
    // Runs only after a break; id names the failed lookup, and its resource name forms the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
