/*
 * Holds typed references to the act_volume_limit views: a LinearLayout root, a header view bound
 * through ItemNavigationBarBinding, and the volume texts, minus and plus icons, seek bar and reset
 * row. inflate builds the view tree and hands its root to bind, which resolves every child by id
 * before calling the private constructor, so each public field is set once and is non-null; a
 * missing view ends in a NullPointerException naming its resource.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds act_volume_limit.
 */
public final class ActVolumeLimitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItemNavigationBarBinding vheader;

  @NonNull
  public final TextView volumeTips;

  @NonNull
  public final TextView displayVolume;

  @NonNull
  public final ImageView minusVolume;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ImageView plusVolume;

  @NonNull
  public final TextView minVolumeTv;

  @NonNull
  public final TextView maxVolumeTv;

  @NonNull
  public final RelativeLayout resetContainer;

  @NonNull
  public final TextView resetTv;

  private ActVolumeLimitBinding(@NonNull LinearLayout rootView,
      @NonNull ItemNavigationBarBinding vheader,
      @NonNull TextView volumeTips,
      @NonNull TextView displayVolume,
      @NonNull ImageView minusVolume,
      @NonNull SeekBar seekBar,
      @NonNull ImageView plusVolume,
      @NonNull TextView minVolumeTv,
      @NonNull TextView maxVolumeTv,
      @NonNull RelativeLayout resetContainer,
      @NonNull TextView resetTv) {
    this.rootView = rootView;
    this.vheader = vheader;
    this.volumeTips = volumeTips;
    this.displayVolume = displayVolume;
    this.minusVolume = minusVolume;
    this.seekBar = seekBar;
    this.plusVolume = plusVolume;
    this.minVolumeTv = minVolumeTv;
    this.maxVolumeTv = maxVolumeTv;
    this.resetContainer = resetContainer;
    this.resetTv = resetTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout that bind cast from the view it was given.
    return rootView;
  }

  @NonNull
  public static ActVolumeLimitBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_* attributes get no parent LayoutParams and the
    // result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActVolumeLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, so the parent only supplies LayoutParams and the returned view is
    // the layout root rather than the parent; bind needs that root. With attachToParent true, a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.act_volume_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActVolumeLimitBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so a break leaves id holding the first missing view:
    // if both volume_tips and seek_bar were absent, the volume_tips check breaks first and the
    // message names it.
    missingId: {
      id = R.id.vheader;
      View vheader = ViewBindings.findChildViewById(rootView, id);
      if (vheader == null) {
        break missingId;
      }
      ItemNavigationBarBinding binding_vheader = ItemNavigationBarBinding.bind(vheader);

      id = R.id.volume_tips;
      TextView volumeTips = ViewBindings.findChildViewById(rootView, id);
      if (volumeTips == null) {
        break missingId;
      }

      id = R.id.display_volume;
      TextView displayVolume = ViewBindings.findChildViewById(rootView, id);
      if (displayVolume == null) {
        break missingId;
      }

      id = R.id.minus_volume;
      ImageView minusVolume = ViewBindings.findChildViewById(rootView, id);
      if (minusVolume == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.plus_volume;
      ImageView plusVolume = ViewBindings.findChildViewById(rootView, id);
      if (plusVolume == null) {
        break missingId;
      }

      id = R.id.min_volume_tv;
      TextView minVolumeTv = ViewBindings.findChildViewById(rootView, id);
      if (minVolumeTv == null) {
        break missingId;
      }

      id = R.id.max_volume_tv;
      TextView maxVolumeTv = ViewBindings.findChildViewById(rootView, id);
      if (maxVolumeTv == null) {
        break missingId;
      }

      id = R.id.reset_container;
      RelativeLayout resetContainer = ViewBindings.findChildViewById(rootView, id);
      if (resetContainer == null) {
        break missingId;
      }

      id = R.id.reset_tv;
      TextView resetTv = ViewBindings.findChildViewById(rootView, id);
      if (resetTv == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast throws ClassCastException if the
      // root view is not a LinearLayout.
      return new ActVolumeLimitBinding((LinearLayout) rootView,
          binding_vheader,
          volumeTips,
          displayVolume,
          minusVolume,
          seekBar,
          plusVolume,
          minVolumeTv,
          maxVolumeTv,
          resetContainer,
          resetTv);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
