/*
 * Binds the dialog_index_sort_select layout, a LinearLayout root holding a RecyclerView and a
 * cancel text, which bind looks up by id before calling the private constructor.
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
 * Binds dialog_index_sort_select.
 */
public final class DialogIndexSortSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView cancel;

  private DialogIndexSortSelectBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rv,
      @NonNull TextView cancel) {
    this.rootView = rootView;
    this.rv = rv;
    this.cancel = cancel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIndexSortSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no parent LayoutParams for the root and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIndexSortSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so bind receives the layout root rather than the parent; a true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_index_sort_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIndexSortSelectBinding bind(@NonNull View rootView) {
    int id;
    // rv is checked first, so if rv and cancel were both absent the exception names rv.
    missingId: {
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

      // Roots that are not a LinearLayout fail the cast with ClassCastException.
      return new DialogIndexSortSelectBinding((LinearLayout) rootView,
          rv,
          cancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Absence is reported as a NullPointerException carrying the name from getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
