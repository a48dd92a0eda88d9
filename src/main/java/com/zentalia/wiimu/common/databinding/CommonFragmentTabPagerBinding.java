/*
 * Gives typed access to common_fragment_tab_pager: two TabLayouts, one named fixed and one
 * scrollable, and a ViewPager under a LinearLayout root. Both inflate overloads finish in bind,
 * which resolves the three views in order and throws on the first one missing. Callers thus get
 * either every field set or no binding.
 */
package com.zentalia.wiimu.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.galsaza.AudioPro.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds common_fragment_tab_pager.
 */
public final class CommonFragmentTabPagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both tab layouts are required by bind, so neither can be removed from the layout.
   */
  @NonNull
  public final TabLayout fixedTabLayout;

  @NonNull
  public final TabLayout scrollableTabLayout;

  @NonNull
  public final ViewPager viewPager;

  private CommonFragmentTabPagerBinding(@NonNull LinearLayout rootView,
      @NonNull TabLayout fixedTabLayout,
      @NonNull TabLayout scrollableTabLayout,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.fixedTabLayout = fixedTabLayout;
    this.scrollableTabLayout = scrollableTabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonFragmentTabPagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonFragmentTabPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, shapes the root's layout params; adding the root to it happens only
    // when attachToParent is true, and it must then be non-null.
    View root = inflater.inflate(R.layout.common_fragment_tab_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonFragmentTabPagerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order of lookups decides which id the error reports when several views are missing:
      // fixed_tab_layout is checked first.
      id = R.id.fixed_tab_layout;
      TabLayout fixedTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (fixedTabLayout == null) {
        break missingId;
      }

      id = R.id.scrollable_tab_layout;
      TabLayout scrollableTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (scrollableTabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new CommonFragmentTabPagerBinding((LinearLayout) rootView,
          fixedTabLayout,
          scrollableTabLayout,
          viewPager);
    }
    // Reached only through a break, with id still set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
