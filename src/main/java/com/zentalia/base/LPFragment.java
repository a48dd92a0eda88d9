package com.zentalia.base;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.ThemeUtils;
import com.zentalia.baseui.LoadingBaseFragment;

import app.statusbar.StatusBarUtils;
import app.ui.pageheader.PageThemer;
import app.ui.pageheader.PageViewInitializer;

/**
 * Base of the OTA and permission pages: the loading view of LoadingBaseFragment, the page styling
 * of initPageView, the header title, and swapping the next page into the activity's container.
 */
public class LPFragment extends LoadingBaseFragment implements PageViewInitializer {

    private PageThemer pageThemer;

    /** Page background and header style (vheader), as on the other pages. */
    @Override
    public void initPageView(View view) {
        if (pageThemer == null) {
            pageThemer = new PageThemer();
        }
        pageThemer.initPageView(view);
    }

    public void setHeaderTitle(View rootView, String title) {
        if (rootView == null) {
            return;
        }
        TextView vtitle = rootView.findViewById(R.id.vtitle);
        if (vtitle != null) {
            vtitle.setText(title);
        }
    }

    /** Keeps the page content below the status bar. */
    protected void setStatusBarPadding(View rootView) {
        if (rootView != null) {
            StatusBarUtils.setStatusBarPadding(rootView, true);
        }
    }

    protected void applyDarkBackground(View rootView) {
        ThemeUtils.INSTANCE.applyDarkBackground(rootView);
    }

    /** Puts f into the activity's containerId in place of this page; with addToBackStack, Back returns here. */
    protected void replaceFragmentInContainer(Fragment f, int containerId, boolean addToBackStack, String tag) {
        FragmentActivity activity = getActivity();
        if (activity == null || f == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, f, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }
}
