/*
 * Inflates or wraps the layout_nas_search_history view tree and holds typed references to its
 * title text and its RecyclerView, so callers look them up by id only once. Both inflate overloads
 * end in bind, which checks that each required child is present before it builds the binding.
 * getRoot returns the LinearLayout root for the caller to place.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds layout_nas_search_history.
 */
public final class LayoutNasSearchHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView rv;

  private LayoutNasSearchHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView title,
      @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.title = title;
    this.rv = rv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutNasSearchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutNasSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root can take the parent's layout params, but the inflater never
    // attaches it; the root is added by hand below, and only when asked.
    View root = inflater.inflate(R.layout.layout_nas_search_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutNasSearchHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so a break leaves id naming the first child not
    // found; for example, a layout without R.id.rv passes the title check and exits at the second
    // check with id = R.id.rv.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new LayoutNasSearchHistoryBinding((LinearLayout) rootView,
          title,
          rv);
    }
    // The id is turned into its resource name so the exception names the absent view, not a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
