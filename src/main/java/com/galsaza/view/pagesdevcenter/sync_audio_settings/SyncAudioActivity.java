/*
 * Hosts the sync audio flow: onCreate places FragSyncAudio in the vfrag_sync_audio container, and
 * onKeyDown routes the back key according to whichever fragment currently occupies that container.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.statusbar.StatusBarUtils;
import app.thread.MainHandler;

import java.lang.ref.WeakReference;

public class SyncAudioActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int contentViewResourceId = R.layout.act_sync_audio;
        super.onCreate(savedInstanceState);
        setContentView(contentViewResourceId);
        StatusBarUtils.setupStatusBar(this);
        FragSyncAudio syncFragment = new FragSyncAudio();
        // syncFragment is still held by the local variable, so get() returns that same fragment
        // here.
        WeakReference<Fragment> fragmentWeakReference = new WeakReference<>(syncFragment);
        FragmentNavigator.addFragmentWithAnim(this, R.id.vfrag_sync_audio, fragmentWeakReference.get(), false, false);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        int backKeyCode = KeyEvent.KEYCODE_BACK;
        // Non-back keys, and back with no fragment in the container, fall through to the default
        // handling.
        if (key != backKeyCode) {
            return super.onKeyDown(key, event);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int currentFragId = R.id.vfrag_sync_audio;
            Fragment currentFrag = fragmentManager.findFragmentById(currentFragId);
            if (currentFrag == null) {
                return super.onKeyDown(key, event);
            } else if (currentFrag instanceof FragAutoSync) {
                Fragment asFragAutoSync = currentFrag;
                ((FragAutoSync) asFragAutoSync).handleBackPressed();
                return true;
            } else {
                // On the menu or the auto-sync success screen, back closes the activity; on any
                // other fragment it pops the back stack when it has entries. All of these paths
                // return false.
                if (currentFrag instanceof FragSyncAudio) {
                    finish();
                } else if (currentFrag instanceof FragAutoSyncSuccess) {
                    finish();
                } else {
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        FragmentNavigator.popTopFragment(this);
                    }
                }
                return false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainHandler.INSTANCE.log("Sync Audio");
    }
}
