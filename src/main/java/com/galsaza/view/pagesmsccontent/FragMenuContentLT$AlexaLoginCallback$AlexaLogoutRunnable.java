package com.galsaza.view.pagesmsccontent;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout;

/**
 * Posted to the menu's main handler when the Alexa account reports logout. It shows the logout
 * page for the current device in vfrag.
 */
class FragMenuContentLT$AlexaLoginCallback$AlexaLogoutRunnable implements Runnable {
    final FragMenuContentLT$AlexaLoginCallback this$1;

    FragMenuContentLT$AlexaLoginCallback$AlexaLogoutRunnable(FragMenuContentLT$AlexaLoginCallback alexaLoginCallback) {
        this.this$1 = alexaLoginCallback;
    }

    @Override
    public void run() {
        FragAmazonLogout fragAmazonLogout = new FragAmazonLogout();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.instance.currentDevice;
        dataInfo.frameId = R.id.vfrag;
        fragAmazonLogout.setDataInfo(dataInfo);
        this.this$1.menu.setSelectedIndex(this.this$1.index);
        // A zero delay still queues pagerRunnable behind this runnable, so it runs only after this
        // method returns.
        this.this$1.menu.getMainHandler().postDelayed(this.this$1.menu.pagerRunnable, 0L);
        this.this$1.menu.resetPager();
        FragMenuContentCT.setHeaderVisible(false);
        // The menu changes above remain even if the host activity or the vfrag container is
        // missing.
        if (this.this$1.menu.getHostActivity() == null || this.this$1.menu.getHostActivity().findViewById(R.id.vfrag) == null) {
            return;
        }
        FragmentNavigator.replaceFragmentWithAnim(this.this$1.menu.getHostActivity(), R.id.vfrag, fragAmazonLogout, false, false);
        this.this$1.menu.setContentVisible(true);
    }
}
