package com.galsaza.view.pagesdevcenter.iotlightsetting.view;

import android.widget.TextView;

import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;

/**
 * Situational (scene) modes of the light, on the lighting page's layout.
 */
public class FragIOTSituationalMode extends FragIOTGeneralLight {

    @Override
    public void initView() {
        super.initView();
        TextView title = rootView.findViewById(R.id.vtitle);
        if (title != null) {
            title.setText(ResourceUtils.getString("SITUATIONAL MODE"));
        }
    }
}
