/*
 * Binds frag_test_upnp, a LinearLayout screen with an included header, five check boxes, start and
 * stop buttons and a ScrollView with a message text. inflate produces the view tree and passes it
 * to bind. bind resolves the header first, wrapping it in ItemNavigationBarBinding, then the nine
 * remaining children in declaration order. It returns the binding only if every lookup succeeds,
 * and otherwise throws a NullPointerException carrying the resource name of the first absent id.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds frag_test_upnp.
 */
public final class FragTestUpnpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The included header is held as its own binding, so its children are reached through this
   * object rather than through findViewById.
   */
  @NonNull
  public final ItemNavigationBarBinding vheader;

  @NonNull
  public final CheckBox cbDeviceinfo;

  @NonNull
  public final CheckBox cbStatusex;

  @NonNull
  public final CheckBox cbInfoex;

  @NonNull
  public final CheckBox cbUserinfo;

  @NonNull
  public final CheckBox cbCurrentqueue;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final Button btnStop;

  @NonNull
  public final ScrollView scMsg;

  @NonNull
  public final TextView tvMsg;

  /**
   * Private, so a binding with all ten child references set can only come from bind; each argument
   * is stored unchanged in the matching final field.
   */
  private FragTestUpnpBinding(@NonNull LinearLayout rootView,
      @NonNull ItemNavigationBarBinding vheader,
      @NonNull CheckBox cbDeviceinfo,
      @NonNull CheckBox cbStatusex,
      @NonNull CheckBox cbInfoex,
      @NonNull CheckBox cbUserinfo,
      @NonNull CheckBox cbCurrentqueue,
      @NonNull Button btnStart,
      @NonNull Button btnStop,
      @NonNull ScrollView scMsg,
      @NonNull TextView tvMsg) {
    this.rootView = rootView;
    this.vheader = vheader;
    this.cbDeviceinfo = cbDeviceinfo;
    this.cbStatusex = cbStatusex;
    this.cbInfoex = cbInfoex;
    this.cbUserinfo = cbUserinfo;
    this.cbCurrentqueue = cbCurrentqueue;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.scMsg = scMsg;
    this.tvMsg = tvMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragTestUpnpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragTestUpnpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added only when attachToParent is true, so bind always
    // receives the layout's root and never the parent.
    View root = inflater.inflate(R.layout.frag_test_upnp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragTestUpnpBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups share one id variable; whichever null check fires first leaves id on its view,
    // so with cb_userinfo missing the exception names that id and btn_start, btn_stop, sc_msg and
    // tv_msg are never searched.
    missingId: {
      id = R.id.vheader;
      View vheader = ViewBindings.findChildViewById(rootView, id);
      if (vheader == null) {
        break missingId;
      }
      // Wrapping happens as soon as the header view is found, before the check boxes are looked
      // up.
      ItemNavigationBarBinding binding_vheader = ItemNavigationBarBinding.bind(vheader);

      id = R.id.cb_deviceinfo;
      CheckBox cbDeviceinfo = ViewBindings.findChildViewById(rootView, id);
      if (cbDeviceinfo == null) {
        break missingId;
      }

      id = R.id.cb_statusex;
      CheckBox cbStatusex = ViewBindings.findChildViewById(rootView, id);
      if (cbStatusex == null) {
        break missingId;
      }

      id = R.id.cb_infoex;
      CheckBox cbInfoex = ViewBindings.findChildViewById(rootView, id);
      if (cbInfoex == null) {
        break missingId;
      }

      id = R.id.cb_userinfo;
      CheckBox cbUserinfo = ViewBindings.findChildViewById(rootView, id);
      if (cbUserinfo == null) {
        break missingId;
      }

      id = R.id.cb_currentqueue;
      CheckBox cbCurrentqueue = ViewBindings.findChildViewById(rootView, id);
      if (cbCurrentqueue == null) {
        break missingId;
      }

      id = R.id.btn_start;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      Button btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      id = R.id.sc_msg;
      ScrollView scMsg = ViewBindings.findChildViewById(rootView, id);
      if (scMsg == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all children resolved; a root of another
      // type throws ClassCastException instead of the missing-id message.
      return new FragTestUpnpBinding((LinearLayout) rootView,
          binding_vheader,
          cbDeviceinfo,
          cbStatusex,
          cbInfoex,
          cbUserinfo,
          cbCurrentqueue,
          btnStart,
          btnStop,
          scMsg,
          tvMsg);
    }
    // Reached only through a break, so id is always one of the ten lookups above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
