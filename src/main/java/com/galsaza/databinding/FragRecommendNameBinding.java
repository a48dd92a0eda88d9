/*
 * Holds typed references to the views of frag_recommend_name: a custom-name title, an input field
 * with a delete image, a title for the recommended names and a RecyclerView, all under a
 * LinearLayout root. inflate creates the tree and always delegates to bind. bind looks up each of
 * the five ids in turn and either returns a fully populated binding or throws naming the first
 * missing one.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds frag_recommend_name.
 */
public final class FragRecommendNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customNameTitle;

  /**
   * Like every public field here it is final and non-null, set once by the private constructor,
   * which only bind calls.
   */
  @NonNull
  public final EditText customNameInput;

  @NonNull
  public final ImageView customDelete;

  @NonNull
  public final TextView recommendedNamesTitle;

  @NonNull
  public final RecyclerView rv;

  private FragRecommendNameBinding(@NonNull LinearLayout rootView,
      @NonNull TextView customNameTitle,
      @NonNull EditText customNameInput,
      @NonNull ImageView customDelete,
      @NonNull TextView recommendedNamesTitle,
      @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.customNameTitle = customNameTitle;
    this.customNameInput = customNameInput;
    this.customDelete = customDelete;
    this.recommendedNamesTitle = recommendedNamesTitle;
    this.rv = rv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragRecommendNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragRecommendNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets its type shape the root's layout params even though the inflater
    // never attaches; attachToParent alone decides whether addView runs.
    View root = inflater.inflate(R.layout.frag_recommend_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragRecommendNameBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup so that, on any break, it points at the view that was
    // not found; with custom_name_input absent, for example, the message carries
    // R.id.custom_name_input's resource name.
    missingId: {
      id = R.id.custom_name_title;
      TextView customNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (customNameTitle == null) {
        break missingId;
      }

      id = R.id.custom_name_input;
      EditText customNameInput = ViewBindings.findChildViewById(rootView, id);
      if (customNameInput == null) {
        break missingId;
      }

      id = R.id.custom_delete;
      ImageView customDelete = ViewBindings.findChildViewById(rootView, id);
      if (customDelete == null) {
        break missingId;
      }

      id = R.id.recommended_names_title;
      TextView recommendedNamesTitle = ViewBindings.findChildViewById(rootView, id);
      if (recommendedNamesTitle == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, so reordering fields means changing
      // both places together.
      return new FragRecommendNameBinding((LinearLayout) rootView,
          customNameTitle,
          customNameInput,
          customDelete,
          recommendedNamesTitle,
          rv);
    }
    // getResourceName turns the numeric id into the package:type/entry form shown in the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
