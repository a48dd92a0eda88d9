/*
 * Binds the dialog_audio_output layout, whose LinearLayout root holds one required child, an
 * AudioOutputListView; inflate creates the view tree and hands its root to bind.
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
import com.galsaza.view.pagesdevcenter.audioOutput.ui.view.AudioOutputListView;

/**
 * Binds dialog_audio_output.
 */
public final class DialogAudioOutputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AudioOutputListView listView;

  private DialogAudioOutputBinding(@NonNull LinearLayout rootView,
      @NonNull AudioOutputListView listView) {
    this.rootView = rootView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAudioOutputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAudioOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so root is the layout's own view; the parent only provides LayoutParams,
    // and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_audio_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAudioOutputBinding bind(@NonNull View rootView) {
    int id;
    // With a single lookup, the only failure is a missing list_view, which breaks here with id
    // already set to it.
    missingId: {
      id = R.id.list_view;
      AudioOutputListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Requires a LinearLayout root, or the cast throws.
      return new DialogAudioOutputBinding((LinearLayout) rootView,
          listView);
    }
    // The resource name of list_view goes into the thrown NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
