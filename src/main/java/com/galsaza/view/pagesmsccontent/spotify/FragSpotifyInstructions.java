package com.galsaza.view.pagesmsccontent.spotify;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.resources3.ResourceUtils;
import config.ThemeColors;

/**
 * The steps for playing to the speaker with Spotify Connect, as SpotifyActivity lists them, and a
 * button that opens the Spotify app (or tells that it is not installed).
 */
public class FragSpotifyInstructions extends FragDevCenterBase {
    private static final String[] STEPS = {
            "spotify_Open_the_Spotify_App_",
            "spotify_Play_any_song_of_your_choosing_",
            "spotify_Tap_the_song_that_is_currently_playing_at_the_bottom_of_the_app_",
            "spotify_Tap_the_Spotify_Connect_icon___myicon___",
            "spotify_Select_your_speaker__or_speaker_group_from_the_list_"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText("Spotify Connect");
        titleView.setTextColor(ThemeColors.titleTextColor);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < STEPS.length; i++) {
            // the Connect step names its icon through a format specifier; the text goes without it
            String step = ResourceUtils.getLocalizedString(STEPS[i]).replace("\"", "");
            text.append(i + 1).append(". ").append(step.contains("%s") ? String.format(step, "") : step).append('\n');
        }
        TextView stepsView = rootView.findViewById(R.id.tv_content);
        stepsView.setText(text.toString());
        stepsView.setTextColor(ThemeColors.titleTextColor);
        Button openButton = rootView.findViewById(R.id.btn_first);
        openButton.setVisibility(View.VISIBLE);
        openButton.setText(ResourceUtils.getLocalizedString("spotify_Open_the_Spotify_App_"));
        openButton.setOnClickListener(v -> openSpotify());
        rootView.findViewById(R.id.vback).setOnClickListener(v -> {
            // opened from another page it goes back to it, opened alone it closes the activity
            if (FragmentNavigator.hasBackStack(getActivity())) FragmentNavigator.popTopFragment(getActivity());
            else getActivity().finish();
        });
        return rootView;
    }

    private void openSpotify() {
        Intent launch = WAApplication.instance.getPackageManager().getLaunchIntentForPackage("com.spotify.music");
        if (launch == null) {
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getLocalizedString("spotify_Find_no_Spotify__would_like_to_download_"));
        } else {
            startActivity(launch);
        }
    }
}
