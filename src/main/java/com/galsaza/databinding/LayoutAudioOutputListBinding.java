/*
 * Gives typed access to the layout_audio_output_list layout: a header divider, a RecyclerView and
 * a footer under a LinearLayout root. The inflate overloads build the tree and forward it to bind.
 * bind looks up the three IDs in order and throws at the first one missing, so a returned binding
 * has no null field.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds layout_audio_output_list.
 */
public final class LayoutAudioOutputListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, like footer, so any widget class carrying the ID is accepted without a
   * cast failure.
   */
  @NonNull
  public final View headerDivider;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final View footer;

  private LayoutAudioOutputListBinding(@NonNull LinearLayout rootView,
      @NonNull View headerDivider,
      @NonNull RecyclerView rv,
      @NonNull View footer) {
    this.rootView = rootView;
    this.headerDivider = headerDivider;
    this.rv = rv;
    this.footer = footer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAudioOutputListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so nothing is attached and no container layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAudioOutputListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout params. The manual attach below
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_audio_output_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAudioOutputListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Example: if header_divider is found but rv is not, id stays R.id.rv and footer is never
      // searched.
      id = R.id.header_divider;
      View headerDivider = ViewBindings.findChildViewById(rootView, id);
      if (headerDivider == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout.
      return new LayoutAudioOutputListBinding((LinearLayout) rootView,
          headerDivider,
          rv,
          footer);
    }
    // Converts the failing id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
