package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 * Troubleshooting step: the device is in setup mode. Yes searches for it again, No opens the support
 * contact page (Fraghomewerkstep9), Skip FraghomewerksFeedback.
 */
public class Fraghomewerkstep4 extends Fraghomewerkstep1 {

    @Override
    protected String question() {
        return "Your device is ready for setup. Search for it again?";
    }

    @Override
    protected void onYes() {
        if (getActivity() instanceof LinkDeviceAddActivity) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BLE3_SEARCH);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    protected void onNo() {
        Fraghomewerkstep9 support = new Fraghomewerkstep9();
        support.setStep("step6");
        show(support);
    }
}
