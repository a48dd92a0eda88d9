package com.galsaza.view.alarm;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.local_music.LocalMusicHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.spotify.FragSpotifyInstructions;

import java.util.ArrayList;

import alarmui.AlarmMusicAdapter;
import app.playback.PlaybackManager;
import app.resources3.ResourceUtils;
import config.ThemeColors;
import jh.MusicItem;

/**
 * The music sources an alarm of the selected device can play (LocalMusicHelper.buildSourceList).
 * A source opens its pages in AlarmMusicSelectActivity, signed in or at its login page; what is
 * picked there comes back through AlarmContextManager. Spotify can't be browsed here: it opens the
 * Spotify Connect steps (play to the speaker from the Spotify app).
 */
public class FragAlarmMusicChooser extends FragTabAlarmBase {

    private ArrayList sources;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_alarm_rate;
    }

    @Override
    public void initView() {
        TextView titleView = cview.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("alarm_Music"));
        titleView.setTextColor(ThemeColors.dialogTextColor);
        cview.findViewById(R.id.vheader).setBackgroundColor(ThemeColors.dialogBackgroundColor);
        sources = new ArrayList(LocalMusicHelper.buildSourceList(getActivity(), WAApplication.instance.selectedDevice));
        ListView listView = cview.findViewById(R.id.vlist);
        listView.setAdapter(new AlarmMusicAdapter(getActivity(), sources));
        listView.setOnItemClickListener((parent, view, position, id) -> openSource((MusicItem) sources.get(position)));
    }

    private void openSource(MusicItem item) {
        if ("SPOTIFY".equals(item.getSource())) {
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, new FragSpotifyInstructions(), true);
            return;
        }
        Intent intent = new Intent(getActivity(), AlarmMusicSelectActivity.class);
        intent.putExtra("MusicSourceType", item.getSource());
        intent.putExtra("hasLogin", PlaybackManager.getInstance().isSourceLoggedIn(item.getSource()));
        startActivity(intent);
    }

    @Override
    public void bindSlots() {
        Button backButton = cview.findViewById(R.id.vback);
        backButton.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        FragmentNavigator.popTopFragment(getActivity());
    }
}
