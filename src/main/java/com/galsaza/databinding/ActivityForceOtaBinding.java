/*
 * Gives typed access to the activity_force_ota layout: a LinearLayout root holding a title and
 * tips text, a RecyclerView, an update button and a feedback text. inflate inflates the layout and
 * passes its root to bind; bind finds the five children by id in order and constructs the instance
 * only when all are present, otherwise it throws naming the first absent id.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds activity_force_ota.
 */
public final class ActivityForceOtaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView updateTitle;

  @NonNull
  public final TextView updateTips;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final TextView feedback;

  private ActivityForceOtaBinding(@NonNull LinearLayout rootView,
      @NonNull TextView updateTitle,
      @NonNull TextView updateTips,
      @NonNull RecyclerView recyclerView,
      @NonNull Button btnUpdate,
      @NonNull TextView feedback) {
    this.rootView = rootView;
    this.updateTitle = updateTitle;
    this.updateTips = updateTips;
    this.recyclerView = recyclerView;
    this.btnUpdate = btnUpdate;
    this.feedback = feedback;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForceOtaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and its layout_* attributes are not turned into
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForceOtaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout root that bind expects; the parent,
    // when given, only supplies LayoutParams, and the view is added afterwards.
    View root = inflater.inflate(R.layout.activity_force_ota, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForceOtaBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order; the first null lookup breaks here with id unchanged, so later
    // views are not searched.
    missingId: {
      id = R.id.update_title;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      id = R.id.update_tips;
      TextView updateTips = ViewBindings.findChildViewById(rootView, id);
      if (updateTips == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.btn_update;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.feedback;
      TextView feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      // The unchecked cast requires the bound root to be a LinearLayout.
      return new ActivityForceOtaBinding((LinearLayout) rootView,
          updateTitle,
          updateTips,
          recyclerView,
          btnUpdate,
          feedback);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Signals an absent view as a NullPointerException with its resource name instead of returning
    // a partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
