/*
 * Reuses the general lighting page and only replaces its title after the parent's initView has
 * built the view.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.view.lorraine;

import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.iotlightsetting.view.FragIOTGeneralLight;

import app.resources3.ResourceUtils;

/**
 * Illumination light settings of the Lorraine light, on the lighting page's layout.
 */
public class FragIOTLorraineIlluminationLight extends FragIOTGeneralLight {

    @Override
    public void initView() {
        super.initView();
        TextView title = rootView.findViewById(R.id.vtitle);
        // The title is set only if the layout has a vtitle view; otherwise the parent's title
        // stays.
        if (title != null) {
            title.setText(ResourceUtils.getString("ILLUMINATION LIGHT"));
        }
    }
}
