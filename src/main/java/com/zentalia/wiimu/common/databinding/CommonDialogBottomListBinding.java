/*
 * Holds typed references to the views of common_dialog_bottom_list: the FrameLayout root, the
 * panel, close icon, title and subtitle, two divider views, the list and the button text. Both
 * inflate overloads end in bind, which looks each view up by id in a fixed order and fails on the
 * first one the layout lacks. A binding is therefore only ever made with every field set.
 */
package com.zentalia.wiimu.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * Binds common_dialog_bottom_list.
 */
public final class CommonDialogBottomListBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout panel;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final View titleDivider;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final View buttonDivider;

  @NonNull
  public final TextView button;

  private CommonDialogBottomListBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout panel,
      @NonNull ImageView close,
      @NonNull TextView title,
      @NonNull TextView subtitle,
      @NonNull View titleDivider,
      @NonNull RecyclerView list,
      @NonNull View buttonDivider,
      @NonNull TextView button) {
    this.rootView = rootView;
    this.panel = panel;
    this.close = close;
    this.title = title;
    this.subtitle = subtitle;
    this.titleDivider = titleDivider;
    this.list = list;
    this.buttonDivider = buttonDivider;
    this.button = button;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogBottomListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogBottomListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent to build the root's layout params; the
    // root is added to parent by hand only when attachToParent is true, and then parent must not
    // be null.
    View root = inflater.inflate(R.layout.common_dialog_bottom_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogBottomListBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error below; id always holds
    // the id just searched, so the message names the first missing view.
    missingId: {
      id = R.id.panel;
      // ViewBindings.findChildViewById searches the views under rootView and returns null when
      // none has this id.
      LinearLayout panel = ViewBindings.findChildViewById(rootView, id);
      if (panel == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title_divider;
      View titleDivider = ViewBindings.findChildViewById(rootView, id);
      if (titleDivider == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.button_divider;
      View buttonDivider = ViewBindings.findChildViewById(rootView, id);
      if (buttonDivider == null) {
        break missingId;
      }

      id = R.id.button;
      TextView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // rootView must itself be a FrameLayout; any other root type fails this cast.
      return new CommonDialogBottomListBinding((FrameLayout) rootView,
          panel,
          close,
          title,
          subtitle,
          titleDivider,
          list,
          buttonDivider,
          button);
    }
    // getResourceName turns the numeric id into its full name, in the form package:id/name, for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
