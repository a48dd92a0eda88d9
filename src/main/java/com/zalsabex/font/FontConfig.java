/*
 * Holds one shared set of font asset paths: public string fields name TTF files under the assets
 * folder for two font families and a dotted variant, and private role fields are read through
 * getters.
 */
package com.zalsabex.font;

import config.AppConfig;

public class FontConfig {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller gets
     * this same object.
     */
    private static FontConfig instance = new FontConfig();
    private String defaultFont = "";
    private String boldFont = "";
    private String mediumFont = "";
    private String semiBoldFont = "";
    private String regularFont = "";


    /**
     * Private, so the eager field above is the only instance.
     */
    private FontConfig() {
    }

    public static FontConfig getInstance() {
        return instance;
    }

    // Reads the config flag; the value is not used.
    public void readFlag() {
        boolean enabled = AppConfig.enabled;
    }

    public String getRegularFont() {
        return regularFont;
    }

    public String getBoldFont() {
        return boldFont;
    }

    public String getDefaultFont() {
        return defaultFont;
    }

    // Poppins
    public String poppinsBold = "fonts/Poppins-Bold.ttf";
    /**
     * These path fields are public and not final, so any caller can change them for every user of
     * the singleton; each path is relative to the assets root, the form Typeface.createFromAsset
     * expects.
     */
    public String poppinsLight = "fonts/Poppins-Light.ttf";
    public String poppinsMedium = "fonts/Poppins-Medium.ttf";
    public String poppinsRegular = "fonts/Poppins-Regular.ttf";
    public String poppinsSemiBold = "fonts/Poppins-SemiBold.ttf";

    // Raleway
    public String ralewayBold = "fonts/Raleway-Bold.ttf";
    public String ralewayLight = "fonts/Raleway-Light.ttf";
    public String ralewayMedium = "fonts/Raleway-Medium.ttf";
    public String ralewayRegular = "fonts/Raleway-Regular.ttf";
    public String ralewaySemiBold = "fonts/Raleway-SemiBold.ttf";
    public String ralewayExtraBold = "fonts/Raleway-ExtraBold.ttf";
    public String ralewayExtraLight = "fonts/Raleway-ExtraLight.ttf";
    public String ralewayHeavy = "fonts/Raleway-Heavy.ttf";
    public String ralewayThin = "fonts/Raleway-Thin.ttf";

    // Raleway Dots
    public String ralewayDotsRegular = "fonts/RalewayDots-Regular.ttf";
}
