/*
 * Fetches the channels of the Section set through setCategriesItem and shows their titles in a
 * plain list. initView sets the title, builds the adapter, binds the row tap and starts
 * loadChannels, which asks for offset 0 and count 50 using the current access token. Responses are
 * posted to a main-looper Handler before they touch the adapter. channels and the adapter rows are
 * filled together, so a row position selects the matching Channel.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import api.AuthManager;
import app.api.QingtingApi;
import entity.Section;
import model.Channel;

/**
 * The on-demand channels (shows) of one Qingting category, as loadPrograms lists them, 50 at a
 * time. A tapped channel opens its programs (FragQingTingdianBoCategoriesShowDetails).
 */
public class FragQingTingdianBoClassifyInfo extends FragTabBackBase {

    /**
     * Bound to the main looper, so the API callbacks can update the list whatever thread they run
     * on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Section categoryItem;
    /**
     * Kept parallel to the adapter rows, position for position.
     */
    private final List<Channel> channels = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /** Must be called before the view is created. */
    public void setCategriesItem(Section item) {
        this.categoryItem = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_qingting_classify_info;
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(categoryItem == null ? "" : categoryItem.name);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView listView = cview.findViewById(R.id.vlist);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            FragQingTingdianBoCategoriesShowDetails details = new FragQingTingdianBoCategoriesShowDetails();
            // The position indexes channels, which matches the adapter rows because both are
            // filled in the same loop.
            details.setCategoryItem(channels.get(position));
            FragmentNavigator.addFragment(getActivity(), R.id.vfrag, details, true);
        });
        loadChannels();
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
    }

    private void loadChannels() {
        // Without a category nothing is requested, no loading view is shown, and the list stays
        // empty.
        if (categoryItem == null) {
            return;
        }
        showLoadingView();
        QingtingApi.loadPrograms(AuthManager.getInstance().getAccessToken().accessToken, categoryItem.id, 0, 50, new QingtingApi.PagedListCallback() {
            @Override
            public void onPage(int total, final List items) {
                handler.post(() -> {
                    dismissLoadingView();
                    // Both lists are cleared before filling, so a null page leaves the list empty
                    // rather than stale.
                    channels.clear();
                    adapter.clear();
                    if (items == null) {
                        return;
                    }
                    for (Object item : items) {
                        channels.add((Channel) item);
                        adapter.add(((Channel) item).title);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                // On error only the loading view is dismissed, and any rows already shown stay.
                handler.post(() -> dismissLoadingView());
            }
        });
    }
}
