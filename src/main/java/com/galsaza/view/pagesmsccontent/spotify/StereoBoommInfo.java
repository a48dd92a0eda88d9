/*
 * Shows a full-screen disclaimer and privacy notice with a back button. onCreate inflates the
 * layout, then initView fills the label and title and hides the more button. After that, bindSlots
 * makes back close the activity, and initUtils runs last. The full English notice is passed to
 * getLocalizedString as its argument, and the returned text is what the label displays.
 */
package com.galsaza.view.pagesmsccontent.spotify;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.utils.InputMethodUtils;

import app.resources3.ResourceUtils;

public class StereoBoommInfo extends Activity {


    /**
     * Assigned in initView; the title, more-button and back-listener code use them without null
     * checks, so the layout must contain these ids.
     */
    Button vBack = null;
    Button vMore = null;

    TextView vTitle = null;
    TextView vtxt_label;

    /**
     * Must follow initView, because vBack stays null until then.
     */
    public void bindSlots() {
        vBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initView() {
        vBack = (Button) findViewById(R.id.vback);
        vTitle = (TextView) findViewById(R.id.vtitle);
        vtxt_label = (TextView) findViewById(R.id.vtxt_label);
        // Only the label is null-checked; in a layout without it the screen simply shows no notice
        // text.
        if (vtxt_label != null) {
            // The whole notice, with blank lines as paragraph breaks and trailing newlines, is
            // built as one concatenated string and passed to getLocalizedString before display.
            vtxt_label.setText(ResourceUtils.getLocalizedString("Copyright © 2016 TE GROUP NV\n" +
                    "\n" +
                    "\n" +
                    "\n" +
                    "These terms and conditions give the rights to use certain features on your device. You must agree to these terms and conditions before using the device. Your use of the device confirms or constitutes your agreement to be bound by these terms and conditions. If you do not agree to these terms and conditions, you may return your device to the point of purchase within 7 or 14 days from the purchase date. These terms and conditions do not replace any terms, disclaimers or conditions which were provided with your purchase. All such terms, conditions and disclaimers remain in full force.\n" +
                    "\n" +
                    "\n" +
                    "You must have a valid age to use and confirm the terms and conditions, at least 14 years, depending on the country.\n" +
                    "\n" +
                    "You are not allowed to analyse, modify, engineer or tamper with the software or hardware of the device and connected software or hardware.\n" +
                    "\n" +
                    "You are solely responsible for the streams of data which you stream to the device. The device is a ‘receiver’ that will be programmed by the user to receive content.\n" +
                    "\n" +
                    "You (the user of the device) are solely responsible for the follow up of copyright laws, intellectual property or proprietary laws.\n" +
                    "\n" +
                    "TE Group has not any control on the content nor is liable for any selection of content or is not related to any content or its nature or its delivery.\n" +
                    "\n" +
                    "TE Group does not guarantee the accuracy, reliability, completeness of the delivery of content.\n" +
                    "\n" +
                    "TE Group does not guarantee access to any particular stream or content or provider of content.\n" +
                    "\n" +
                    "TE Group has the right to make any change without prior notice to the hardware, software and the agreements, including those terms and conditions\n" +
                    "All rights reserved.\n" +
                    "\n" +
                    "TE Group will respect your privacy and the privacy laws.\n" +
                    "\n" +
                    "TE Group will not be liable to you or any other party for any damage or loss or interruption or other problem due to the or relating to the (use of) the device.\n" +
                    "\n" +
                    "Warranty will be according to the warranty laws, and never exceed the amount of the purchase of the device.\n" +
                    "\n" +
                    "The software is provided ‘AS IS’ and gives you the non-exclusive, non-transferrable right to use on 1 device under license. The software is not sold.\n" +
                    "\n" +
                    "For warranty disclaimer: see www.stereoBoomm.com and the user manual provided with the product.\n" +
                    "\n" +
                    "For any warranty issue, you can contact support@stereoboomm.com\n" +
                    "\n" +
                    "\n" +
                    "\n"));
        }

        // The title also comes from getLocalizedString, with the English phrase as its argument.
        String strTitle = ResourceUtils.getLocalizedString("Disclaimer and privacy information");
        vTitle.setText(strTitle);

        vMore = (Button) findViewById(R.id.vmore);
        // The more button is hidden but keeps its layout space, and no listener is attached to it.
        vMore.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must come first, since initView looks up every view in it.
        setContentView(R.layout.stereoboomm_notice);

        initView();
        bindSlots();
        initUtils();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // As in SpotifyActivity, the activity is handed to InputMethodUtils after the base
        // teardown.
        InputMethodUtils.clearInputMethodReferences(this);
    }

    public void initUtils() {

    }

}
