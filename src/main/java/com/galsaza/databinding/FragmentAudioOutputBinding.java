/*
 * Binds fragment_audio_output, whose LinearLayout root holds three custom views: an output list,
 * an SPDIF delay item and a digital filter item. inflate builds the tree and passes it to bind.
 * bind finds each view by id in that order and returns a binding with all three set, or throws
 * naming the first id it could not find.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.audioOutput.ui.view.AudioDigitalFilterItemView;
import com.galsaza.view.pagesdevcenter.audioOutput.ui.view.AudioOutputListView;
import com.galsaza.view.pagesdevcenter.audioOutput.ui.view.AudioSpdifDelayItemView;

/**
 * Binds fragment_audio_output.
 */
public final class FragmentAudioOutputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field types are the app's own view classes, so bind's generic lookup casts to them; an
   * element with a matching id but another class fails at that assignment.
   */
  @NonNull
  public final AudioOutputListView listView;

  @NonNull
  public final AudioSpdifDelayItemView spdifDelay;

  @NonNull
  public final AudioDigitalFilterItemView digitalFilter;

  private FragmentAudioOutputBinding(@NonNull LinearLayout rootView,
      @NonNull AudioOutputListView listView,
      @NonNull AudioSpdifDelayItemView spdifDelay,
      @NonNull AudioDigitalFilterItemView digitalFilter) {
    this.rootView = rootView;
    this.listView = listView;
    this.spdifDelay = spdifDelay;
    this.digitalFilter = digitalFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAudioOutputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching is a separate step controlled by
    // attachToParent.
    View root = inflater.inflate(R.layout.fragment_audio_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioOutputBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup reassigns id before searching, so a break leaves the failing id in place; if
    // list_view and spdif_delay are found but digital_filter is not, the message names
    // R.id.digital_filter.
    missingId: {
      id = R.id.list_view;
      AudioOutputListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.spdif_delay;
      AudioSpdifDelayItemView spdifDelay = ViewBindings.findChildViewById(rootView, id);
      if (spdifDelay == null) {
        break missingId;
      }

      id = R.id.digital_filter;
      AudioDigitalFilterItemView digitalFilter = ViewBindings.findChildViewById(rootView, id);
      if (digitalFilter == null) {
        break missingId;
      }

      // Constructed only after all three children resolved; the root cast assumes the layout's
      // root is a LinearLayout.
      return new FragmentAudioOutputBinding((LinearLayout) rootView,
          listView,
          spdifDelay,
          digitalFilter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
