package com.galsaza.view.pagesmsccontent;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmstidalui.page.FragTidalLogin;

/**
 * Uses the same steps as the index runnable but shows the Tidal login page. It is posted from the
 * user-info onProgress callback.
 */
class FragMenuContentLT$TidalUserInfoCallback$TidalLoginRunnable implements Runnable {
    final FragMenuContentLT$TidalUserInfoCallback this$1;

    FragMenuContentLT$TidalUserInfoCallback$TidalLoginRunnable(FragMenuContentLT$TidalUserInfoCallback tidalUserInfoCallback) {
        this.this$1 = tidalUserInfoCallback;
    }

    @Override
    public void run() {
        this.this$1.menu.setSelectedIndex(this.this$1.index);
        this.this$1.menu.getMainHandler().postDelayed(this.this$1.menu.pagerRunnable, 0L);
        FragmentNavigator.noOp();
        FragmentNavigator.clearBackStack(this.this$1.menu.getActivity());
        FragmentNavigator.showMenu(this.this$1.menu.getActivity());
        this.this$1.menu.resetPager();
        this.this$1.menu.setContentVisible(false);
        FragmentNavigator.replaceFragment(this.this$1.menu, new FragTidalLogin(), true);
        FragMenuContentCT.setHeaderVisible(false);
    }
}
