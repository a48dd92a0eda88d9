/*
 * Page in the content frame with two buttons, Spotify Connect and Help Center. Each tap creates a
 * new page and adds it over this one in the activity's vfrag container.
 */
package com.galsaza.view.pagesmsccontent.thingstotry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesdevcenter.local.HelpCenterFragment;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.spotify.FragSpotifyInstructions;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * Things to try with the speaker, in the content frame: playing from the Spotify app with Spotify
 * Connect, and the help center; each opens its page over this one.
 */
public class FragThingsToTry extends FragTabBackBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated again on every onCreateView, with no cached view, so the title, labels and
        // listeners are set each time.
        cview = inflater.inflate(R.layout.frag_setting_simple, null);
        TextView titleView = cview.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("Things to try"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        // The back button is hidden, so the page offers no way back of its own.
        cview.findViewById(R.id.vback).setVisibility(View.INVISIBLE);
        Button spotifyButton = cview.findViewById(R.id.btn_first);
        spotifyButton.setVisibility(View.VISIBLE);
        spotifyButton.setText("Spotify Connect");
        spotifyButton.setOnClickListener(v -> open(new FragSpotifyInstructions()));
        Button helpButton = cview.findViewById(R.id.btn_second);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setText(ResourceUtils.getString("Help Center"));
        helpButton.setOnClickListener(v -> open(new HelpCenterFragment()));
        return cview;
    }

    /**
     * Both buttons go through here, so both pages land in the same vfrag container.
     */
    private void open(androidx.fragment.app.Fragment frag) {
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
    }
}
