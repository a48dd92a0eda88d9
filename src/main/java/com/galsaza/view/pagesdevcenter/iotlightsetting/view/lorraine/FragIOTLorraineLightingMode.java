package com.galsaza.view.pagesdevcenter.iotlightsetting.view.lorraine;

import com.galsaza.view.pagesdevcenter.iotlightsetting.view.FragIOTGeneralLight;

/**
 * Lighting mode of the Lorraine light: the general lighting-mode page.
 */
public class FragIOTLorraineLightingMode extends FragIOTGeneralLight {
}
