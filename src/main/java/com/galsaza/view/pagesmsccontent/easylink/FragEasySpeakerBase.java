package com.galsaza.view.pagesmsccontent.easylink;

import android.content.res.Resources;
import android.view.View;

import com.zentalia.baseui.LoadingBaseFragment;

/** Base of the speaker pages shown during and after setup: their root view and resources, and the loading view. */
public class FragEasySpeakerBase extends LoadingBaseFragment {
    protected View rootView = null;
    protected Resources resources = null;
}
