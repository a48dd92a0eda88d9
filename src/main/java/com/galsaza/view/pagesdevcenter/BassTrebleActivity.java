package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerEQMuzoTest;

/** Options "bass_treble": hosts the bass and treble page (FragSpeakerEQMuzoTest), whose back closes this activity. */
public class BassTrebleActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FragSpeakerEQMuzoTest())
                    .commit();
        }
    }
}
