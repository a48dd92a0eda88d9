/*
 * Lets the user turn the radio service's explicit-content mode on or off. fillRows builds three
 * rows, a section title then On and Off, and puts a check mark on the row matching
 * ExplicitContentSetting's mode. Each choice saves the mode, redraws the rows and rewrites the
 * settings page's row when one was given. The view is inflated and wired once, then reused.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.JalsaLinBase;

import java.util.ArrayList;
import java.util.List;

import app.ihr.IHRError;
import app.jalsalin.ui.DeviceRepairBaseDlgView;
import app.resources3.ResourceUtils;
import settings.ExplicitContentSetting;

/**
 * The explicit-content choice of the radio service: On (1) lets explicit songs and podcasts play,
 * Off (0) keeps them from playing. Opened from the settings page, the settings row is rewritten on
 * a change; opened from the player, going back shows the player again.
 */
public class NFragExplicitContent extends JalsaLinBase {

    /**
     * Optional; when set, it is told to refresh its switch text after each change.
     */
    private NFragPrivateMainSettings settingsPage;
    private boolean fromSettings = false;
    private DeviceRepairBaseDlgView adapter;
    /**
     * Rebuilt on every fillRows and handed to the adapter again.
     */
    private final List<IHRError> items = new ArrayList<>();

    public void setSettingsPage(NFragPrivateMainSettings settingsPage) {
        this.settingsPage = settingsPage;
    }

    public void setFromSettings(boolean fromSettings) {
        this.fromSettings = fromSettings;
    }

    @Override
    public boolean hasMoreDialog() {
        // No song-options dialog on this page.
        return false;
    }

    private void fillRows() {
        // Only mode 1 or 0 gets a check mark; any other value leaves both rows unchecked.
        int mode = ExplicitContentSetting.getMode();
        items.clear();
        // Type 0 marks the section title row; the two choice rows use type 1.
        items.add(new IHRError(ResourceUtils.getString("jalsalin_Explicit_Content"), 0, null));
        items.add(new IHRError(ResourceUtils.getStringByKey("jalsalin_On"), 1, mode == 1 ? "\u2713" : ""));
        items.add(new IHRError(ResourceUtils.getStringByKey("jalsalin_Off"), 1, mode == 0 ? "\u2713" : ""));
        adapter.setItems(items);
    }

    private void choose(int mode) {
        // Saved before redrawing, so fillRows reads the new mode.
        ExplicitContentSetting.setMode(mode);
        fillRows();
        if (settingsPage != null) {
            settingsPage.refreshSwitchText();
        }
    }

    private void close() {
        // The page is popped first. The content pager is then shown again, unless this page was
        // opened from the settings page.
        FragmentNavigator.popFragmentBackStack(this);
        if (!fromSettings && getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).setCtPageVisible(true);
        }
    }

    @Override
    public void initView() {
        // Stored in the inherited listView, which initPageView later reads to set the pull mode.
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        adapter = new DeviceRepairBaseDlgView(getActivity());
        listView.setAdapter(adapter);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("jalsalin_Explicit_Content"));
        cview.findViewById(R.id.vmore).setVisibility(View.INVISIBLE);
        // Needs the adapter created just above.
        fillRows();
    }

    @Override
    public void bindSlots() {
        ((Button) cview.findViewById(R.id.vback)).setOnClickListener(v -> close());
        // Row 0 of the list is its header; the On and Off rows follow the section title.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Example: tapping On at list position 2 gives p = 1 and mode 1. p = 0 is the section
            // title and does nothing.
            int p = position - 1;
            if (p == 1) {
                choose(1);
            } else if (p == 2) {
                choose(0);
            }
        });
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        // This makes the base limit pulling to the top of the list.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only once. initView runs before bindSlots, because bindSlots uses the listView set
        // there, and initPageView runs last so it sees that list.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_jalsalin_settings_layout, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }
}
