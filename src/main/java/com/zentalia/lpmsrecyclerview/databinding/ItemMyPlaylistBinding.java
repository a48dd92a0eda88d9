/*
 * Binds the playlist item layout, a RelativeLayout root with an icon, a song count and a title.
 * bind casts the root, then finds the three children one by one and throws, naming the missing
 * one, if any lookup fails.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.lpmsrecyclerview.LayoutIds;
import com.zentalia.lpmsrecyclerview.ViewIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemMyPlaylistBinding implements ViewBinding {
  private final RelativeLayout rootView;

  /**
   * Refers to the same RelativeLayout as rootView.
   */
  public final RelativeLayout itemMyPlaylist;

  public final ImageView itemPlaylistIcon;

  public final TextView itemPlaylistSongsCount;

  public final TextView itemPlaylistTitle;

  private ItemMyPlaylistBinding(RelativeLayout rootView,
      RelativeLayout itemMyPlaylist, ImageView itemPlaylistIcon,
      TextView itemPlaylistSongsCount, TextView itemPlaylistTitle) {
    this.rootView = rootView;
    this.itemMyPlaylist = itemMyPlaylist;
    this.itemPlaylistIcon = itemPlaylistIcon;
    this.itemPlaylistSongsCount = itemPlaylistSongsCount;
    this.itemPlaylistTitle = itemPlaylistTitle;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ItemMyPlaylistBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemMyPlaylistBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; when attachToParent is true the view is added with addView, so
    // parent must then be non-null.
    View root = inflater.inflate(LayoutIds.itemMyPlaylist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemMyPlaylistBinding bind(View rootView) {
    int id;
    missingId: {
      // The cast runs before any child lookup, so a root of the wrong type fails with
      // ClassCastException before any missing-child check.
      RelativeLayout itemMyPlaylist = (RelativeLayout) rootView;

      id = ViewIds.itemPlaylistIcon;
      ImageView itemPlaylistIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (itemPlaylistIcon == null) {
        break missingId;
      }

      // If the icon is present but the song count is absent, id now holds
      // ViewIds.itemPlaylistSongsCount and the title is never looked up.
      id = ViewIds.itemPlaylistSongsCount;
      TextView itemPlaylistSongsCount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemPlaylistSongsCount == null) {
        break missingId;
      }

      id = ViewIds.itemPlaylistTitle;
      TextView itemPlaylistTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (itemPlaylistTitle == null) {
        break missingId;
      }

      return new ItemMyPlaylistBinding((RelativeLayout) rootView, itemMyPlaylist, itemPlaylistIcon,
          itemPlaylistSongsCount, itemPlaylistTitle);
    }
    // Builds the error text from the resource name of id so the failure names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
