package com.galsaza.view.pagesmsccontent.newgroup;

import android.view.View;

import app.ui.pageheader.DefaultHeaderStyler;
import com.galsaza.model.DataFragInfo;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

/**
 * Base of the device-group pages: the device and container they were opened with, the header
 * style, and closing the page.
 */
public class FragDeviceGroupBase extends FragTabBackBase {
    private DataFragInfo dataFragInfo;

    public DataFragInfo getDataFragInfo() {
        return dataFragInfo;
    }

    public void setDataInfo(DataFragInfo dataInfo) {
        this.dataFragInfo = dataInfo;
    }

    protected void setHeaderView(View header) {
        if (header != null) {
            new DefaultHeaderStyler().styleHeader(header);
        }
    }

    /** Leaves the page: finishes a ContainerActivity, else pops the top fragment. */
    protected void closeFragment() {
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            FragmentNavigator.popTopFragment(getActivity());
        }
    }
}
