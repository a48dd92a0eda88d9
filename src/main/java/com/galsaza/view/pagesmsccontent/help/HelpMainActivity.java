/*
 * Hosts the help screen by setting a layout that holds a frame and placing a new FragHelpMain into
 * it through FragmentNavigator on each onCreate.
 */
package com.galsaza.view.pagesmsccontent.help;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

public class HelpMainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_help_main);
        FragmentNavigator.addFragment(this, R.id.v_help_frame, new FragHelpMain(), false);
    }
}
