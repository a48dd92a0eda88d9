/*
 * Binds a playlist popup with a LinearLayout root. bind finds four children in the order emptyDec,
 * itemPlaylistRv, lpmsPlaylistCancel, tidalCreateNewPlaylist. Three are TextViews and one is a
 * RecyclerView. The first one it can't find ends the method with a NullPointerException naming its
 * id; otherwise the root is cast and all four are stored in final fields.
 */
package com.zentalia.lpmsrecyclerview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.lpmsrecyclerview.ViewIds;
import com.zentalia.lpmsrecyclerview.LayoutIds;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PopLpmsPlaylistBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Uses the same ViewIds.emptyDec as the tablet detail binding; each bind searches only the root
   * it is given, so the two don't clash.
   */
  public final TextView emptyDec;

  /**
   * Declared as RecyclerView, so any RecyclerView subclass with this id is accepted.
   */
  public final RecyclerView itemPlaylistRv;

  public final TextView lpmsPlaylistCancel;

  public final TextView tidalCreateNewPlaylist;

  private PopLpmsPlaylistBinding(LinearLayout rootView, TextView emptyDec,
      RecyclerView itemPlaylistRv, TextView lpmsPlaylistCancel, TextView tidalCreateNewPlaylist) {
    this.rootView = rootView;
    this.emptyDec = emptyDec;
    this.itemPlaylistRv = itemPlaylistRv;
    this.lpmsPlaylistCancel = lpmsPlaylistCancel;
    this.tidalCreateNewPlaylist = tidalCreateNewPlaylist;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PopLpmsPlaylistBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent only supplies layout params; with attachToParent true it must be non-null for the
   * addView call.
   */
  public static PopLpmsPlaylistBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.popLpmsPlaylist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PopLpmsPlaylistBinding bind(View rootView) {
    int id;
    missingId: {
      id = ViewIds.emptyDec;
      TextView emptyDec = ViewBindings.findChildViewById(rootView, id);
      if (emptyDec == null) {
        break missingId;
      }

      id = ViewIds.itemPlaylistRv;
      RecyclerView itemPlaylistRv = ViewBindings.findChildViewById(rootView, id);
      if (itemPlaylistRv == null) {
        break missingId;
      }

      id = ViewIds.lpmsPlaylistCancel;
      TextView lpmsPlaylistCancel = ViewBindings.findChildViewById(rootView, id);
      if (lpmsPlaylistCancel == null) {
        break missingId;
      }

      id = ViewIds.tidalCreateNewPlaylist;
      TextView tidalCreateNewPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (tidalCreateNewPlaylist == null) {
        break missingId;
      }

      return new PopLpmsPlaylistBinding((LinearLayout) rootView, emptyDec, itemPlaylistRv, lpmsPlaylistCancel, tidalCreateNewPlaylist);
    }
    // id names the first failing lookup; e.g. with only lpmsPlaylistCancel absent, the message
    // carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
