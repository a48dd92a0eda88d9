package com.galsaza.view.pagesmsccontent.calibration;

import com.galsaza.view.pagesdevcenter.FragDevCenterBase;

/**
 * Base of the speaker calibration pages, which ContainerActivity hosts: ending a step (done,
 * skipped or later) closes the calibration.
 */
public class FragBaseCalibration extends FragDevCenterBase {

    protected void finishStep() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
