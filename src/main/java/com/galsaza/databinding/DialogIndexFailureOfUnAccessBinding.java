/*
 * Binds the dialog_index_failure_of_un_access layout, a LinearLayout root with a title, tips text
 * and an IndexActionsView. bind looks up these three children in order and passes them to the
 * private constructor, so the public fields are set once and are non-null afterwards.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view.IndexActionsView;

/**
 * Binds dialog_index_failure_of_un_access.
 */
public final class DialogIndexFailureOfUnAccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tips;

  @NonNull
  public final IndexActionsView actions;

  private DialogIndexFailureOfUnAccessBinding(@NonNull LinearLayout rootView,
      @NonNull TextView title,
      @NonNull TextView tips,
      @NonNull IndexActionsView actions) {
    this.rootView = rootView;
    this.title = title;
    this.tips = tips;
    this.actions = actions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIndexFailureOfUnAccessBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root detached and without parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIndexFailureOfUnAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned View is the layout root; attaching, when requested,
    // is done by parent.addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_index_failure_of_un_access, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIndexFailureOfUnAccessBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so breaking out leaves the first missing id: without
    // tips, title succeeds and the break carries R.id.tips.
    missingId: {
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

      id = R.id.actions;
      IndexActionsView actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root that is not a LinearLayout.
      return new DialogIndexFailureOfUnAccessBinding((LinearLayout) rootView,
          title,
          tips,
          actions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
