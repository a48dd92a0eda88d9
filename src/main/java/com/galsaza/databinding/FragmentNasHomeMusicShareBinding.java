/*
 * Binds fragment_nas_home_music_share, a LinearLayout root around one required RecyclerView.
 * inflate inflates the layout and passes the root to bind, which finds the list by id. bind
 * returns the binding if the list is present and throws a NullPointerException naming R.id.rv if
 * it is not.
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

/**
 * Binds fragment_nas_home_music_share.
 */
public final class FragmentNasHomeMusicShareBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rv;

  private FragmentNasHomeMusicShareBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rv) {
    this.rootView = rootView;
    this.rv = rv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNasHomeMusicShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNasHomeMusicShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView runs afterwards only when asked, so a null parent with
    // attachToParent true throws there.
    View root = inflater.inflate(R.layout.fragment_nas_home_music_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNasHomeMusicShareBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This rv id also appears in other layouts, but the lookup searches only below this
      // rootView.
      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      // The root cast runs after the list was found, so a root that is not a LinearLayout throws
      // ClassCastException here.
      return new FragmentNasHomeMusicShareBinding((LinearLayout) rootView,
          rv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
