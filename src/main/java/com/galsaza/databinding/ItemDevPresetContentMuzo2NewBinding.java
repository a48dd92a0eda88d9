/*
 * Binds a preset row with a LinearLayout root and six required children; the title here is a plain
 * TextView and there is no floating cover image. inflate creates the tree from the row layout and
 * hands it to bind. bind resolves each id in turn and returns a binding only when all six are
 * present; otherwise it throws, naming the first id it could not find. The fields are fixed at
 * construction, so a binding always points at the tree it was built from.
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

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemDevPresetContentMuzo2NewBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView ivAlbumCover;

  public final CheckBox ivChecked;

  public final ImageView ivSource;

  public final RelativeLayout rlAlbumLayout;

  public final TextView tvNum;

  public final TextView vpresetTitle;

  private ItemDevPresetContentMuzo2NewBinding(LinearLayout rootView,
      ImageView ivAlbumCover, CheckBox ivChecked, ImageView ivSource,
      RelativeLayout rlAlbumLayout, TextView tvNum,
      TextView vpresetTitle) {
    this.rootView = rootView;
    this.ivAlbumCover = ivAlbumCover;
    this.ivChecked = ivChecked;
    this.ivSource = ivSource;
    this.rlAlbumLayout = rlAlbumLayout;
    this.tvNum = tvNum;
    this.vpresetTitle = vpresetTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemDevPresetContentMuzo2NewBinding inflate(LayoutInflater inflater) {
    // With a null parent and false, the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  public static ItemDevPresetContentMuzo2NewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_dev_preset_content_muzo2_new, parent, false);
    if (attachToParent) {
      // The root is attached by hand because the inflation above never attaches; parent must be
      // non-null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemDevPresetContentMuzo2NewBinding bind(View rootView) {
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

      id = R.id.iv_source;
      ImageView ivSource = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivSource == null) {
        break missingId;
      }

      id = R.id.rl_album_layout;
      RelativeLayout rlAlbumLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (rlAlbumLayout == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.vpreset_title;
      // The title is looked up as a TextView, so any view with this id that is a TextView or a
      // subclass of it passes the cast.
      TextView vpresetTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (vpresetTitle == null) {
        break missingId;
      }

      // bind casts the root itself, so a root that is not a LinearLayout throws
      // ClassCastException.
      return new ItemDevPresetContentMuzo2NewBinding((LinearLayout) rootView, ivAlbumCover,
          ivChecked, ivSource, rlAlbumLayout, tvNum, vpresetTitle);
    }
    // getResourceName turns the numeric id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
