/*
 * Hosts the light control layout and registers itself with ActivityStack when created. The init
 * hooks run in order but are empty, and key presses go straight to the default handling.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.app.ActivityStack;

public class LightCtrlActivity extends FragmentActivity {
    FragLightControllerBase currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_light_ctrl);
        // FragLightLumisound's back button closes this activity by class through ActivityStack.
        ActivityStack.getInstance().pushActivity(this);
        initViews();
        initData();
        initListeners();
    }

    public void initViews() {

    }

    public void initData() {
    }

    public void initListeners() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        return super.onKeyDown(keyCode, event);
    }
}
