/*
 * Lists the streaming options for one device in the shared simple settings layout. The root view
 * is inflated once and kept in rootView, but the title, buttons and listeners are set again on
 * each onCreateView. The Spotify button always shows; the Chromecast button shows only when
 * dataInfo names a device whose project supports it. Pages open in dataInfo's frame, or in
 * activity_container when no dataInfo was given.
 */
package com.galsaza.view.pagesmsccontent.thirdpartystreaming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DataFragInfo;
import com.galsaza.model.DeviceProperty;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.chromecast.FragChromecastManager;
import com.galsaza.view.pagesmsccontent.spotify.FragSpotifyInstructions;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * The ways other apps stream to the device in dataInfo: Spotify Connect, and Chromecast built-in
 * where the device has it; each opens its own page.
 */
public class FragThirdPartyStreamingPortal extends FragDevCenterBase {
    private DataFragInfo dataInfo;

    /**
     * Read in onCreateView, so a later call changes the Chromecast button only when the view is
     * built again.
     */
    public void setDataInfo(DataFragInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("3rd Party Streaming"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        // Back finishes the whole activity, not just this page.
        rootView.findViewById(R.id.vback).setOnClickListener(v -> getActivity().finish());
        Button spotifyButton = rootView.findViewById(R.id.btn_first);
        spotifyButton.setVisibility(View.VISIBLE);
        spotifyButton.setText("Spotify Connect");
        spotifyButton.setOnClickListener(v -> open(new FragSpotifyInstructions()));
        // Without dataInfo or its device item the button is GONE, and isSupportChromeCast is never
        // called with a null device.
        boolean cast = dataInfo != null && dataInfo.getDeviceItem() != null
                && DeviceProperty.isSupportChromeCast(dataInfo.getDeviceItem().project);
        Button castButton = rootView.findViewById(R.id.btn_second);
        castButton.setVisibility(cast ? View.VISIBLE : View.GONE);
        castButton.setText(ResourceUtils.getString("Chromecast built-in"));
        castButton.setOnClickListener(v -> {
            FragChromecastManager frag = new FragChromecastManager();
            // The Chromecast page gets the same dataInfo this page was given.
            frag.setDataInfo(dataInfo);
            open(frag);
        });
        return rootView;
    }

    private void open(androidx.fragment.app.Fragment frag) {
        // With no dataInfo, activity_container is used in place of a frame id.
        FragmentNavigator.addFragment(getActivity(), dataInfo == null ? R.id.activity_container : dataInfo.getFrameId(), frag, true);
    }
}
