/*
 * Sends the typed words to QingtingApi.loadAllGroups and lists the titles of the returned items of
 * three known types. results holds the objects and titles holds the strings shown by the
 * ArrayAdapter, at matching positions. Both are rebuilt together on the Handler, so a tapped row
 * maps to its object. open turns a live channel into a RadioStation for the station page, and an
 * on-demand channel or program into a Source for the album page. onCreateView reuses the inflated
 * view but re-runs initView and bindSlots on every call.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.pulltorefresh.library.view.PTRListView;

import java.util.ArrayList;
import java.util.List;

import album.Source;
import api.AuthManager;
import app.api.QingtingApi;
import app.resources3.ResourceUtils;
import search.LiveChannelSummary;
import search.OnDemandChannel;
import search.OnDemandProgram;
import stations.RadioStation;

/**
 * The QingTing search page: the live channels, on-demand channels and programs found for the words
 * typed. A live channel opens its station page; a channel, or the channel of a program, opens its
 * album page.
 */
public class FragQingTingSearchMain extends FragTabBackBase {

    private Button vback;
    private EditText vsearch;
    private PTRListView vlist;
    private ArrayAdapter<String> adapter;
    /**
     * The no-argument Handler uses the looper of the thread that creates this fragment, and the
     * response lists are only changed on it.
     */
    private final Handler uihd = new Handler();
    /**
     * Holds only items that titleOf accepts, in the same order as titles.
     */
    private final List results = new ArrayList();
    /**
     * The adapter wraps this list itself, so changes appear after notifyDataSetChanged.
     */
    private final List<String> titles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused view is removed from its old parent before
        // it is returned.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_search_main, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        // These run on every call, so each creation builds a new adapter over the same titles list
        // and binds the listeners again.
        initView();
        bindSlots();
        return cview;
    }

    public void initView() {
        vback = (Button) cview.findViewById(R.id.vback);
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("search_Search"));
        vsearch = (EditText) cview.findViewById(R.id.vsearch);
        initPageView(cview);
        vlist = (PTRListView) cview.findViewById(R.id.vlist);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles);
        vlist.setAdapter(adapter);
    }

    public void bindSlots() {
        vback.setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
        vsearch.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Other editor actions return false and keep their default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(v.getText().toString().trim());
            return true;
        });
        vlist.setOnItemClickListener((parent, view, position, id) -> open(position));
    }

    private void search(String words) {
        // A blank or whitespace-only query does nothing, and the previous results stay.
        if (TextUtils.isEmpty(words)) {
            return;
        }
        showLoadingView();
        QingtingApi.loadAllGroups(AuthManager.getInstance().getAccessToken().accessToken, words, new QingtingApi.GroupCallback() {
            @Override
            public void onGroups(int total, List groups) {
                uihd.post(() -> {
                    dismissLoadingView();
                    results.clear();
                    titles.clear();
                    if (groups != null) {
                        // Example: groups [live channel, unknown object, program] yields two rows,
                        // the live channel at 0 and the program at 1, with the unknown object
                        // skipped.
                        for (Object group : groups) {
                            String title = titleOf(group);
                            if (title != null) {
                                results.add(group);
                                titles.add(title);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view is shown only when no item had a usable title.
                    showEmptyView(results.isEmpty());
                });
            }

            @Override
            public void onError(Throwable error) {
                uihd.post(() -> {
                    dismissLoadingView();
                    // On error the previous results stay, so the empty view appears only if there
                    // were none.
                    showEmptyView(results.isEmpty());
                });
            }
        });
    }

    /**
     * Returns null both for unknown types and for a known item whose title is null, and either way
     * the item is skipped.
     */
    private static String titleOf(Object item) {
        if (item instanceof LiveChannelSummary) {
            return ((LiveChannelSummary) item).title;
        } else if (item instanceof OnDemandChannel) {
            return ((OnDemandChannel) item).title;
        } else if (item instanceof OnDemandProgram) {
            return ((OnDemandProgram) item).title;
        }
        return null;
    }

    private void open(int position) {
        // Positions outside results are ignored.
        if (position < 0 || position >= results.size()) {
            return;
        }
        Object item = results.get(position);
        if (item instanceof LiveChannelSummary) {
            LiveChannelSummary channel = (LiveChannelSummary) item;
            RadioStation station = new RadioStation();
            station.id = channel.id;
            station.title = channel.title;
            station.displayName = channel.title;
            station.imageUrl = channel.cover;
            FragQingTingSearchStationsAlbumDetails frag = new FragQingTingSearchStationsAlbumDetails();
            frag.setStation(station);
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            return;
        }
        // Anything that is not a live channel or an on-demand channel is cast to OnDemandProgram.
        Source source = new Source();
        if (item instanceof OnDemandChannel) {
            OnDemandChannel channel = (OnDemandChannel) item;
            source.id = channel.id;
            source.title = channel.title;
            source.picUrl = channel.cover;
        } else {
            OnDemandProgram program = (OnDemandProgram) item;
            // A program opens its parent channel's album page, using the parent's id and name but
            // the program's own cover.
            source.id = program.parentId;
            source.title = program.parentName;
            source.picUrl = program.cover;
        }
        FragQingTingSearchAlbumShowDetails frag = new FragQingTingSearchAlbumShowDetails();
        frag.setSource(source);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
    }
}
