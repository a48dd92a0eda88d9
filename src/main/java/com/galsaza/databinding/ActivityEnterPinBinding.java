/*
 * Binds the activity_enter_pin layout's LinearLayout root to its text view, PIN EditText and
 * button, which bind looks up in that order before building the instance through the private
 * constructor.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds activity_enter_pin.
 */
public final class ActivityEnterPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView content;

  @NonNull
  public final EditText editPin;

  @NonNull
  public final Button button;

  private ActivityEnterPinBinding(@NonNull LinearLayout rootView,
      @NonNull TextView content,
      @NonNull EditText editPin,
      @NonNull Button button) {
    this.rootView = rootView;
    this.content = content;
    this.editPin = editPin;
    this.button = button;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEnterPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnterPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the returned view is the layout root, and adds it to parent
    // only on request; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_enter_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnterPinBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id still set to that view's id, skipping the
    // constructor and reaching the throw.
    missingId: {
      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.edit_pin;
      EditText editPin = ViewBindings.findChildViewById(rootView, id);
      if (editPin == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // The root is cast, so bind throws ClassCastException if it is handed a view that is not a
      // LinearLayout.
      return new ActivityEnterPinBinding((LinearLayout) rootView,
          content,
          editPin,
          button);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking edit_pin, for example, passes the first lookup, fails the second, and the
    // exception names edit_pin.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
