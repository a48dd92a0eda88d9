/*
 * Logs volume up and volume down key presses seen through accessibility, then passes every key
 * event on to the default handling. Accessibility events and interrupts are received without any
 * action.
 */
package com.galsaza.service;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

public class VolumeKeyMonitorService extends AccessibilityService {

    private static final String TAG = "VolumeKeyMonitorService";

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        int type = accessibilityEvent.getEventType();
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Log.i(TAG,"KEYCODE_VOLUME_DOWN");
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                Log.i(TAG,"KEYCODE_VOLUME_UP");
                break;

        }
        // The default onKeyEvent returns false, so the key is not consumed and the volume still
        // changes as usual.
        return super.onKeyEvent(event);
    }

    @Override
    public void onInterrupt() {
        // called when the service is interrupted
    }
}
