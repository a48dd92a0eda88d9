package com.galsaza.view.pagesmsccontent;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;

/**
 * Posted to the menu's main handler when the Alexa account is ready. It puts the ready-info page
 * for the current device in vfrag.
 */
class FragMenuContentLT$AlexaLoginCallback$AlexaReadyRunnable implements Runnable {
    final FragMenuContentLT$AlexaLoginCallback this$1;

    FragMenuContentLT$AlexaLoginCallback$AlexaReadyRunnable(FragMenuContentLT$AlexaLoginCallback alexaLoginCallback) {
        this.this$1 = alexaLoginCallback;
    }

    @Override
    public void run() {
        FragAmazonAlexaReadyInfo fragAmazonAlexaReadyInfo = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.instance.currentDevice;
        dataInfo.frameId = R.id.vfrag;
        fragAmazonAlexaReadyInfo.setDataInfo(dataInfo);
        // The steps run in the same order as the other menu runnables: select the row, queue
        // pagerRunnable, reset the pager, hide the header, then swap the page.
        this.this$1.menu.setSelectedIndex(this.this$1.index);
        this.this$1.menu.getMainHandler().postDelayed(this.this$1.menu.pagerRunnable, 0L);
        this.this$1.menu.resetPager();
        FragMenuContentCT.setHeaderVisible(false);
        // Without a host activity or vfrag container, the menu state is still changed but no page
        // is shown.
        if (this.this$1.menu.getHostActivity() == null || this.this$1.menu.getHostActivity().findViewById(R.id.vfrag) == null) {
            return;
        }
        FragmentNavigator.replaceFragmentWithAnim(this.this$1.menu.getHostActivity(), R.id.vfrag, fragAmazonAlexaReadyInfo, false, false);
        this.this$1.menu.setContentVisible(true);
    }
}
