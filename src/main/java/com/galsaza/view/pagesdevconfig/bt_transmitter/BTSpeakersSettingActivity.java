/*
 * Hosts one of two Bluetooth speaker pages in the frmlayout_bt container, chosen by the boolean
 * "bt history" intent extra. When that extra is true, the serializable "bt history array" list is
 * handed to the device info page. Otherwise the new available speaker page is added, and on
 * recreation the restored device info page gets the list again.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevconfig.bt_transmitter.widget.FragBTDevicesInfo;
import com.galsaza.view.pagesdevconfig.bt_transmitter.widget.FragNewAvailableSpeaker;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BTSpeakersSettingActivity extends FragmentActivity {

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_btspeakerssetting);

        intent = getIntent();
        // Defaults to false, so an intent without the extra opens the new available speaker page.
        boolean isFromBTDevices = intent.getBooleanExtra("bt history", false);
        if (savedInstanceState != null) {
            // The fragment manager has already restored the page into frmlayout_bt; only the
            // history list, which the restored page does not keep, is passed on again.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof FragBTDevicesInfo)
                    ((FragBTDevicesInfo) f).setBTHistoryList((ArrayList) intent.getSerializableExtra("bt history array"));
            }
            return;
        }
        if (isFromBTDevices) {
            // The list is read from the intent each time, so it reflects what the launching intent
            // carried.
            ArrayList list = (ArrayList) intent.getSerializableExtra("bt history array");
            FragBTDevicesInfo frag = new FragBTDevicesInfo();
            frag.setBTHistoryList(list);
            // The final false is passed the same way in both branches, so both pages are added
            // identically.
            FragmentNavigator.addFragment(this, R.id.frmlayout_bt, new WeakReference<Fragment>(frag).get(), false);
            frag = null;
            System.gc();
        } else {
            FragmentNavigator.addFragment(this, R.id.frmlayout_bt,
                    new WeakReference<Fragment>(new FragNewAvailableSpeaker()).get(), false);
            System.gc();
        }

    }

    /**
     * Only defers to FragmentActivity, with no extra work on pause or resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
