/*
 * Base fragment for audio output pages. On each resume it pads for the status bar, sets the status
 * bar color and applies the dark background to both views. An overlay view, when set, receives the
 * padding instead of the content view cview.
 */
package com.galsaza.view.pagesdevcenter.audioOutput;

import android.view.View;

import app.statusbar.StatusBarUtils;
import com.galsaza.utils.ThemeUtils;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import config.ThemeColors;

public class FragBaseAudioOutput extends FragTabBackBase {
    private View overlayView;

    public final View getOverlayView() {
        return this.overlayView;
    }

    public final void setOverlayView(View view) {
        this.overlayView = view;
    }

    /**
     * Padding goes to the overlay if set, otherwise to cview, otherwise nowhere. The status bar
     * color is set in every case.
     */
    public final void updateStatusBar() {
        View view = this.overlayView;
        if (view != null) {
            StatusBarUtils.setStatusBarPadding(view, true);
        } else {
            View view2 = this.cview;
            if (view2 != null) {
                StatusBarUtils.setStatusBarPadding(view2, true);
            }
        }
        StatusBarUtils.setStatusBarColor(getActivity(), true, ThemeColors.dialogBackgroundColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatusBar();
        ThemeUtils.INSTANCE.applyDarkBackground(this.cview);
        ThemeUtils.INSTANCE.applyDarkBackground(this.overlayView);
    }
}
