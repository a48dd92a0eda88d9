/*
 * Binds a list-style preset row with a LinearLayout root and nine required children: a delete
 * area, a delete label, a play button, a cover image, a checkbox, a source icon, a number and a
 * scrolling title. Callers get a binding from inflate, which builds the tree from the list-row
 * layout and then calls bind, or by calling bind on a tree they already hold. bind checks the ids
 * in field order and builds the binding only if all nine exist. The first missing id stops the
 * lookup and produces a NullPointerException whose message names that resource.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.custom_view.MarqueeTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDevPresetContentMuzo2NewListBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView ivAlbumCover;

  public final CheckBox ivChecked;

  public final ImageView ivPlayBtn;

  public final ImageView ivSource;

  /**
   * The delete area is found as a LinearLayout. tvItemDelete is looked up on its own, so the
   * binding makes no assumption that it sits inside this layout.
   */
  public final LinearLayout llDelete;

  public final RelativeLayout rlContent;

  public final TextView tvItemDelete;

  public final TextView tvNum;

  public final MarqueeTextView vpresetTitle;

  private ItemDevPresetContentMuzo2NewListBinding(LinearLayout rootView,
      ImageView ivAlbumCover, CheckBox ivChecked, ImageView ivPlayBtn,
      ImageView ivSource, LinearLayout llDelete,
      RelativeLayout rlContent, TextView tvItemDelete, TextView tvNum,
      MarqueeTextView vpresetTitle) {
    this.rootView = rootView;
    this.ivAlbumCover = ivAlbumCover;
    this.ivChecked = ivChecked;
    this.ivPlayBtn = ivPlayBtn;
    this.ivSource = ivSource;
    this.llDelete = llDelete;
    this.rlContent = rlContent;
    this.tvItemDelete = tvItemDelete;
    this.tvNum = tvNum;
    this.vpresetTitle = vpresetTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemDevPresetContentMuzo2NewListBinding inflate(LayoutInflater inflater) {
    // Builds a detached row with no container layout params; use the three-argument form when the
    // row goes into a parent.
    return inflate(inflater, null, false);
  }

  public static ItemDevPresetContentMuzo2NewListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent's layout params but leaves attaching to the check below.
    View root = inflater.inflate(R.layout.item_dev_preset_content_muzo2_new_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemDevPresetContentMuzo2NewListBinding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.iv_album_cover;
      ImageView ivAlbumCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAlbumCover == null) {
        break missingId;
      }

      id = R.id.iv_checked;
      CheckBox ivChecked = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (ivChecked == null) {
        break missingId;
      }

      id = R.id.iv_play_btn;
      ImageView ivPlayBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPlayBtn == null) {
        break missingId;
      }

      id = R.id.iv_source;
      ImageView ivSource = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSource == null) {
        break missingId;
      }

      // This check runs after iv_source and before rl_content. If every earlier view exists but
      // ll_delete does not, the exception names ll_delete, even if later ids are also missing.
      id = R.id.ll_delete;
      LinearLayout llDelete = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llDelete == null) {
        break missingId;
      }

      id = R.id.rl_content;
      RelativeLayout rlContent = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlContent == null) {
        break missingId;
      }

      id = R.id.tv_item_delete;
      TextView tvItemDelete = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvItemDelete == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.vpreset_title;
      MarqueeTextView vpresetTitle = (MarqueeTextView) ViewBindings.findChildViewById(rootView, id);
      if (vpresetTitle == null) {
        break missingId;
      }

      // The constructor arguments follow the field order. The root cast fails with
      // ClassCastException if the layout root is not a LinearLayout.
      return new ItemDevPresetContentMuzo2NewListBinding((LinearLayout) rootView, ivAlbumCover,
          ivChecked, ivPlayBtn, ivSource, llDelete, rlContent, tvItemDelete, tvNum, vpresetTitle);
    }
    // Reached only through a break, when id holds the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
