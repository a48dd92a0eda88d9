/*
 * Gives typed access to the views of dialog_samba_input_user_password: a title, a user-name
 * EditText, a PasswordInputView and two text buttons inside a LinearLayout root. The inflate
 * overloads create the layout and always finish in bind. bind searches for the five ids in a fixed
 * order, constructs the binding when every one is present, and otherwise throws with the resource
 * name of the first absent id.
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
 * Binds dialog_samba_input_user_password.
 */
public final class DialogSambaInputUserPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final EditText inputUserName;

  /**
   * The generic lookup in bind assigns the found view to this custom type, so an element with this
   * id of another class fails with ClassCastException at that assignment.
   */
  @NonNull
  public final PasswordInputView inputPassword;

  @NonNull
  public final TextView noBtn;

  @NonNull
  public final TextView okBtn;

  private DialogSambaInputUserPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull TextView title,
      @NonNull EditText inputUserName,
      @NonNull PasswordInputView inputPassword,
      @NonNull TextView noBtn,
      @NonNull TextView okBtn) {
    this.rootView = rootView;
    this.title = title;
    this.inputUserName = inputUserName;
    this.inputPassword = inputPassword;
    this.noBtn = noBtn;
    this.okBtn = okBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSambaInputUserPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSambaInputUserPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true the root is added afterwards,
    // and a null parent then fails at addView.
    View root = inflater.inflate(R.layout.dialog_samba_input_user_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSambaInputUserPasswordBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block stands in for early exits: each null check breaks out with id left on the
    // view that was missing, for example R.id.no_btn when title, input_user_name and
    // input_password all exist.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.input_user_name;
      EditText inputUserName = ViewBindings.findChildViewById(rootView, id);
      if (inputUserName == null) {
        break missingId;
      }

      id = R.id.input_password;
      PasswordInputView inputPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword == null) {
        break missingId;
      }

      id = R.id.no_btn;
      TextView noBtn = ViewBindings.findChildViewById(rootView, id);
      if (noBtn == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      TextView okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the order of the arguments must match the
      // constructor's parameter order.
      return new DialogSambaInputUserPasswordBinding((LinearLayout) rootView,
          title,
          inputUserName,
          inputPassword,
          noBtn,
          okBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
