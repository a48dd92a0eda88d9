/*
 * Opens the index page after the user-info check succeeds, running on the owner's handler. It
 * selects the stored index, queues hidePagersTask, runs the FragmentNavigator steps and empties
 * the container. It then pushes FragTidalIndex through the owner fragment itself and shows the
 * grid again.
 */
package com.galsaza.view.pagesmsccontent;

import com.zentalia.lpmstidalui.page.FragTidalIndex;

class TidalIndexTask implements Runnable{
    final TidalUserInfoCallback parent;
    TidalIndexTask(TidalUserInfoCallback callback) {
        this.parent = callback;
    }

    @Override
    public void run() {
        parent.owner.setSelectedPosition(parent.index);
        parent.owner.handler.postDelayed(parent.owner.hidePagersTask, 0);
        FragmentNavigator.noOp();
        FragmentNavigator.clearBackStack(parent.owner.getActivity());
        FragmentNavigator.showMenu(parent.owner.getActivity());
        parent.owner.resetContainer();
        com.zentalia.baseui.FragmentNavigator.replaceFragment(parent.owner, new FragTidalIndex(), true);
        parent.owner.setLoadingState(false);
    }
}
