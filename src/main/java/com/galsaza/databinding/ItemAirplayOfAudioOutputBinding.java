/*
 * Gives typed access to the item_airplay_of_audio_output layout: seven child views of mixed widget
 * types under a LinearLayout root. Both inflate overloads create the tree and forward it to bind.
 * bind resolves all seven IDs in declaration order and stops at the first missing one with a
 * NullPointerException that names it. Otherwise it passes the views to the private constructor.
 * The public fields are final, so callers read them directly and cannot replace them.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds item_airplay_of_audio_output.
 */
public final class ItemAirplayOfAudioOutputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any widget with the top_divider ID satisfies the lookup without a
   * class check.
   */
  @NonNull
  public final View topDivider;

  @NonNull
  public final LinearLayout centerContainer;

  @NonNull
  public final TextView airplayTitle;

  @NonNull
  public final TextView airplaySpeakerNames;

  @NonNull
  public final ImageView airplayChoose;

  @NonNull
  public final TextView airplayChange;

  @NonNull
  public final ImageView airplayVolume;

  private ItemAirplayOfAudioOutputBinding(@NonNull LinearLayout rootView,
      @NonNull View topDivider,
      @NonNull LinearLayout centerContainer,
      @NonNull TextView airplayTitle,
      @NonNull TextView airplaySpeakerNames,
      @NonNull ImageView airplayChoose,
      @NonNull TextView airplayChange,
      @NonNull ImageView airplayVolume) {
    this.rootView = rootView;
    this.topDivider = topDivider;
    this.centerContainer = centerContainer;
    this.airplayTitle = airplayTitle;
    this.airplaySpeakerNames = airplaySpeakerNames;
    this.airplayChoose = airplayChoose;
    this.airplayChange = airplayChange;
    this.airplayVolume = airplayVolume;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAirplayOfAudioOutputBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: no parent, no container layout params, nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAirplayOfAudioOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params because attachToRoot is false. Attaching by hand
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_airplay_of_audio_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAirplayOfAudioOutputBinding bind(@NonNull View rootView) {
    // id outlives the labeled block so the throw below can report which lookup failed.
    int id;
    missingId: {
      id = R.id.top_divider;
      View topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = R.id.center_container;
      LinearLayout centerContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerContainer == null) {
        break missingId;
      }

      id = R.id.airplay_title;
      // findChildViewById is generic, so assigning its result to TextView casts it. A view with
      // this ID but another class throws ClassCastException instead of the missing-view error.
      TextView airplayTitle = ViewBindings.findChildViewById(rootView, id);
      if (airplayTitle == null) {
        break missingId;
      }

      id = R.id.airplay_speaker_names;
      TextView airplaySpeakerNames = ViewBindings.findChildViewById(rootView, id);
      if (airplaySpeakerNames == null) {
        break missingId;
      }

      // Example: if airplay_choose is missing, the four earlier lookups succeed, id ends as
      // R.id.airplay_choose, and airplay_change and airplay_volume are never searched.
      id = R.id.airplay_choose;
      ImageView airplayChoose = ViewBindings.findChildViewById(rootView, id);
      if (airplayChoose == null) {
        break missingId;
      }

      id = R.id.airplay_change;
      TextView airplayChange = ViewBindings.findChildViewById(rootView, id);
      if (airplayChange == null) {
        break missingId;
      }

      id = R.id.airplay_volume;
      ImageView airplayVolume = ViewBindings.findChildViewById(rootView, id);
      if (airplayVolume == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other top element throws ClassCastException.
      return new ItemAirplayOfAudioOutputBinding((LinearLayout) rootView,
          topDivider,
          centerContainer,
          airplayTitle,
          airplaySpeakerNames,
          airplayChoose,
          airplayChange,
          airplayVolume);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
