/*
 * Maps the pop_my_music_more layout onto eleven typed fields: a LinearLayout wrapper, seven text
 * rows, a cover ImageView and two plain View splits. inflate builds the tree and passes its root
 * to bind, and bind also accepts a tree built elsewhere. bind checks the ids one after another. It
 * either returns a binding with every field filled or throws, naming the first id it could not
 * find.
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

public final class PopMyMusicMoreBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.RelativeLayout rootView;

  /**
   * The wrapper is found among the root's descendants, so it is a separate view inside the
   * RelativeLayout root, never the root itself.
   */
  @androidx.annotation.NonNull
  public final android.widget.LinearLayout lpmsMyMusicWrapper;

  @androidx.annotation.NonNull
  public final TextView myMusicMoreAddPreset;

  @androidx.annotation.NonNull
  public final TextView myMusicMoreAddQueue;

  @androidx.annotation.NonNull
  public final TextView myMusicMoreAddToProjectFavorite;

  @androidx.annotation.NonNull
  public final TextView myMusicMoreClose;

  @androidx.annotation.NonNull
  public final ImageView myMusicMoreCover;

  @androidx.annotation.NonNull
  public final TextView myMusicMoreServiceName;

  @androidx.annotation.NonNull
  public final TextView myMusicMoreSubtitle;

  @androidx.annotation.NonNull
  public final TextView myMusicMoreTitle;

  /**
   * Only a service split exists here; unlike the Deezer binding, there is no device split field.
   */
  @androidx.annotation.NonNull
  public final View myMusicSplitService;

  @androidx.annotation.NonNull
  public final View viewSplit;

  private PopMyMusicMoreBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView,
      @androidx.annotation.NonNull android.widget.LinearLayout lpmsMyMusicWrapper,
      @androidx.annotation.NonNull TextView myMusicMoreAddPreset,
      @androidx.annotation.NonNull TextView myMusicMoreAddQueue,
      @androidx.annotation.NonNull TextView myMusicMoreAddToProjectFavorite,
      @androidx.annotation.NonNull TextView myMusicMoreClose,
      @androidx.annotation.NonNull ImageView myMusicMoreCover,
      @androidx.annotation.NonNull TextView myMusicMoreServiceName,
      @androidx.annotation.NonNull TextView myMusicMoreSubtitle,
      @androidx.annotation.NonNull TextView myMusicMoreTitle,
      @androidx.annotation.NonNull View myMusicSplitService, @androidx.annotation.NonNull View viewSplit) {
    this.rootView = rootView;
    this.lpmsMyMusicWrapper = lpmsMyMusicWrapper;
    this.myMusicMoreAddPreset = myMusicMoreAddPreset;
    this.myMusicMoreAddQueue = myMusicMoreAddQueue;
    this.myMusicMoreAddToProjectFavorite = myMusicMoreAddToProjectFavorite;
    this.myMusicMoreClose = myMusicMoreClose;
    this.myMusicMoreCover = myMusicMoreCover;
    this.myMusicMoreServiceName = myMusicMoreServiceName;
    this.myMusicMoreSubtitle = myMusicMoreSubtitle;
    this.myMusicMoreTitle = myMusicMoreTitle;
    this.myMusicSplitService = myMusicSplitService;
    this.viewSplit = viewSplit;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.RelativeLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static PopMyMusicMoreBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes get no LayoutParams and the new tree is not
    // attached.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static PopMyMusicMoreBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Handing parent to the inflater with attach set to false gives the root params suited to
    // parent while leaving attachment to the next step.
    View root = inflater.inflate(R.layout.pop_my_music_more, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must be non-null here or the call
      // throws before bind.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static PopMyMusicMoreBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // A null lookup breaks to the shared throw below, skipping all later lookups. For example, if
    // my_music_more_add_queue and my_music_more_title are both missing, only
    // my_music_more_add_queue is named, since it is checked earlier.
    missingId: {
      id = R.id.lpms_my_music_wrapper;
      // findChildViewById searches the root's children and their subtrees. The result is cast on
      // assignment, so a view with this id but another class throws ClassCastException rather than
      // reaching the missing-view message.
      android.widget.LinearLayout lpmsMyMusicWrapper = ViewBindings.findChildViewById(rootView, id);
      if (lpmsMyMusicWrapper == null) {
        break missingId;
      }

      id = R.id.my_music_more_add_preset;
      TextView myMusicMoreAddPreset = ViewBindings.findChildViewById(rootView, id);
      if (myMusicMoreAddPreset == null) {
        break missingId;
      }

      id = R.id.my_music_more_add_queue;
      TextView myMusicMoreAddQueue = ViewBindings.findChildViewById(rootView, id);
      if (myMusicMoreAddQueue == null) {
        break missingId;
      }

      id = R.id.my_music_more_add_to_project_favorite;
      TextView myMusicMoreAddToProjectFavorite = ViewBindings.findChildViewById(rootView, id);
      if (myMusicMoreAddToProjectFavorite == null) {
        break missingId;
      }

      id = R.id.my_music_more_close;
      TextView myMusicMoreClose = ViewBindings.findChildViewById(rootView, id);
      if (myMusicMoreClose == null) {
        break missingId;
      }

      id = R.id.my_music_more_cover;
      // The cover is the only lookup typed as ImageView in this layout.
      ImageView myMusicMoreCover = ViewBindings.findChildViewById(rootView, id);
      if (myMusicMoreCover == null) {
        break missingId;
      }

      id = R.id.my_music_more_service_name;
      TextView myMusicMoreServiceName = ViewBindings.findChildViewById(rootView, id);
      if (myMusicMoreServiceName == null) {
        break missingId;
      }

      id = R.id.my_music_more_subtitle;
      TextView myMusicMoreSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (myMusicMoreSubtitle == null) {
        break missingId;
      }

      id = R.id.my_music_more_title;
      TextView myMusicMoreTitle = ViewBindings.findChildViewById(rootView, id);
      if (myMusicMoreTitle == null) {
        break missingId;
      }

      id = R.id.my_music_split_service;
      // A plain View lookup accepts any class, so this split and viewSplit can fail only by being
      // absent.
      View myMusicSplitService = ViewBindings.findChildViewById(rootView, id);
      if (myMusicSplitService == null) {
        break missingId;
      }

      id = R.id.view_split;
      View viewSplit = ViewBindings.findChildViewById(rootView, id);
      if (viewSplit == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all eleven lookups succeed. A root that is
      // not a ViewGroup makes the first lookup return null, so the error names
      // lpms_my_music_wrapper.
      return new PopMyMusicMoreBinding((android.widget.RelativeLayout) rootView,
          lpmsMyMusicWrapper, myMusicMoreAddPreset, myMusicMoreAddQueue,
          myMusicMoreAddToProjectFavorite, myMusicMoreClose, myMusicMoreCover,
          myMusicMoreServiceName, myMusicMoreSubtitle, myMusicMoreTitle, myMusicSplitService,
          viewSplit);
    }
    // id still holds the constant of the lookup that returned null, and getResourceName turns it
    // into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers see a plain NullPointerException, so the failing view can be told only from the
    // message text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
