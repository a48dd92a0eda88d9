/*
 * Gives typed access to the views of the pop_change_account layout. inflate builds the tree and
 * hands its root to bind. bind looks up six required children in a fixed order and stops at the
 * first one that is absent, throwing with that id's resource name, so a returned binding has all
 * six fields set. The class keeps no state apart from these view references.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galsaza.AudioPro.R;

public final class PopChangeAccountBinding implements ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.RelativeLayout rootView;

  @androidx.annotation.NonNull
  public final ImageView popChangeAccountClose;

  @androidx.annotation.NonNull
  public final android.widget.RelativeLayout popChangeAccountContainer;

  @androidx.annotation.NonNull
  public final TextView popChangeAccountDes;

  @androidx.annotation.NonNull
  public final TextView popChangeAccountDone;

  @androidx.annotation.NonNull
  public final android.widget.ProgressBar popChangeAccountLoading;

  @androidx.annotation.NonNull
  public final Button popChangeAccountLogin;

  private PopChangeAccountBinding(@androidx.annotation.NonNull android.widget.RelativeLayout rootView,
      @androidx.annotation.NonNull ImageView popChangeAccountClose,
      @androidx.annotation.NonNull android.widget.RelativeLayout popChangeAccountContainer,
      @androidx.annotation.NonNull TextView popChangeAccountDes,
      @androidx.annotation.NonNull TextView popChangeAccountDone,
      @androidx.annotation.NonNull android.widget.ProgressBar popChangeAccountLoading,
      @androidx.annotation.NonNull Button popChangeAccountLogin) {
    this.rootView = rootView;
    this.popChangeAccountClose = popChangeAccountClose;
    this.popChangeAccountContainer = popChangeAccountContainer;
    this.popChangeAccountDes = popChangeAccountDes;
    this.popChangeAccountDone = popChangeAccountDone;
    this.popChangeAccountLoading = popChangeAccountLoading;
    this.popChangeAccountLogin = popChangeAccountLogin;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.RelativeLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static PopChangeAccountBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build LayoutParams for the root's layout_
    // attributes, and the view is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static PopChangeAccountBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // Handing parent to the inflater while passing false for attach produces matching layout
    // params without adding the view yet.
    View root = inflater.inflate(R.layout.pop_change_account, parent, false);
    // A true attachToParent with a null parent throws here, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static PopChangeAccountBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Every failed lookup breaks out of this labeled block to the shared error path below, which
    // reads id to learn which lookup failed. For example, if both loading and login are absent,
    // the break happens at loading and the message names pop_change_account_loading.
    missingId: {
      id = R.id.pop_change_account_close;
      // findChildViewById searches the root's children and their subtrees. Its result is cast to
      // the declared type, so a view with this id but another class throws ClassCastException
      // instead of breaking out.
      ImageView popChangeAccountClose = ViewBindings.findChildViewById(rootView, id);
      if (popChangeAccountClose == null) {
        break missingId;
      }

      id = R.id.pop_change_account_container;
      // The search covers children only, so this container is always a different view from the
      // RelativeLayout returned by getRoot().
      android.widget.RelativeLayout popChangeAccountContainer = ViewBindings.findChildViewById(rootView, id);
      if (popChangeAccountContainer == null) {
        break missingId;
      }

      id = R.id.pop_change_account_des;
      TextView popChangeAccountDes = ViewBindings.findChildViewById(rootView, id);
      if (popChangeAccountDes == null) {
        break missingId;
      }

      id = R.id.pop_change_account_done;
      TextView popChangeAccountDone = ViewBindings.findChildViewById(rootView, id);
      if (popChangeAccountDone == null) {
        break missingId;
      }

      id = R.id.pop_change_account_loading;
      android.widget.ProgressBar popChangeAccountLoading = ViewBindings.findChildViewById(rootView, id);
      if (popChangeAccountLoading == null) {
        break missingId;
      }

      id = R.id.pop_change_account_login;
      Button popChangeAccountLogin = ViewBindings.findChildViewById(rootView, id);
      if (popChangeAccountLogin == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded. If rootView is not a ViewGroup at
      // all, the first lookup returns null, and the message names pop_change_account_close before
      // any cast runs.
      return new PopChangeAccountBinding((android.widget.RelativeLayout) rootView,
          popChangeAccountClose, popChangeAccountContainer, popChangeAccountDes,
          popChangeAccountDone, popChangeAccountLoading, popChangeAccountLogin);
    }
    // id still holds the last constant assigned, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
