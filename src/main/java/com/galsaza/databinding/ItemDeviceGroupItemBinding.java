/*
 * Binds a device-group list item with a RelativeLayout root. Its children are three nested
 * RelativeLayouts, two ImageViews, a Switch, and the text views tvDeviceSize and tvGroupName.
 * inflate builds the tree from the item layout, adds it to a parent if asked, and then calls bind.
 * bind looks up all eight ids in field order and returns a binding of final references, or throws
 * a NullPointerException naming the first id it cannot find. No partly filled binding is ever
 * returned.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDeviceGroupItemBinding implements ViewBinding {
  private final RelativeLayout rootView;

  /**
   * This nested layout is found by id; since the lookup searches below the root, it may sit at any
   * depth.
   */
  public final RelativeLayout firstLayout;

  public final RelativeLayout groupItemLayout;

  public final ImageView ivGroupIcon;

  public final ImageView ivMore;

  public final RelativeLayout secondLayout;

  /**
   * Declared as android.widget.Switch, so a view with this id whose class is not Switch or a
   * subclass fails the cast in bind.
   */
  public final Switch swEnable;

  public final TextView tvDeviceSize;

  public final TextView tvGroupName;

  private ItemDeviceGroupItemBinding(RelativeLayout rootView,
      RelativeLayout firstLayout, RelativeLayout groupItemLayout,
      ImageView ivGroupIcon, ImageView ivMore,
      RelativeLayout secondLayout, Switch swEnable,
      TextView tvDeviceSize, TextView tvGroupName) {
    this.rootView = rootView;
    this.firstLayout = firstLayout;
    this.groupItemLayout = groupItemLayout;
    this.ivGroupIcon = ivGroupIcon;
    this.ivMore = ivMore;
    this.secondLayout = secondLayout;
    this.swEnable = swEnable;
    this.tvDeviceSize = tvDeviceSize;
    this.tvGroupName = tvGroupName;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ItemDeviceGroupItemBinding inflate(LayoutInflater inflater) {
    // Detached inflation, with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  public static ItemDeviceGroupItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_device_group_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent; the inflation above never attaches, so this is the only attach
      // step.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemDeviceGroupItemBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.first_layout;
      RelativeLayout firstLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = R.id.group_item_layout;
      RelativeLayout groupItemLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (groupItemLayout == null) {
        break missingId;
      }

      id = R.id.iv_group_icon;
      ImageView ivGroupIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivGroupIcon == null) {
        break missingId;
      }

      id = R.id.iv_more;
      ImageView ivMore = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
        break missingId;
      }

      id = R.id.second_layout;
      RelativeLayout secondLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      id = R.id.sw_enable;
      // If the view with this id is not a Switch, a ClassCastException is thrown here instead of
      // the missing-view NullPointerException.
      Switch swEnable = (Switch) ViewBindings.findChildViewById(rootView, id);
      if (swEnable == null) {
        break missingId;
      }

      id = R.id.tv_device_size;
      TextView tvDeviceSize = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceSize == null) {
        break missingId;
      }

      id = R.id.tv_group_name;
      TextView tvGroupName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout; the nested layouts are separate lookups, not the root
      // itself.
      return new ItemDeviceGroupItemBinding((RelativeLayout) rootView, firstLayout, groupItemLayout,
          ivGroupIcon, ivMore, secondLayout, swEnable, tvDeviceSize, tvGroupName);
    }
    // Example: if first_layout and group_item_layout exist but iv_group_icon does not, id is
    // R.id.iv_group_icon and the message carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
