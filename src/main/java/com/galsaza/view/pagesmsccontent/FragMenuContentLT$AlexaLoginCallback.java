package com.galsaza.view.pagesmsccontent;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;

import alexa.AlexaAccountCallback;
import app.resources3.ResourceUtils;

/**
 * Alexa account callback for one menu row. Every outcome dismisses the loading view first, then
 * picks what to show.
 */
class FragMenuContentLT$AlexaLoginCallback implements AlexaAccountCallback {
    final FragMenuContentLT menu;
    final int index;

    FragMenuContentLT$AlexaLoginCallback(FragMenuContentLT fragMenuContentLT, int i) {
        this.menu = fragMenuContentLT;
        this.index = i;
    }

    @Override
    public void onProfileLoaded(AlexaProfileInfo alexaProfileInfo) {
        this.menu.dismissLoadingView();
        // A null profile stops here with only the loading view dismissed. No row selection or page
        // change follows.
        if (alexaProfileInfo == null) {
            return;
        }
        FragAlexaSplash fragAlexaSplash = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = WAApplication.instance.currentDevice;
        dataInfo.frameId = R.id.vfrag;
        fragAlexaSplash.setDataInfo(dataInfo);
        fragAlexaSplash.setProfileInfo(alexaProfileInfo);
        // Unlike onReady and onLogout, this path changes the menu directly instead of posting to
        // the main handler. It runs on whatever thread delivers the profile.
        this.menu.setSelectedIndex(this.index);
        this.menu.getMainHandler().postDelayed(this.menu.pagerRunnable, 0L);
        this.menu.resetPager();
        FragMenuContentCT.setHeaderVisible(false);
        if (this.menu.getHostActivity() == null || this.menu.getHostActivity().findViewById(R.id.vfrag) == null) {
            return;
        }
        FragmentNavigator.replaceFragmentWithAnim(this.menu.getHostActivity(), R.id.vfrag, fragAlexaSplash, false, false);
        this.menu.setContentVisible(true);
    }

    @Override
    public void onReady() {
        this.menu.dismissLoadingView();
        this.menu.getMainHandler().post(new FragMenuContentLT$AlexaLoginCallback$AlexaReadyRunnable(this));
    }

    @Override
    public void onLogout() {
        this.menu.dismissLoadingView();
        this.menu.getMainHandler().post(new FragMenuContentLT$AlexaLoginCallback$AlexaLogoutRunnable(this));
    }

    @Override
    public void onError(Exception exc) {
        this.menu.dismissLoadingView();
        // An error only shows a tip dialog. The selected row and pages stay as they were.
        WAApplication.instance.showDialogTip(this.menu.getActivity(), true, ResourceUtils.getString("alexa_Fail"));
    }
}
