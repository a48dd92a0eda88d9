/*
 * Counterpart of TidalIndexTask for the progress outcome. It runs the same selection, pager,
 * navigator and container steps, but pushes FragTidalLogin through the owner fragment. Ending with
 * setLoadingState(false) keeps the grid visible and the source frame hidden.
 */
package com.galsaza.view.pagesmsccontent;

import com.zentalia.lpmstidalui.page.FragTidalLogin;

class TidalLoginTask implements Runnable {
    final TidalUserInfoCallback parent;
    TidalLoginTask(TidalUserInfoCallback callback) {
        parent = callback;
    }

    @Override
    public void run() {
        parent.owner.setSelectedPosition(parent.index);
        parent.owner.handler.postDelayed(parent.owner.hidePagersTask, 0);

        FragmentNavigator.noOp();
        FragmentNavigator.clearBackStack(parent.owner.getActivity());
        FragmentNavigator.showMenu(parent.owner.getActivity());
        parent.owner.resetContainer();
        FragTidalLogin display = new FragTidalLogin();
        com.zentalia.baseui.FragmentNavigator.replaceFragment(parent.owner, display, true);
        parent.owner.setLoadingState(false);
    }
}
