/*
 * Binds a device-source menu row with a RelativeLayout root. It holds an icon, left and right
 * choose images, a left container, title and subtitle text views, and a rename image. inflate
 * builds the tree from the app's menu layout and calls bind, which resolves seven ids in order and
 * throws at the first one it cannot find. rootContainer is not looked up like the children; bind
 * assigns the root view itself, so rootContainer and getRoot return the same object.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youth.banner.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDeviceSourceMenuBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final ImageView icon;

  public final ImageView leftChoose;

  public final RelativeLayout leftContainer;

  public final TextView menuSubTitle;

  public final TextView menuTitle;

  public final ImageView rename;

  public final ImageView rightChoose;

  /**
   * Holds the same object as rootView; bind assigns it instead of finding it by id.
   */
  public final RelativeLayout rootContainer;

  private ItemDeviceSourceMenuBinding(RelativeLayout rootView, ImageView icon,
      ImageView leftChoose, RelativeLayout leftContainer,
      TextView menuSubTitle, TextView menuTitle, ImageView rename,
      ImageView rightChoose, RelativeLayout rootContainer) {
    this.rootView = rootView;
    this.icon = icon;
    this.leftChoose = leftChoose;
    this.leftContainer = leftContainer;
    this.menuSubTitle = menuSubTitle;
    this.menuTitle = menuTitle;
    this.rename = rename;
    this.rightChoose = rightChoose;
    this.rootContainer = rootContainer;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ItemDeviceSourceMenuBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemDeviceSourceMenuBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is named through the app's R class written out in full, because the imported R
    // belongs to another package.
    View root = inflater.inflate(com.galsaza.AudioPro.R.layout.item_device_source_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemDeviceSourceMenuBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // This id is read through the imported R class, while every later id is written out through
      // the app's R class.
      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = com.galsaza.AudioPro.R.id.leftChoose;
      ImageView leftChoose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (leftChoose == null) {
        break missingId;
      }

      id = com.galsaza.AudioPro.R.id.leftContainer;
      RelativeLayout leftContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (leftContainer == null) {
        break missingId;
      }

      id = com.galsaza.AudioPro.R.id.menuSubTitle;
      TextView menuSubTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (menuSubTitle == null) {
        break missingId;
      }

      id = com.galsaza.AudioPro.R.id.menuTitle;
      TextView menuTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (menuTitle == null) {
        break missingId;
      }

      id = com.galsaza.AudioPro.R.id.rename;
      ImageView rename = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rename == null) {
        break missingId;
      }

      id = com.galsaza.AudioPro.R.id.rightChoose;
      ImageView rightChoose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (rightChoose == null) {
        break missingId;
      }

      // No lookup here: the root itself is cast and stored, so this step cannot take the
      // missing-view path. A root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

      // rootView and rootContainer both receive the same cast root.
      return new ItemDeviceSourceMenuBinding((RelativeLayout) rootView, icon, leftChoose,
          leftContainer, menuSubTitle, menuTitle, rename, rightChoose, rootContainer);
    }
    // At this point id can hold only one of the seven looked-up ids, never the root's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
