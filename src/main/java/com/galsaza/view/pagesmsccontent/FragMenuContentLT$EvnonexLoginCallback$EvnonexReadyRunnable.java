package com.galsaza.view.pagesmsccontent;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.EvnonexLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragEvnonexReadyInfo;

/**
 * Runs on the menu's main handler, posted by the Evnonex login callback. It shows the ready-info
 * page for the current device in the vfrag container.
 */
class FragMenuContentLT$EvnonexLoginCallback$EvnonexReadyRunnable implements Runnable {
    final FragMenuContentLT$EvnonexLoginCallback this$1;
    final EvnonexLoginInfo val$loginInfo;

    FragMenuContentLT$EvnonexLoginCallback$EvnonexReadyRunnable(FragMenuContentLT$EvnonexLoginCallback evnonexLoginCallback, EvnonexLoginInfo evnonexLoginInfo) {
        this.this$1 = evnonexLoginCallback;
        this.val$loginInfo = evnonexLoginInfo;
    }

    @Override
    public void run() {
        FragEvnonexReadyInfo fragEvnonexReadyInfo = new FragEvnonexReadyInfo();
        EvnonexDataInfo evnonexDataInfo = new EvnonexDataInfo(0);
        evnonexDataInfo.deviceItem = WAApplication.instance.currentDevice;
        evnonexDataInfo.frameId = R.id.vfrag;
        fragEvnonexReadyInfo.setDataInfo(evnonexDataInfo);
        // Only the exact text "login" counts as logged in, so other case or text shows the page as
        // logged out. msg must not be null.
        fragEvnonexReadyInfo.setLoginStatus(this.val$loginInfo.msg.equals("login"));
        this.this$1.menu.setSelectedIndex(this.this$1.index);
        // A zero delay still queues pagerRunnable behind this runnable on the same handler, so it
        // runs after resetPager and the fragment swap.
        this.this$1.menu.getMainHandler().postDelayed(this.this$1.menu.pagerRunnable, 0L);
        this.this$1.menu.resetPager();
        FragMenuContentCT.setHeaderVisible(false);
        // The menu changes above stay even when the host activity or its vfrag container is gone.
        // Only the page swap is skipped then.
        if (this.this$1.menu.getHostActivity() == null || this.this$1.menu.getHostActivity().findViewById(R.id.vfrag) == null) {
            return;
        }
        FragmentNavigator.replaceFragmentWithAnim(this.this$1.menu.getHostActivity(), R.id.vfrag, fragEvnonexReadyInfo, false, false);
        this.this$1.menu.setContentVisible(true);
    }
}
