/*
 * Gives typed access to the item_audio_output_spdif_delay layout: three TextViews and a SeekBar
 * under a LinearLayout root. The inflate overloads build the tree and forward it to bind, which
 * can also be called on a view inflated elsewhere. bind looks up the four IDs in order, throws at
 * the first one missing, and otherwise calls the private constructor. A returned binding therefore
 * never has a null field.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds item_audio_output_spdif_delay.
 */
public final class ItemAudioOutputSpdifDelayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView delayValue;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView tips;

  private ItemAudioOutputSpdifDelayBinding(@NonNull LinearLayout rootView,
      @NonNull TextView title,
      @NonNull TextView delayValue,
      @NonNull SeekBar seekBar,
      @NonNull TextView tips) {
    this.rootView = rootView;
    this.title = title;
    this.delayValue = delayValue;
    this.seekBar = seekBar;
    this.tips = tips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAudioOutputSpdifDelayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and no container layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAudioOutputSpdifDelayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only shapes layout params. Attaching manually below
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_audio_output_spdif_delay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAudioOutputSpdifDelayBinding bind(@NonNull View rootView) {
    // id stays in scope after the labeled block so the error path knows which ID was being
    // searched.
    int id;
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.delay_value;
      TextView delayValue = ViewBindings.findChildViewById(rootView, id);
      if (delayValue == null) {
        break missingId;
      }

      id = R.id.seek_bar;
      // Example: if seek_bar is absent, title and delay_value are found, id is left at
      // R.id.seek_bar, and tips is never searched. A view with this ID that is not a SeekBar
      // throws ClassCastException on assignment.
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout.
      return new ItemAudioOutputSpdifDelayBinding((LinearLayout) rootView,
          title,
          delayValue,
          seekBar,
          tips);
    }
    // Reached only through a break; the resource name of the failing id is put into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
