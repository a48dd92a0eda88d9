// Stand-in for the widget library that the app carries under a renamed package (com.views.view), which no registry
// serves: only the members this app calls. On a volume key it moves its dial by the given step, shows the dial for a
// moment (as a toast, so an application context is enough) and tells the key listener the level it moved to (first, the
// level its callers send to the speaker) and the one it moved from.
package com.views.view.progress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

public class VolumeProgressView extends FrameLayout {

    public interface ProgressKeyListener {
        boolean onVolumeUp(int progress, int fromProgress);

        boolean onVolumeDown(int progress, int fromProgress);
    }

    private VolumeView volumeView;
    private ProgressKeyListener keyListener;
    private Toast toast;

    public VolumeProgressView(Context context) {
        super(context);
    }

    /** Shows layoutId, whose view volumeViewId is the dial (a VolumeView). */
    public void setContentLayout(int layoutId, int volumeViewId) {
        removeAllViews();
        View content = LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        View dial = content.findViewById(volumeViewId);
        volumeView = dial instanceof VolumeView ? (VolumeView) dial : null;
    }

    public VolumeView getVolumeView() {
        if (volumeView == null) {
            volumeView = new VolumeView(getContext());
            addView(volumeView);
        }
        return volumeView;
    }

    public void setKeyListener(ProgressKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void setProgress(int progress) {
        getVolumeView().setProgress(progress);
    }

    /** Handles the volume up/down keys, moving the dial by step; other keys are not taken. */
    public boolean onKey(int keyCode, float step, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) return false;
        VolumeView dial = getVolumeView();
        int last = dial.getProgress();
        boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        dial.setProgress(Math.round(last + (up ? step : -step)));
        show();
        if (keyListener == null) return true;
        return up ? keyListener.onVolumeUp(dial.getProgress(), last) : keyListener.onVolumeDown(dial.getProgress(), last);
    }

    /** On the main thread, where a toast can show (a key may come from the app's background volume keys' thread). */
    private void show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::show);
            return;
        }
        if (toast == null) {
            toast = new Toast(getContext().getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(this);
        }
        toast.show();
    }
}
