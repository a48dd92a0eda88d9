/*
 * Activity hosting the full play-control page. On create it removes the fragment tagged "sliding
 * up", switches to its own container layout and styles the status bar. It then places a new
 * FragMenuContentCT in that container through FragmentNavigator. Volume keys go to handleVolumeKey
 * first, and finish plays a slide-out exit animation.
 */
package com.galsaza.view.pagesmsccenter;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.statusbar.StatusBarUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.DeviceLoserFragmentActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.AppConfig;

public class AllPlayControlActivity extends DeviceLoserFragmentActivity {

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish(); 0 gives no enter animation for the activity beneath, and the
        // closing activity uses dlg_bottom_out.
        overridePendingTransition(0,
                R.anim.dlg_bottom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base's layout holds a now-playing page whose play view is still to be put in; that view goes with the
        // layout, and the page below brings its own
        FragmentManager fm = getSupportFragmentManager();
        // Runs transactions queued by super.onCreate, so the tagged fragment can be found.
        fm.executePendingTransactions();
        Fragment shellPlayView = fm.findFragmentByTag("sliding up");
        // commitNow removes the fragment synchronously, before setContentView replaces the layout
        // that held its container.
        if (shellPlayView != null) fm.beginTransaction().remove(shellPlayView).commitNow();
        setContentView(R.layout.layout_activity_allplaycontrol_container);

        StatusBarUtils.setupStatusBar(this);

        FragMenuContentCT contentFragment = new FragMenuContentCT();
        FragmentNavigator.replaceFragmentWithAnim(this, R.id.playcontrol_container, contentFragment, false, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are offered to handleVolumeKey with the configured scale factor first; only
        // unhandled keys reach the default handling.
        boolean handled = handleVolumeKey(keyCode, AppConfig.scaleFactor, event);
        if (handled) {
            return handled;
        }

        return super.onKeyDown(keyCode, event);

    }

}
