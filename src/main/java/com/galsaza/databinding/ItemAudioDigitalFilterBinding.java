/*
 * Gives typed access to the item_audio_digital_filter layout: two TextViews and an ImageView under
 * a RelativeLayout root. Both inflate overloads end in bind. bind checks title, sub_title and more
 * in that order and builds the binding only if all three exist; otherwise it throws a
 * NullPointerException naming the first ID not found. The private constructor only stores
 * references, so each public field is exactly the view that bind located.
 */
package com.galsaza.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galsaza.AudioPro.R;

/**
 * Binds item_audio_digital_filter.
 */
public final class ItemAudioDigitalFilterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final ImageView more;

  private ItemAudioDigitalFilterBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView title,
      @NonNull TextView subTitle,
      @NonNull ImageView more) {
    this.rootView = rootView;
    this.title = title;
    this.subTitle = subTitle;
    this.more = more;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAudioDigitalFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is left detached with no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAudioDigitalFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the layout root comes back. The parent must be non-null when
    // attachToParent is true, or addView fails.
    View root = inflater.inflate(R.layout.item_audio_digital_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAudioDigitalFilterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // R.id.title is also used by other layouts. The lookup is scoped to this root, so only a
      // view inside it can match.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.more;
      ImageView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout as the top element of the layout.
      return new ItemAudioDigitalFilterBinding((RelativeLayout) rootView,
          title,
          subTitle,
          more);
    }
    // id is the first ID that was not found; its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
