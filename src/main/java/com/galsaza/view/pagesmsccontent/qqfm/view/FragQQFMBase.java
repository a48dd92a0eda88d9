/*
 * Base for these list pages: holds the category and album identifiers and names the subclasses
 * read, and defines back navigation. Inside MusicContentPagersActivity it pops the parent
 * fragment's back stack, or the activity's top fragment when there is no parent; in any other
 * activity it finishes the activity.
 */
package com.galsaza.view.pagesmsccontent.qqfm.view;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

/**
 * QQFM 基类
 *
 */
public class FragQQFMBase extends FragTabBackBase {

    /**
     * Defaults when no setter is called: ids "0" and empty names.
     */
    String categoryId = "0";
    String albumId = "0";
    String categoryName = "";
    String albumName = "";

    public void setCategoryId(String id) {
        categoryId = id;
    }

    public void setCategoryName(String name) {
        categoryName = name;
    }

    @Override
    public void goBack() {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        if (activity instanceof MusicContentPagersActivity) {
            if (getParentFragment() != null) {
                FragmentNavigator.popFragmentBackStack(getParentFragment());
            } else {
                com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(activity);
            }
        } else {
            activity.finish();
        }
    }

    @Override
    public void initPageView(View vPage) {
        super.initPageView(vPage);
    }
}
