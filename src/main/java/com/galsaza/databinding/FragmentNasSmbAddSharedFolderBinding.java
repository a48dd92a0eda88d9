/*
 * Gives typed access to the fragment_nas_smb_add_shared_folder layout: six child views under a
 * LinearLayout root. The inflate overloads build the view tree and pass it to bind, and a caller
 * that already has an inflated view can call bind directly. bind resolves every child ID in a
 * fixed order and only then calls the private constructor, so no field of a returned binding is
 * null. If any view is absent, bind throws instead of returning a partial binding.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.mymusic.samba.ui.view.PasswordInputView;

/**
 * Binds fragment_nas_smb_add_shared_folder.
 */
public final class FragmentNasSmbAddSharedFolderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final EditText inputServiceName;

  @NonNull
  public final TextView tips;

  @NonNull
  public final EditText inputUserName;

  @NonNull
  public final PasswordInputView inputPassword;

  @NonNull
  public final TextView addFolder;

  private FragmentNasSmbAddSharedFolderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentContainer,
      @NonNull EditText inputServiceName,
      @NonNull TextView tips,
      @NonNull EditText inputUserName,
      @NonNull PasswordInputView inputPassword,
      @NonNull TextView addFolder) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.inputServiceName = inputServiceName;
    this.tips = tips;
    this.inputUserName = inputUserName;
    this.inputPassword = inputPassword;
    this.addFolder = addFolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNasSmbAddSharedFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNasSmbAddSharedFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the root's layout params, because attachToRoot is false.
    // The next step attaches the root by hand and needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_nas_smb_add_shared_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNasSmbAddSharedFolderBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after a break, it still names the lookup
    // that failed.
    int id;
    missingId: {
      id = R.id.content_container;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // Lookups run top to bottom and stop at the first miss. For example, if content_container
      // and input_service_name are found but tips is absent, id is left at R.id.tips and the last
      // three IDs are never searched.
      id = R.id.input_service_name;
      EditText inputServiceName = ViewBindings.findChildViewById(rootView, id);
      if (inputServiceName == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = ViewBindings.findChildViewById(rootView, id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.input_user_name;
      EditText inputUserName = ViewBindings.findChildViewById(rootView, id);
      if (inputUserName == null) {
        break missingId;
      }

      id = R.id.input_password;
      // findChildViewById is generic, so assigning its result to PasswordInputView casts it. A
      // view with this ID but another class throws ClassCastException rather than the missing-view
      // error.
      PasswordInputView inputPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword == null) {
        break missingId;
      }

      id = R.id.add_folder;
      TextView addFolder = ViewBindings.findChildViewById(rootView, id);
      if (addFolder == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentNasSmbAddSharedFolderBinding((LinearLayout) rootView,
          contentContainer,
          inputServiceName,
          tips,
          inputUserName,
          inputPassword,
          addFolder);
    }
    // Turns the failing numeric ID into its resource name for the message. The thrown type is
    // NullPointerException even though the cause is a missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
