package com.galsaza.view.pagesdevcenter.local;

import com.galsaza.utils.ProjectConfigReader;

import app.resources3.ResourceUtils;

/** The help center: the FAQ page at the project's help_center_url, with the feedback button. */
public class HelpCenterFragment extends FAQFragment {

    public HelpCenterFragment() {
        setTitle(ResourceUtils.getString("Help Center"));
        setUrl(ProjectConfigReader.getInstance().getString("help_center_url"));
        setNeedMoreHelp(true);
    }
}
