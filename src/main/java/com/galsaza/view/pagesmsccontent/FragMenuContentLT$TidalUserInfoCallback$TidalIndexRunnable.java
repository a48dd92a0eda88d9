package com.galsaza.view.pagesmsccontent;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmstidalui.page.FragTidalIndex;

/**
 * Posted when Tidal user info loads. It clears the back stack and puts the Tidal index page inside
 * the menu fragment itself, not in vfrag.
 */
class FragMenuContentLT$TidalUserInfoCallback$TidalIndexRunnable implements Runnable {
    final FragMenuContentLT$TidalUserInfoCallback this$1;

    FragMenuContentLT$TidalUserInfoCallback$TidalIndexRunnable(FragMenuContentLT$TidalUserInfoCallback tidalUserInfoCallback) {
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
        // The content pane is hidden here, while the voice-assistant pages set it visible.
        this.this$1.menu.setContentVisible(false);
        FragmentNavigator.replaceFragment(this.this$1.menu, new FragTidalIndex(), true);
        FragMenuContentCT.setHeaderVisible(false);
    }
}
