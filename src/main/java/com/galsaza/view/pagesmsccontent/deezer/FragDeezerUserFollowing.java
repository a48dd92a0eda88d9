/*
 * Lists the Deezer users that the given entry follows and opens a FragDeezerUsers page for a
 * tapped user. The title and entry must be set before the view is built. onResume starts a load of
 * the entry's URL while the list is empty and applies the immediate return silently.
 * FollowingEntryCallback later passes each page to applyEntries, which replaces the rows or
 * appends them according to its append flag. The shared url field makes retries request the URL of
 * the latest load.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import account.DeezerApi;
import hf.AdapterListeners;
import hf.MenuAdapter;
import logging.Logger2;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import java.util.List;
import java.util.Observable;

public class FragDeezerUserFollowing extends FragDeezerBase {
    View headerView;

    private Button backButton;
    private TextView titleView;
    private Button moreButton;

    private DeezerEntry currentEntry = null;
    private MenuAdapter adapter = null;

    /**
     * Read once in initView, so it must be set before the view is built; null is ignored by
     * setTitle.
     */
    String title = "";

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                }
            }
        }
    };


    @Override
    protected int getLayoutId(){
        return R.layout.frag_rhapsody_listview;
    }

    public void setTitle(String t) {
        if(t != null)
            title = t;
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void initView() {

        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);

        titleView = (TextView)cview.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = (Button)cview.findViewById(R.id.vback);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);
        adapter = new MenuAdapter(this);
        listView.setAdapter(adapter);
    }


    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        // Null rows are ignored; the opened page gets the user's name in upper case and goes on
        // the parent's back stack, or replaces vfrag in the activity without a parent.
        adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
            @Override
            public void onItemClick(int position, List dataList) {
                DeezerEntry entry = (DeezerEntry)dataList.get(position);
                if(entry == null) {
                    return;
                }
                FragDeezerUsers followerFrag = new FragDeezerUsers();
                followerFrag.setTitle(entry.title.toUpperCase());
                followerFrag.setEntry(entry);
                if (getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(getParentFragment(), followerFrag, true);
                } else {
                    FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, followerFrag, true);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    private void postRefreshComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * A null result leaves the rows alone and hides the loading view unless silent; every non-null
     * result becomes currentEntry, even when empty.
     */
    private void applyEntries(DeezerEntry entry, boolean append, boolean silent) {
        if (entry == null) {
            if (!silent) {
                dismissLoadingView();
            }
            return;
        }
        this.currentEntry = entry;
        boolean result = false;
        if(entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0) {
            result = true;
        }
        // In append mode an empty page only shows a "no more" tip; a non-empty page is added in
        // place to the adapter's list and is lost if that list is null.
        if(append) {
            if(!result) {
                WAApplication.instance.showDialogTip(getActivity(),true, ResourceUtils.getString(WAApplication.instance, 0, "deezer_No_more"));
            } else {
                List<DeezerEntry> entries = adapter.getEntries();
                if(entries != null) {
                    entries.addAll(entry.content.entries);
                    adapter.setEntries(entries);
                }
            }
        } else {
            // In replace mode an empty page clears the rows and shows a no-results message.
            if(!result) {
                adapter.setEntries(null);
                showEmptyView2(cview, true, ResourceUtils.getStringByKey("deezer_No_results"));
            } else {
                adapter.setEntries(entry.content.entries);
                showEmptyView2(cview, false, null);
            }
        }

        dismissLoadingView();
    }

    /**
     * Retries keep the append flag of the failed request and stop after three, so four requests
     * are made in all.
     */
    class FollowingEntryCallback implements DeezerApi.EntryListener {
        private int retryCount = 0;
        @Override
        public void onSuccess(Object object, boolean append) {
            handleEntry((DeezerEntry)object, append);
        }

        @Override
        public void onFailure(Throwable error, boolean append) {
            // Retry up to three times before giving up
            retryCount++;
            if(retryCount <= 3) {
                DeezerApi.getEntryList(url, append, this);
            } else {
                listView.onRefreshComplete();
                dismissLoadingView();
                Logger2.e("MUZO-UI", "FragDeezerFollowing中获取Entry失败超过3次");
                // Reset after giving up so a later failure again gets three retries.
                retryCount = 0;
                checkDeezerLogin(null);
            }
        }

        public void handleEntry(DeezerEntry entry, boolean append) {
            if(null == entry) {
                return;
            }
            retryCount = 0;
            postRefreshComplete();
            applyEntries(entry, append, false);
        }
    }

    /**
     * Null is accepted and makes onResume skip loading.
     */
    public void setCurrentEntry(DeezerEntry entry) {
        currentEntry = entry;
    }

    /**
     * Written by onResume and read when the callback retries.
     */
    String url = "";
    FollowingEntryCallback entryCallback = null;

    @Override
    public void onResume() {
        super.onResume();
        if(null == currentEntry) {
            return;
        }

        // Only an empty list triggers a fetch, so a returning page keeps what it loaded.
        if(adapter.getEntries() == null || adapter.getEntries().size() == 0) {
            url = currentEntry.url;
            if(null == entryCallback) {
                entryCallback = new FollowingEntryCallback();
            }
            showLoadingView();
            DeezerEntry entry = DeezerApi.getEntryList(url, false, entryCallback);
            // Silent, so a null immediate return keeps the loading view until the callback
            // answers.
            applyEntries(entry, false,true);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // On a fragment-hide message the rows are redrawn through the handler.
        if(data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
