/*
 * Wraps one inflated preset row whose root is a LinearLayout and exposes its seven required child
 * views as final fields, so callers skip repeated lookups. Both inflate overloads build the view
 * tree from the row layout and pass it to bind. bind looks up each child by id in a fixed order
 * and either builds the binding or throws at the first child it cannot find. The private
 * constructor sets every reference once, so bind, called directly or through inflate, is the only
 * way to get an instance.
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

public final class ItemDevPresetContentMuzo2Binding implements ViewBinding {
  /**
   * Root of the inflated row, returned by getRoot; it is typed as LinearLayout because bind casts
   * the given root to that type.
   */
  private final LinearLayout rootView;

  public final ImageView ivAlbumCover;

  public final ImageView ivAlbumCoverFloat;

  public final CheckBox ivChecked;

  public final ImageView ivSource;

  public final RelativeLayout rlAlbumLayout;

  public final TextView tvNum;

  public final MarqueeTextView vpresetTitle;

  private ItemDevPresetContentMuzo2Binding(LinearLayout rootView,
      ImageView ivAlbumCover, ImageView ivAlbumCoverFloat,
      CheckBox ivChecked, ImageView ivSource,
      RelativeLayout rlAlbumLayout, TextView tvNum,
      MarqueeTextView vpresetTitle) {
    this.rootView = rootView;
    this.ivAlbumCover = ivAlbumCover;
    this.ivAlbumCoverFloat = ivAlbumCoverFloat;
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

  public static ItemDevPresetContentMuzo2Binding inflate(LayoutInflater inflater) {
    // The null parent means the root gets no layout params from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  public static ItemDevPresetContentMuzo2Binding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching. The parent only supplies layout
    // params here, and the addView below does the attaching. A null parent with attachToParent
    // true fails at that addView with a NullPointerException.
    View root = inflater.inflate(R.layout.item_dev_preset_content_muzo2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemDevPresetContentMuzo2Binding bind(View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.iv_album_cover;
      // findChildViewById searches below rootView. If a child has the right id but the wrong
      // class, the cast throws ClassCastException and the missing-view path is never taken.
      ImageView ivAlbumCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAlbumCover == null) {
        break missingId;
      }

      id = R.id.iv_album_cover_float;
      ImageView ivAlbumCoverFloat = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAlbumCoverFloat == null) {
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
      MarqueeTextView vpresetTitle = (MarqueeTextView) ViewBindings.findChildViewById(rootView, id);
      if (vpresetTitle == null) {
        break missingId;
      }

      // The cast requires the passed root to be a LinearLayout; any other root type throws
      // ClassCastException, even after every child was found.
      return new ItemDevPresetContentMuzo2Binding((LinearLayout) rootView, ivAlbumCover,
          ivAlbumCoverFloat, ivChecked, ivSource, rlAlbumLayout, tvNum, vpresetTitle);
    }
    // Reached only through a break. For example, if iv_album_cover and iv_album_cover_float exist
    // but iv_checked does not, id still holds R.id.iv_checked and that resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
