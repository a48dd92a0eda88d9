/*
 * Wraps the inflated dialog_index_switch_mode_of_legacy layout in an object holding typed
 * references to its root LinearLayout and three required children. Callers either use inflate,
 * which inflates the layout and hands the result to bind, or call bind on a view they already
 * have. bind looks up each child by id and either builds the binding or throws, naming the first
 * id it could not find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view.CountResultView;

/**
 * Binds dialog_index_switch_mode_of_legacy.
 */
public final class DialogIndexSwitchModeOfLegacyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView title;

  @NonNull
  public final CountResultView countResult;

  private DialogIndexSwitchModeOfLegacyBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView close,
      @NonNull TextView title,
      @NonNull CountResultView countResult) {
    this.rootView = rootView;
    this.close = close;
    this.title = title;
    this.countResult = countResult;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIndexSwitchModeOfLegacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIndexSwitchModeOfLegacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout params from it, and attaching is
    // done by hand below; a true attachToParent with a null parent therefore throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.dialog_index_switch_mode_of_legacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIndexSwitchModeOfLegacyBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order and id always holds the last one tried, so a break reports
    // the first missing view; if close is found but title is not, the message names R.id.title's
    // resource.
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.count_result;
      CountResultView countResult = ViewBindings.findChildViewById(rootView, id);
      if (countResult == null) {
        break missingId;
      }

      return new DialogIndexSwitchModeOfLegacyBinding((LinearLayout) rootView,
          close,
          title,
          countResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
