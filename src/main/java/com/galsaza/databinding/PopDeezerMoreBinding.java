/*
 * Binds the fifteen required views of the pop_deezer_more layout to typed final fields. The
 * inflate overloads create the tree from this layout and pass its root to bind; bind can also be
 * used alone on a tree already built from it. Lookups run in field order, which is alphabetical by
 * id. The first absent id ends binding with a NullPointerException naming it, so a partial binding
 * is never returned.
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

public final class PopDeezerMoreBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.RelativeLayout rootView;

  @androidx.annotation.NonNull
  public final TextView deezerMoreAddPlaylist;

  @androidx.annotation.NonNull
  public final TextView deezerMoreAddToProjectFavorite;

  @androidx.annotation.NonNull
  public final TextView deezerMoreClose;

  @androidx.annotation.NonNull
  public final ImageView deezerMoreCover;

  @androidx.annotation.NonNull
  public final TextView deezerMoreGoToAlbum;

  @androidx.annotation.NonNull
  public final TextView deezerMoreGoToArtist;

  @androidx.annotation.NonNull
  public final TextView deezerMoreLike;

  @androidx.annotation.NonNull
  public final TextView deezerMorePlayNext;

  @androidx.annotation.NonNull
  public final TextView deezerMoreServiceName;

  @androidx.annotation.NonNull
  public final TextView deezerMoreSubtitle;

  @androidx.annotation.NonNull
  public final TextView deezerMoreTitle;

  /**
   * deezerSplitDevice and deezerSplitService are typed only as View, so callers get plain View
   * methods on them without a cast.
   */
  @androidx.annotation.NonNull
  public final View deezerSplitDevice;

  @androidx.annotation.NonNull
  public final View deezerSplitService;

  /**
   * lpmsDeezerWrapper is found among the root's descendants, so it is a separate LinearLayout
   * inside the RelativeLayout root.
   */
  @androidx.annotation.NonNull
  public final android.widget.LinearLayout lpmsDeezerWrapper;

  @androidx.annotation.NonNull
  public final View viewSplit;

  private PopDeezerMoreBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView,
      @androidx.annotation.NonNull TextView deezerMoreAddPlaylist,
      @androidx.annotation.NonNull TextView deezerMoreAddToProjectFavorite,
      @androidx.annotation.NonNull TextView deezerMoreClose,
      @androidx.annotation.NonNull ImageView deezerMoreCover,
      @androidx.annotation.NonNull TextView deezerMoreGoToAlbum,
      @androidx.annotation.NonNull TextView deezerMoreGoToArtist,
      @androidx.annotation.NonNull TextView deezerMoreLike,
      @androidx.annotation.NonNull TextView deezerMorePlayNext,
      @androidx.annotation.NonNull TextView deezerMoreServiceName,
      @androidx.annotation.NonNull TextView deezerMoreSubtitle,
      @androidx.annotation.NonNull TextView deezerMoreTitle, @androidx.annotation.NonNull View deezerSplitDevice,
      @androidx.annotation.NonNull View deezerSplitService,
      @androidx.annotation.NonNull android.widget.LinearLayout lpmsDeezerWrapper,
      @androidx.annotation.NonNull View viewSplit) {
    this.rootView = rootView;
    this.deezerMoreAddPlaylist = deezerMoreAddPlaylist;
    this.deezerMoreAddToProjectFavorite = deezerMoreAddToProjectFavorite;
    this.deezerMoreClose = deezerMoreClose;
    this.deezerMoreCover = deezerMoreCover;
    this.deezerMoreGoToAlbum = deezerMoreGoToAlbum;
    this.deezerMoreGoToArtist = deezerMoreGoToArtist;
    this.deezerMoreLike = deezerMoreLike;
    this.deezerMorePlayNext = deezerMorePlayNext;
    this.deezerMoreServiceName = deezerMoreServiceName;
    this.deezerMoreSubtitle = deezerMoreSubtitle;
    this.deezerMoreTitle = deezerMoreTitle;
    this.deezerSplitDevice = deezerSplitDevice;
    this.deezerSplitService = deezerSplitService;
    this.lpmsDeezerWrapper = lpmsDeezerWrapper;
    this.viewSplit = viewSplit;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.RelativeLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static PopDeezerMoreBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // A null parent means no LayoutParams are built for the root's layout_ attributes, and the
    // tree stays unattached.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static PopDeezerMoreBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false for attach gives the root params suited to parent while leaving
    // the attach decision to the next step.
    View root = inflater.inflate(R.layout.pop_deezer_more, parent, false);
    // attachToParent true with a null parent throws at addView, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static PopDeezerMoreBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Each null result breaks out of this block straight to the throw below, skipping the
    // remaining lookups. For example, if both deezer_more_like and deezer_more_title are missing,
    // only deezer_more_like is reported, because it is checked first.
    missingId: {
      id = R.id.deezer_more_add_playlist;
      // findChildViewById searches the root's children and their subtrees. The generic result is
      // cast to TextView on assignment, so a non-TextView carrying this id throws
      // ClassCastException rather than being reported as missing.
      TextView deezerMoreAddPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (deezerMoreAddPlaylist == null) {
        break missingId;
      }

      id = R.id.deezer_more_add_to_project_favorite;
      TextView deezerMoreAddToProjectFavorite = ViewBindings.findChildViewById(rootView, id);
      if (deezerMoreAddToProjectFavorite == null) {
        break missingId;
      }

      id = R.id.deezer_more_close;
      TextView deezerMoreClose = ViewBindings.findChildViewById(rootView, id);
      if (deezerMoreClose == null) {
        break missingId;
      }

      id = R.id.deezer_more_cover;
      // The cover is the only lookup typed as ImageView; the others are TextView, plain View or
      // LinearLayout.
      ImageView deezerMoreCover = ViewBindings.findChildViewById(rootView, id);
      if (deezerMoreCover == null) {
        break missingId;
      }

      id = R.id.deezer_more_go_to_album;
      TextView deezerMoreGoToAlbum = ViewBindings.findChildViewById(rootView, id);
      if (deezerMoreGoToAlbum == null) {
        break missingId;
      }

      id = R.id.deezer_more_go_to_artist;
      TextView deezerMoreGoToArtist = ViewBindings.findChildViewById(rootView, id);
      if (deezerMoreGoToArtist == null) {
        break missingId;
      }

      id = R.id.deezer_more_like;
      TextView deezerMoreLike = ViewBindings.findChildViewById(rootView, id);
      if (deezerMoreLike == null) {
        break missingId;
      }

      id = R.id.deezer_more_play_next;
      TextView deezerMorePlayNext = ViewBindings.findChildViewById(rootView, id);
      if (deezerMorePlayNext == null) {
        break missingId;
      }

      id = R.id.deezer_more_service_name;
      TextView deezerMoreServiceName = ViewBindings.findChildViewById(rootView, id);
      if (deezerMoreServiceName == null) {
        break missingId;
      }

      id = R.id.deezer_more_subtitle;
      TextView deezerMoreSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (deezerMoreSubtitle == null) {
        break missingId;
      }

      id = R.id.deezer_more_title;
      TextView deezerMoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (deezerMoreTitle == null) {
        break missingId;
      }

      id = R.id.deezer_split_device;
      // A plain View lookup accepts any view class, so these split views can fail only by being
      // absent.
      View deezerSplitDevice = ViewBindings.findChildViewById(rootView, id);
      if (deezerSplitDevice == null) {
        break missingId;
      }

      id = R.id.deezer_split_service;
      View deezerSplitService = ViewBindings.findChildViewById(rootView, id);
      if (deezerSplitService == null) {
        break missingId;
      }

      id = R.id.lpms_deezer_wrapper;
      android.widget.LinearLayout lpmsDeezerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (lpmsDeezerWrapper == null) {
        break missingId;
      }

      // The same R.id.view_split constant is also looked up by PopJalsalinMoreBinding and
      // PopMyMusicMoreBinding.
      id = R.id.view_split;
      View viewSplit = ViewBindings.findChildViewById(rootView, id);
      if (viewSplit == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all fifteen lookups pass. A root that is not
      // a ViewGroup yields null on the first lookup, so the error names deezer_more_add_playlist
      // instead of raising a cast failure.
      return new PopDeezerMoreBinding((android.widget.RelativeLayout) rootView,
          deezerMoreAddPlaylist, deezerMoreAddToProjectFavorite, deezerMoreClose, deezerMoreCover,
          deezerMoreGoToAlbum, deezerMoreGoToArtist, deezerMoreLike, deezerMorePlayNext,
          deezerMoreServiceName, deezerMoreSubtitle, deezerMoreTitle, deezerSplitDevice,
          deezerSplitService, lpmsDeezerWrapper, viewSplit);
    }
    // id holds the constant whose lookup failed. getResourceName turns it into the
    // package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
