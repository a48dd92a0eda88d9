/*
 * Holds the LinearLayout root of common_fragment_cover and its one CoverPageView. Inflate builds
 * the views, and bind checks that the cover_page_view child exists before making the binding.
 */
package com.zentalia.wiimu.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;
import com.zentalia.wiimu.common.widget.CoverPageView;

/**
 * Binds common_fragment_cover.
 */
public final class CommonFragmentCoverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CoverPageView coverPageView;

  private CommonFragmentCoverBinding(@NonNull LinearLayout rootView,
      @NonNull CoverPageView coverPageView) {
    this.rootView = rootView;
    this.coverPageView = coverPageView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonFragmentCoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonFragmentCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; it is attached by hand below, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.common_fragment_cover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonFragmentCoverBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cover_page_view;
      CoverPageView coverPageView = ViewBindings.findChildViewById(rootView, id);
      // A layout without cover_page_view leaves the labeled block and ends in the
      // NullPointerException below, whose message names that id.
      if (coverPageView == null) {
        break missingId;
      }

      // The root passed in must be a LinearLayout, or this cast throws.
      return new CommonFragmentCoverBinding((LinearLayout) rootView,
          coverPageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
