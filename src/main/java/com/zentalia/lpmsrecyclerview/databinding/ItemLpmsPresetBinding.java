/*
 * Binds the preset item layout, a LinearLayout root with a cover, a position and a remove
 * ImageView plus a title TextView. inflate creates the view tree and bind resolves the four
 * children in a fixed order, failing on the first one absent.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmsrecyclerview.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLpmsPresetBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Same object as rootView, exposed under a second name.
   */
  public final LinearLayout itemPreset;

  public final ImageView itemPresetCover;

  public final ImageView itemPresetPos;

  public final ImageView itemPresetRemove;

  public final TextView itemPresetTitle;

  private ItemLpmsPresetBinding(LinearLayout rootView, LinearLayout itemPreset,
      ImageView itemPresetCover, ImageView itemPresetPos,
      ImageView itemPresetRemove, TextView itemPresetTitle) {
    this.rootView = rootView;
    this.itemPreset = itemPreset;
    this.itemPresetCover = itemPresetCover;
    this.itemPresetPos = itemPresetPos;
    this.itemPresetRemove = itemPresetRemove;
    this.itemPresetTitle = itemPresetTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemLpmsPresetBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemLpmsPresetBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; with attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(LayoutIds.itemLpmsPreset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemLpmsPresetBinding bind(View rootView) {
    int id;
    missingId: {
      // Taking the root as itemPreset needs no lookup and no null check, so it comes before id is
      // first assigned; a root that is not a LinearLayout throws ClassCastException here.
      LinearLayout itemPreset = (LinearLayout) rootView;

      // Lookup order decides which ID is reported: if both the cover and the title are missing,
      // the exception names the cover, since the first failed check breaks out and the title is
      // never looked up.
      id = ViewIds.itemPresetCover;
      ImageView itemPresetCover = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (itemPresetCover == null) {
        break missingId;
      }

      id = ViewIds.itemPresetPos;
      ImageView itemPresetPos = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (itemPresetPos == null) {
        break missingId;
      }

      id = ViewIds.itemPresetRemove;
      ImageView itemPresetRemove = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (itemPresetRemove == null) {
        break missingId;
      }

      id = ViewIds.itemPresetTitle;
      TextView itemPresetTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemPresetTitle == null) {
        break missingId;
      }

      return new ItemLpmsPresetBinding((LinearLayout) rootView, itemPreset, itemPresetCover,
          itemPresetPos, itemPresetRemove, itemPresetTitle);
    }
    // id still holds the ID whose lookup returned null, and its resource name goes into the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
