/*
 * Gives typed access to common_fragment_rv_list, a LinearLayout root holding one XRecyclerView
 * with id rv. The two inflate overloads end in bind, which either returns a complete binding or
 * throws.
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
import com.zentalia.wiimu.common.widget.rv.XRecyclerView;

/**
 * Binds common_fragment_rv_list.
 */
public final class CommonFragmentRvListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final XRecyclerView rv;

  private CommonFragmentRvListBinding(@NonNull LinearLayout rootView,
      @NonNull XRecyclerView rv) {
    this.rootView = rootView;
    this.rv = rv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root view that bind received.
    return rootView;
  }

  @NonNull
  public static CommonFragmentRvListBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from one and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonFragmentRvListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.common_fragment_rv_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonFragmentRvListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only rv is required; if it is absent, id still holds R.id.rv, so the error names it.
      id = R.id.rv;
      XRecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // Casting rootView assumes that the layout's root is a LinearLayout.
      return new CommonFragmentRvListBinding((LinearLayout) rootView,
          rv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
