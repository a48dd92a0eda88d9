/*
 * Gives typed access to the fragment_phone_folder layout: a SmartRefreshLayout and a RecyclerView
 * under a LinearLayout root. Either inflate overload builds the tree and forwards it to bind. bind
 * looks up the refresh container first and then the list, and builds the binding only when both
 * exist. Both lookups start from the root, so the list is found at any depth, including inside the
 * refresh container.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * Binds fragment_phone_folder.
 */
public final class FragmentPhoneFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SmartRefreshLayout refreshContainer;

  @NonNull
  public final RecyclerView rv;

  private FragmentPhoneFolderBinding(@NonNull LinearLayout rootView,
      @NonNull SmartRefreshLayout refreshContainer,
      @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.refreshContainer = refreshContainer;
    this.rv = rv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneFolderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root, not the parent. A null
    // parent with attachToParent true would fail at addView.
    View root = inflater.inflate(R.layout.fragment_phone_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneFolderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of lookups decides which ID is reported. With both views absent, the message
      // names refresh_container, because rv is never searched.
      id = R.id.refresh_container;
      SmartRefreshLayout refreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (refreshContainer == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout.
      return new FragmentPhoneFolderBinding((LinearLayout) rootView,
          refreshContainer,
          rv);
    }
    // id holds whichever lookup failed, and its resource name is appended to the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
