/*
 * Builds a typed holder for the dialog_nas_music_track_action layout: a LinearLayout root with an
 * avatar image, two text lines, a RecyclerView and a cancel text. inflate creates the view tree
 * and passes it to bind. bind resolves the five children by id in declaration order. The binding
 * only exists once all five are found.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds dialog_nas_music_track_action.
 */
public final class DialogNasMusicTrackActionBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView avatar;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView cancel;

  private DialogNasMusicTrackActionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView avatar,
      @NonNull TextView title,
      @NonNull TextView subTitle,
      @NonNull RecyclerView rv,
      @NonNull TextView cancel) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.title = title;
    this.subTitle = subTitle;
    this.rv = rv;
    this.cancel = cancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNasMusicTrackActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNasMusicTrackActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still applies the parent's layout params; attaching
    // happens separately so bind always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_nas_music_track_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNasMusicTrackActionBinding bind(@NonNull View rootView) {
    int id;
    // If any lookup returns null, control jumps past the return with id still set to the failed
    // lookup; later ids are never searched.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; binding a view of any other type
      // throws ClassCastException here after all five children were found.
      return new DialogNasMusicTrackActionBinding((LinearLayout) rootView,
          avatar,
          title,
          subTitle,
          rv,
          cancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
