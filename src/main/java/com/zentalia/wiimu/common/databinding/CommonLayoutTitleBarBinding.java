/*
 * Binds an inflated common_layout_title_bar. inflate creates the view tree and passes its root to
 * bind, which finds the left action container, the title and the right action container by id and
 * keeps them in public fields. A missing child makes bind throw NullPointerException with that
 * view's resource name, so a binding exists only when all three views were found.
 */
package com.zentalia.wiimu.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds common_layout_title_bar.
 */
public final class CommonLayoutTitleBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout leftActionContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout rightActionContainer;

  private CommonLayoutTitleBarBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout leftActionContainer,
      @NonNull TextView title,
      @NonNull LinearLayout rightActionContainer) {
    this.rootView = rootView;
    this.leftActionContainer = leftActionContainer;
    this.title = title;
    this.rightActionContainer = rightActionContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonLayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonLayoutTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout's root, not the parent. Attaching
    // happens afterwards through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.common_layout_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonLayoutTitleBarBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out leaves it on the first missing view. Lookups
    // run in this order: left container, title, right container.
    missingId: {
      id = R.id.left_action_container;
      LinearLayout leftActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftActionContainer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.right_action_container;
      LinearLayout rightActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (rightActionContainer == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type throws ClassCastException here.
      return new CommonLayoutTitleBarBinding((RelativeLayout) rootView,
          leftActionContainer,
          title,
          rightActionContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
