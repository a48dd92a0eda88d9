/*
 * Picks the page that follows the account-info reply, based on its msg text. "Auto_Define" stores
 * the result in AccountManager and opens FragDeezerMainContent. "not login" opens FragDeezerLogin.
 * "action timeout", or any other text, opens nothing. When a page is chosen, the task selects the
 * stored index, queues hidePagersTask, clears the container, pushes the page through the parent
 * fragment and shows the grid again.
 */
package com.galsaza.view.pagesmsccontent;

import androidx.fragment.app.Fragment;

import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.zentalia.lpmsdeezerui.page.FragDeezerLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;

import account.AccountManager;
import logging.Logger2;

class DeezerInfoTask implements Runnable{
    final DeezerInfoCallback parent;
    final DeezerUserInfoItem result;
    DeezerInfoTask(DeezerInfoCallback aParent, DeezerUserInfoItem result) {
        this.parent = aParent;
        this.result = result;
    }

    @Override
    public void run() {

        Fragment display = null;
        if (this.result.msg.equals("Auto_Define")) {
            Logger2.e("MUZO-UI","Deezer 盒子已经有Deezer用户登录！！！      msg: " + result.toString());
            AccountManager.getInstance().setUserInfo(result);
            display = new FragDeezerMainContent();
        } else if (result.msg.equals("action timeout")) {
            Logger2.e("MUZO-UI","Deezer 用户登录超时！！！");

        } else if (result.msg.equals("not login")) {
            Logger2.e("MUZO-UI","Deezer 盒子没有Deezer用户登录！！！");
            display = new FragDeezerLogin();
        }

        // On a timeout or unknown msg, this return leaves the selection, pagers and container as
        // they were.
        if (display == null)
            return;

        parent.owner.setSelectedPosition(parent.index);
        this.parent.owner.handler.postDelayed(this.parent.owner.hidePagersTask, 0);
        this.parent.owner.resetContainer();
        com.zentalia.baseui.FragmentNavigator.replaceFragment(this.parent.owner.getParentFragment(), display, true);
        this.parent.owner.setLoadingState(false);
    }
}
