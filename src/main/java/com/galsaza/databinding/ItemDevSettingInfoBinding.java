/*
 * Binds a settings info row: a RelativeLayout root holding title and content text views and a
 * bottom divider view, all three required. inflate creates the tree from its layout and calls
 * bind, which resolves the three ids in order and throws at the first one it cannot find.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDevSettingInfoBinding implements ViewBinding {
  private final RelativeLayout rootView;

  public final TextView tvContent;

  public final TextView tvTitle;

  /**
   * Typed as plain View, so bind accepts a divider of any view class without a cast.
   */
  public final View vlineBottom;

  private ItemDevSettingInfoBinding(RelativeLayout rootView, TextView tvContent,
      TextView tvTitle, View vlineBottom) {
    this.rootView = rootView;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
    this.vlineBottom = vlineBottom;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ItemDevSettingInfoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemDevSettingInfoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The row is inflated unattached. When attaching is requested, addView does it, while the
    // parent still supplies layout params here.
    View root = inflater.inflate(R.layout.item_dev_setting_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemDevSettingInfoBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.tv_content;
      TextView tvContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.vline_bottom;
      // There is no cast here, unlike for the text views, so this lookup can fail only when the
      // view is absent.
      View vlineBottom = ViewBindings.findChildViewById(rootView, id);
      if (vlineBottom == null) {
        break missingId;
      }

      // The root itself must be a RelativeLayout or the cast throws.
      return new ItemDevSettingInfoBinding((RelativeLayout) rootView, tvContent, tvTitle,
          vlineBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
