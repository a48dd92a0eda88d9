package com.galsaza.view.pagesmsccontent.chromecast;

import android.view.View;

import app.ui.pageheader.DefaultHeaderStyler;
import com.galsaza.model.DataFragInfo;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base of the Chromecast setup pages: the device and container they were opened with, and the
 * common header style.
 */
public class FragChromecastBase extends FragTabBackBase {
    private DataFragInfo fragInfo;

    public DataFragInfo getFragInfo() {
        return fragInfo;
    }

    public void setFragInfo(DataFragInfo fragInfo) {
        this.fragInfo = fragInfo;
    }

    public void setDataInfo(DataFragInfo dataInfo) {
        setFragInfo(dataInfo);
    }

    protected void setupHeader(View header) {
        if (header != null) {
            new DefaultHeaderStyler().styleHeader(header);
        }
    }
}
