/*
 * Gives typed access to the layout_index_count_result layout: a result title, a RecyclerView and
 * an IndexActionsView under a LinearLayout root. The inflate overloads build the view tree and
 * pass it to bind. bind resolves the three IDs in order and throws a NullPointerException naming
 * the first one absent. Otherwise it calls the private constructor, so every field of a returned
 * binding is set.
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
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view.IndexActionsView;

/**
 * Binds layout_index_count_result.
 */
public final class LayoutIndexCountResultBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView resultTitle;

  @NonNull
  public final RecyclerView rv;

  /**
   * findChildViewById is generic, so the lookup for this field casts to IndexActionsView. A view
   * with the actions ID but another class throws ClassCastException in bind.
   */
  @NonNull
  public final IndexActionsView actions;

  private LayoutIndexCountResultBinding(@NonNull LinearLayout rootView,
      @NonNull TextView resultTitle,
      @NonNull RecyclerView rv,
      @NonNull IndexActionsView actions) {
    this.rootView = rootView;
    this.resultTitle = resultTitle;
    this.rv = rv;
    this.actions = actions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIndexCountResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflate: no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIndexCountResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root is returned. The manual attach needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_index_count_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIndexCountResultBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Example: if result_title and rv are found but actions is missing, the loop breaks with id
      // at R.id.actions, which the message then names.
      id = R.id.result_title;
      TextView resultTitle = ViewBindings.findChildViewById(rootView, id);
      if (resultTitle == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.actions;
      IndexActionsView actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other top element throws ClassCastException.
      return new LayoutIndexCountResultBinding((LinearLayout) rootView,
          resultTitle,
          rv,
          actions);
    }
    // Runs only after a break; id holds the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
