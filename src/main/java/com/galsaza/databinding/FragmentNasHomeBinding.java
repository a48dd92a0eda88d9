/*
 * Binds fragment_nas_home, whose LinearLayout root holds one required IndexProgressView. inflate
 * produces the tree and hands it to bind, which looks the progress view up by id. It returns the
 * binding when found and otherwise throws a NullPointerException with the id's resource name.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.index.view.IndexProgressView;

/**
 * Binds fragment_nas_home.
 */
public final class FragmentNasHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IndexProgressView progressView;

  private FragmentNasHomeBinding(@NonNull LinearLayout rootView,
      @NonNull IndexProgressView progressView) {
    this.rootView = rootView;
    this.progressView = progressView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNasHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNasHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; the root joins the parent through addView when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_nas_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNasHomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup result is assigned to IndexProgressView, so a view with this id but another
      // class fails with ClassCastException rather than a null.
      id = R.id.progress_view;
      IndexProgressView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      return new FragmentNasHomeBinding((LinearLayout) rootView,
          progressView);
    }
    // Only R.id.progress_view can reach this point, since it is the sole lookup in the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
