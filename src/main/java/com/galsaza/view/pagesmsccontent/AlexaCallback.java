/*
 * Turns the result of the login-status check started by openAmazon into one page inside the owner
 * fragment's R.id.vfrag container. Each callback first dismisses the owner's loading view. A
 * failure shows an error dialog. Each of the other outcomes builds a DataInfo for the current
 * device, then posts two things to the owner's handler in order: hidePagersTask, then a step that
 * selects the menu position, empties the container and swaps in the page.
 */
package com.galsaza.view.pagesmsccontent;

import com.zentalia.baseui.LoadingBaseFragment;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonVoice;

import app.resources3.ResourceUtils;
import alexa.AlexaAccountCallback;

class AlexaCallback implements AlexaAccountCallback {

    /**
     * position is the grid cell to highlight once a page opens. device is captured when the check
     * starts and picks the page variant, while every DataInfo reads
     * WAApplication.instance.currentDevice when the callback fires.
     */
    final FragMenuContentAudioproLT owner;
    final int position;
    final DeviceItem device;

    AlexaCallback(FragMenuContentAudioproLT owner1, int position1, DeviceItem device1) {
        owner = owner1;
        position = position1;
        device = device1;
    }

    /**
     * A project starting with "AudioPro_C5_Alexa" gets FragAmazonLogout, and any other project
     * gets FragAmazonVoice. The position is selected and the container reset either way. The page
     * is only placed when the host activity exists and holds R.id.vfrag.
     */
    private void showAlexaPage(DeviceItem deviceItem, DataInfo dataInfo, int position) {

        LoadingBaseFragment ft;
        if (deviceItem.project.startsWith("AudioPro_C5_Alexa")) {
            FragAmazonLogout nf = new FragAmazonLogout();
            nf.setDataInfo(dataInfo);
            ft = nf;
        } else {
            FragAmazonVoice f = new FragAmazonVoice();
            f.setDataInfo(dataInfo);
            ft = f;
        }

        owner.setSelectedPosition(position);
        owner.resetContainer();
        if (owner.getHostActivity() != null && (owner.getHostActivity().findViewById(R.id.vfrag) != null)) {
            FragmentNavigator.replaceFragment(owner.getHostActivity(), R.id.vfrag, ft, false);
            owner.setLoadingState(true);
        }
    }

    @Override
    public void onFailure(Exception error) {
        owner.dismissLoadingView();
        WAApplication.instance.showDialogTip(owner.getActivity(), true, ResourceUtils.getString("alexa_Fail"));
    }

    @Override
    public void onLoggedIn() {
        owner.dismissLoadingView();
        DataInfo data = new DataInfo();
        data.deviceItem = WAApplication.instance.currentDevice;
        data.frameId = R.id.vfrag;

        // Both posts go to the same handler queue, so the pager change runs before the page swap.
        owner.handler.post(owner.hidePagersTask);
        owner.handler.post(() -> showAlexaPage(device, data, position));
    }

    @Override
    public void onReadyInfoRequired() {
        owner.dismissLoadingView();
        FragAmazonAlexaReadyInfo f = new FragAmazonAlexaReadyInfo();
        DataInfo data = new DataInfo();
        data.deviceItem = WAApplication.instance.currentDevice;
        data.frameId = R.id.vfrag;
        f.setDataInfo(data);
        owner.handler.post(owner.hidePagersTask);
        owner.handler.post(new AlexaReadyTask(this, f));
    }

    @Override
    public void onProfileLoaded(AlexaProfileInfo profile) {
        owner.dismissLoadingView();
        // A null profile ends here with the loading view gone and no page opened.
        if (profile == null)
            return;

        FragAlexaSplash splash = new FragAlexaSplash();
        DataInfo data = new DataInfo();
        data.deviceItem = WAApplication.instance.currentDevice;
        data.frameId = R.id.vfrag;
        splash.setDataInfo(data);
        splash.setProfileInfo(profile);

        owner.handler.post(owner.hidePagersTask);
        owner.handler.post(new AlexaSplashTask(this, splash));
    }
}
