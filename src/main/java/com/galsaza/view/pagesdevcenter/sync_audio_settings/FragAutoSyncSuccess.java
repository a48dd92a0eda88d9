/*
 * Last page of auto sync: shows the delay handed over by FragAutoSync as "<n> ms" on the shared
 * simple layout. Back is hidden, leaving only Done, which finishes the hosting activity rather
 * than popping back to the measuring page.
 */
package com.galsaza.view.pagesdevcenter.sync_audio_settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/** The end of auto sync: the delay the speaker set for itself; Done closes the sync flow. */
public class FragAutoSyncSuccess extends FragBaseSyncAudio {
    private int delay;

    /**
     * Must be called before the view is created, since onCreateView reads delay once; without it
     * the page shows "0 ms".
     */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = cview.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("devicelist_Sync_Audio"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        TextView delayView = cview.findViewById(R.id.tv_content);
        delayView.setText(delay + " ms");
        delayView.setTextColor(ThemeColors.titleTextColor);
        cview.findViewById(R.id.vback).setVisibility(View.INVISIBLE);
        Button doneButton = cview.findViewById(R.id.btn_first);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setText(ResourceUtils.getString("setting_Done"));
        doneButton.setOnClickListener(v -> getActivity().finish());
        return cview;
    }
}
