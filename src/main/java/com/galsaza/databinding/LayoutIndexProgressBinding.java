/*
 * Gives typed access to the layout_index_progress layout: three TextViews and a ProgressBar under
 * a LinearLayout root. Both inflate overloads build the tree and forward it to bind. bind resolves
 * the four IDs in order, and a binding is created only when all are present. The first missing ID
 * ends the search and is named in a NullPointerException.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds layout_index_progress.
 */
public final class LayoutIndexProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView headerTips;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tips;

  private LayoutIndexProgressBinding(@NonNull LinearLayout rootView,
      @NonNull TextView headerTips,
      @NonNull ProgressBar loading,
      @NonNull TextView title,
      @NonNull TextView tips) {
    this.rootView = rootView;
    this.headerTips = headerTips;
    this.loading = loading;
    this.title = title;
    this.tips = tips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIndexProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIndexProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only shapes layout params. Attaching by hand requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_index_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIndexProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups stop at the first miss. If headerTips is absent, the message names it and loading,
      // title and tips are never searched.
      id = R.id.headerTips;
      TextView headerTips = ViewBindings.findChildViewById(rootView, id);
      if (headerTips == null) {
        break missingId;
      }

      id = R.id.loading;
      // The result is cast to ProgressBar on assignment. A view with the loading ID but another
      // class throws ClassCastException rather than the missing-view error.
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout.
      return new LayoutIndexProgressBinding((LinearLayout) rootView,
          headerTips,
          loading,
          title,
          tips);
    }
    // id still holds the ID whose lookup failed; its resource name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
