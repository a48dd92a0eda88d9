/*
 * Wraps one inflated common_layout_search_bar tree and holds direct references to its seven child
 * views. inflate builds the tree with a LayoutInflater and hands its root to bind. bind looks up
 * every child by id and either builds the binding or throws, naming the first id it could not
 * find. Callers reach the views through the public fields, and getRoot returns the top
 * LinearLayout.
 */
package com.zentalia.wiimu.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds common_layout_search_bar.
 */
public final class CommonLayoutSearchBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout searchContainer;

  @NonNull
  public final ImageView logoIv;

  @NonNull
  public final EditText keyword;

  @NonNull
  public final TextView fakeKeyword;

  @NonNull
  public final ImageView deleteIv;

  @NonNull
  public final TextView rightButton;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field here holds null.
   */
  private CommonLayoutSearchBarBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView back,
      @NonNull LinearLayout searchContainer,
      @NonNull ImageView logoIv,
      @NonNull EditText keyword,
      @NonNull TextView fakeKeyword,
      @NonNull ImageView deleteIv,
      @NonNull TextView rightButton) {
    this.rootView = rootView;
    this.back = back;
    this.searchContainer = searchContainer;
    this.logoIv = logoIv;
    this.keyword = keyword;
    this.fakeKeyword = fakeKeyword;
    this.deleteIv = deleteIv;
    this.rightButton = rightButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonLayoutSearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonLayoutSearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached because inflate with attach set to true returns the parent
    // rather than the new root. Adding the view afterwards means bind always gets the layout's own
    // root. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.common_layout_search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonLayoutSearchBarBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the search. A break out of this block therefore leaves id on
    // the first missing view, in the order below, and the exception reports that view.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.search_container;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.logo_iv;
      ImageView logoIv = ViewBindings.findChildViewById(rootView, id);
      if (logoIv == null) {
        break missingId;
      }

      id = R.id.keyword;
      EditText keyword = ViewBindings.findChildViewById(rootView, id);
      if (keyword == null) {
        break missingId;
      }

      id = R.id.fake_keyword;
      TextView fakeKeyword = ViewBindings.findChildViewById(rootView, id);
      if (fakeKeyword == null) {
        break missingId;
      }

      id = R.id.delete_iv;
      ImageView deleteIv = ViewBindings.findChildViewById(rootView, id);
      if (deleteIv == null) {
        break missingId;
      }

      id = R.id.right_button;
      TextView rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new CommonLayoutSearchBarBinding((LinearLayout) rootView,
          back,
          searchContainer,
          logoIv,
          keyword,
          fakeKeyword,
          deleteIv,
          rightButton);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
