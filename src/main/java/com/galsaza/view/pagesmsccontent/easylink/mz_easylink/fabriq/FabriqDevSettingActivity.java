/*
 * Shows device settings by adding a single settings-info fragment to the R.id.vframe container
 * once the layout is set. Back key presses are caught here, so back never reaches the default
 * activity handling.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo.FragFabriqDevSettingInfo;

public class FabriqDevSettingActivity extends FragmentActivity {

    private void showInfoFragment() {

        Fragment sf = new FragFabriqDevSettingInfo();
        FragmentNavigator.addFragment(this, R.id.vframe, sf, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before showInfoFragment runs, because the fragment is placed
        // into R.id.vframe, which this layout supplies.
        setContentView(R.layout.act_dev_setting);

        showInfoFragment();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            FragmentManager fm = getSupportFragmentManager();

            fm.findFragmentById(R.id.vframe);


            // Returning true marks back as consumed, so super.onKeyDown never sees it and the
            // activity is not closed by the back key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
