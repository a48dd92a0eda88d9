/*
 * Binds the dialog_index_success_as_toast layout, a LinearLayout root with title, subtitle and ok
 * texts; inflate produces the views and bind resolves all three by id, returning an instance only
 * when none is missing.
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

/**
 * Binds dialog_index_success_as_toast.
 */
public final class DialogIndexSuccessAsToastBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView ok;

  private DialogIndexSuccessAsToastBinding(@NonNull LinearLayout rootView,
      @NonNull TextView title,
      @NonNull TextView subTitle,
      @NonNull TextView ok) {
    this.rootView = rootView;
    this.title = title;
    this.subTitle = subTitle;
    this.ok = ok;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIndexSuccessAsToastBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root is neither attached nor given parent LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogIndexSuccessAsToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeps attachToRoot false so the inflated root, not the parent, goes to bind; attaching
    // afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_index_success_as_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIndexSuccessAsToastBinding bind(@NonNull View rootView) {
    int id;
    // A null result from any lookup breaks out with id set to that view; for example, a missing
    // sub_title fails the second check and ok is never searched.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.ok;
      TextView ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      // Casting requires a LinearLayout root.
      return new DialogIndexSuccessAsToastBinding((LinearLayout) rootView,
          title,
          subTitle,
          ok);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message appends the full resource name of the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
