/*
 * Binds the frag_airplay_cast layout: a LinearLayout root holding an included header, a tips text,
 * a list title, a refresh image and a RecyclerView. inflate creates the tree and calls bind, which
 * resolves each child by id. The header is a nested layout, so its view is passed to
 * ItemNavigationBarBinding.bind and kept as that binding rather than as a plain view. Any missing
 * id ends in a NullPointerException naming it.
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
 * Binds frag_airplay_cast.
 */
public final class FragAirplayCastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the nested binding for the included header, not a View; reach the header's own children
   * through this object.
   */
  @NonNull
  public final ItemNavigationBarBinding vheader;

  @NonNull
  public final TextView airplayTips;

  @NonNull
  public final TextView speakerListTitle;

  @NonNull
  public final ImageView speakerRefresh;

  @NonNull
  public final RecyclerView speakerList;

  private FragAirplayCastBinding(@NonNull LinearLayout rootView,
      @NonNull ItemNavigationBarBinding vheader,
      @NonNull TextView airplayTips,
      @NonNull TextView speakerListTitle,
      @NonNull ImageView speakerRefresh,
      @NonNull RecyclerView speakerList) {
    this.rootView = rootView;
    this.vheader = vheader;
    this.airplayTips = airplayTips;
    this.speakerListTitle = speakerListTitle;
    this.speakerRefresh = speakerRefresh;
    this.speakerList = speakerList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragAirplayCastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragAirplayCastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; bind works on the inflated root whether or not it is
    // attached afterwards.
    View root = inflater.inflate(R.layout.frag_airplay_cast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragAirplayCastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.vheader;
      // The header is first found as a plain View because its concrete type comes from the
      // included layout, then wrapped by ItemNavigationBarBinding.bind before the remaining
      // lookups run.
      View vheader = ViewBindings.findChildViewById(rootView, id);
      if (vheader == null) {
        break missingId;
      }
      ItemNavigationBarBinding binding_vheader = ItemNavigationBarBinding.bind(vheader);

      id = R.id.airplay_tips;
      TextView airplayTips = ViewBindings.findChildViewById(rootView, id);
      if (airplayTips == null) {
        break missingId;
      }

      id = R.id.speaker_list_title;
      TextView speakerListTitle = ViewBindings.findChildViewById(rootView, id);
      if (speakerListTitle == null) {
        break missingId;
      }

      id = R.id.speaker_refresh;
      ImageView speakerRefresh = ViewBindings.findChildViewById(rootView, id);
      if (speakerRefresh == null) {
        break missingId;
      }

      id = R.id.speaker_list;
      RecyclerView speakerList = ViewBindings.findChildViewById(rootView, id);
      if (speakerList == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child was found, so a view of another
      // type fails here with ClassCastException rather than with the missing-id message.
      return new FragAirplayCastBinding((LinearLayout) rootView,
          binding_vheader,
          airplayTips,
          speakerListTitle,
          speakerRefresh,
          speakerList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
