/*
 * Turns an inflated pop_jalsalin_more tree into typed references: a close control, a cover image,
 * favorite and preset rows, title texts and three split views. Callers either inflate through this
 * class, which builds the tree and then binds it, or bind a tree they already have. bind walks the
 * ids in one fixed order and reports only the first one it cannot find. Restoring one missing view
 * in the layout may therefore expose the next missing one on the following run.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsaza.AudioPro.R;

/**
 * Holds the nine views of pop_jalsalin_more. A returned binding has every field set, because
 * bind throws rather than returning a partial binding.
 */
public final class PopJalsalinMoreBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.RelativeLayout rootView;

  @androidx.annotation.NonNull
  public final TextView jalsalinMoreClose;

  @androidx.annotation.NonNull
  public final ImageView jalsalinMoreCover;

  @androidx.annotation.NonNull
  public final TextView jalsalinMoreFavorite;

  @androidx.annotation.NonNull
  public final TextView jalsalinMorePreset;

  @androidx.annotation.NonNull
  public final TextView jalsalinMoreSubtitle;

  @androidx.annotation.NonNull
  public final TextView jalsalinMoreTitle;

  /**
   * The two jalsalin split views and viewSplit are typed as plain View, so any class with the
   * matching id satisfies the lookup.
   */
  @androidx.annotation.NonNull
  public final View jalsalinSplitDevice;

  @androidx.annotation.NonNull
  public final View jalsalinSplitService;

  @androidx.annotation.NonNull
  public final View viewSplit;

  private PopJalsalinMoreBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView,
      @androidx.annotation.NonNull TextView jalsalinMoreClose,
      @androidx.annotation.NonNull ImageView jalsalinMoreCover,
      @androidx.annotation.NonNull TextView jalsalinMoreFavorite,
      @androidx.annotation.NonNull TextView jalsalinMorePreset,
      @androidx.annotation.NonNull TextView jalsalinMoreSubtitle,
      @androidx.annotation.NonNull TextView jalsalinMoreTitle,
      @androidx.annotation.NonNull View jalsalinSplitDevice,
      @androidx.annotation.NonNull View jalsalinSplitService, @androidx.annotation.NonNull View viewSplit) {
    this.rootView = rootView;
    this.jalsalinMoreClose = jalsalinMoreClose;
    this.jalsalinMoreCover = jalsalinMoreCover;
    this.jalsalinMoreFavorite = jalsalinMoreFavorite;
    this.jalsalinMorePreset = jalsalinMorePreset;
    this.jalsalinMoreSubtitle = jalsalinMoreSubtitle;
    this.jalsalinMoreTitle = jalsalinMoreTitle;
    this.jalsalinSplitDevice = jalsalinSplitDevice;
    this.jalsalinSplitService = jalsalinSplitService;
    this.viewSplit = viewSplit;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.RelativeLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static PopJalsalinMoreBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // A null parent leaves the root without LayoutParams built from its layout_ attributes, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static PopJalsalinMoreBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can produce matching layout params; attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.pop_jalsalin_more, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, or this call throws before bind is
      // reached.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static PopJalsalinMoreBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // A null result anywhere breaks out of this block to the throw below, and id then holds the
    // failing constant. For example, if jalsalin_more_favorite and jalsalin_more_title are both
    // absent, only the favorite id is named.
    missingId: {
      id = R.id.jalsalin_more_close;
      // findChildViewById searches the root's children and their subtrees. Assigning the result
      // casts it, so a non-TextView with this id throws ClassCastException instead of counting as
      // missing.
      TextView jalsalinMoreClose = ViewBindings.findChildViewById(rootView, id);
      if (jalsalinMoreClose == null) {
        break missingId;
      }

      id = R.id.jalsalin_more_cover;
      ImageView jalsalinMoreCover = ViewBindings.findChildViewById(rootView, id);
      if (jalsalinMoreCover == null) {
        break missingId;
      }

      id = R.id.jalsalin_more_favorite;
      TextView jalsalinMoreFavorite = ViewBindings.findChildViewById(rootView, id);
      if (jalsalinMoreFavorite == null) {
        break missingId;
      }

      id = R.id.jalsalin_more_preset;
      TextView jalsalinMorePreset = ViewBindings.findChildViewById(rootView, id);
      if (jalsalinMorePreset == null) {
        break missingId;
      }

      id = R.id.jalsalin_more_subtitle;
      TextView jalsalinMoreSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (jalsalinMoreSubtitle == null) {
        break missingId;
      }

      id = R.id.jalsalin_more_title;
      TextView jalsalinMoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (jalsalinMoreTitle == null) {
        break missingId;
      }

      id = R.id.jalsalin_split_device;
      View jalsalinSplitDevice = ViewBindings.findChildViewById(rootView, id);
      if (jalsalinSplitDevice == null) {
        break missingId;
      }

      id = R.id.jalsalin_split_service;
      View jalsalinSplitService = ViewBindings.findChildViewById(rootView, id);
      if (jalsalinSplitService == null) {
        break missingId;
      }

      // The field name viewSplit also appears in the Deezer and My Music bindings, but each
      // binding holds the view found in its own tree.
      id = R.id.view_split;
      View viewSplit = ViewBindings.findChildViewById(rootView, id);
      if (viewSplit == null) {
        break missingId;
      }

      // The root cast runs only after every lookup succeeds. A root that is not a ViewGroup makes
      // the first lookup return null, so the error names jalsalin_more_close.
      return new PopJalsalinMoreBinding((android.widget.RelativeLayout) rootView,
          jalsalinMoreClose, jalsalinMoreCover, jalsalinMoreFavorite,
          jalsalinMorePreset, jalsalinMoreSubtitle, jalsalinMoreTitle,
          jalsalinSplitDevice, jalsalinSplitService, viewSplit);
    }
    // The message carries the full name, for example "Missing required view with ID:
    // <package>:id/jalsalin_more_preset".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that catch this can learn which view was missing only from the message text; the
    // exception type is a plain NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
