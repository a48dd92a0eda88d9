/*
 * Binds frag_mix_eq_v3, whose LinearLayout root holds an included header, a content container and
 * two radio buttons. inflate produces the view tree and hands it to bind, which resolves children
 * in order: the header, which it wraps in its own binding, then the container, then both buttons.
 * The first id that resolves to null stops the search and is reported in the thrown exception.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds frag_mix_eq_v3.
 */
public final class FragMixEqV3Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding produced from the included header view, so this layout's binding depends on
   * ItemNavigationBarBinding.bind.
   */
  @NonNull
  public final ItemNavigationBarBinding vheader;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final RadioButton rbGeq;

  @NonNull
  public final RadioButton rbPeq;

  private FragMixEqV3Binding(@NonNull LinearLayout rootView,
      @NonNull ItemNavigationBarBinding vheader,
      @NonNull LinearLayout contentContainer,
      @NonNull RadioButton rbGeq,
      @NonNull RadioButton rbPeq) {
    this.rootView = rootView;
    this.vheader = vheader;
    this.contentContainer = contentContainer;
    this.rbGeq = rbGeq;
    this.rbPeq = rbPeq;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragMixEqV3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragMixEqV3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the root is added to the parent after inflation; a null parent in
    // that case throws at addView.
    View root = inflater.inflate(R.layout.frag_mix_eq_v3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragMixEqV3Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.vheader;
      View vheader = ViewBindings.findChildViewById(rootView, id);
      if (vheader == null) {
        break missingId;
      }
      // The header view is wrapped right after it is found, before any other lookup, so this
      // nested bind call runs even if a later id turns out missing.
      ItemNavigationBarBinding binding_vheader = ItemNavigationBarBinding.bind(vheader);

      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.rb_geq;
      RadioButton rbGeq = ViewBindings.findChildViewById(rootView, id);
      if (rbGeq == null) {
        break missingId;
      }

      id = R.id.rb_peq;
      RadioButton rbPeq = ViewBindings.findChildViewById(rootView, id);
      if (rbPeq == null) {
        break missingId;
      }

      // Control gets here only when all four lookups returned non-null; otherwise the break leaves
      // id on the failed lookup for the message below.
      return new FragMixEqV3Binding((LinearLayout) rootView,
          binding_vheader,
          contentContainer,
          rbGeq,
          rbPeq);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
