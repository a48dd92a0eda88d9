package com.galsaza.view.pagesdevcenter;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.view.pagesdevcenter.local.AppearanceFragment;

/** Options "setting_color": hosts the app's appearance page (AppearanceFragment), whose back closes this activity. */
public class ChangeColorActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AppearanceFragment())
                    .commit();
        }
    }
}
