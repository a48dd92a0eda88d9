/*
 * Shows the Tidal playlists list: once the activity exists it optionally shows a loading dialog,
 * schedules a 15-second dismissal and posts a request for the cached main list. playlistsCallback
 * either switches the empty view on or wraps every returned playlist into one
 * TidalWhatsNewMainItem section, which refreshAdapter hands to the WhatsNewAdapter on the handler.
 * A grid item click looks the playlist up by position and pushes a FragTabPlaylistsListViewTracks
 * for it. The back button pops this fragment and the more button pushes the search page. All UI
 * changes from callbacks are posted to the Handler created in the constructor, which is bound to
 * the constructing thread's Looper.
 */
package com.galsaza.view.pagesmsccontent.tidal.playlists;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.resources3.ResourceUtils;
import app.tidal.adapter.WhatsNewAdapter;
import config.AppConfig;
import tidal.api.TidalApi;

public class FragTabPlayLists extends FragTidalBase implements Observer {
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private Handler handler;
    private Resources resources = null;
    private List playlists = null;
    private ListView listView = null;
    private WhatsNewAdapter adapter = null;

    public FragTabPlayLists() {
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is inherited and kept between onCreateView calls, so the same view tree is reused;
        // if it is still attached from an earlier pass it is removed from its old parent first,
        // because Android refuses to add a view that already has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_playlists_main, null);
        } else {
            if (cview.getParent() != null)
                ((ViewGroup) cview.getParent()).removeView(cview);
        }

        // Order matters: initView creates the buttons and the adapter that bindSlots attaches
        // listeners to, so swapping these calls would dereference null fields.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searching();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        adapter.setOnGridItemClickListener(new WhatsNewAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClick(int position, String trackType) {
                FragTabPlaylistsListViewTracks newFrag = new FragTabPlaylistsListViewTracks();
                TiDalMainBaseItem item = new TiDalMainBaseItem();
                // position is used as an index into playlists, the raw list stored by the last
                // successful playlistsCallback, not into the adapter's single-section list, so
                // this relies on a load having finished before the click.
                item = item.covert2This((TiDalMainBaseItem) playlists.get(position));
                newFrag.setPlaylistItem(item, trackType);
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, newFrag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabPlayLists.this);
            }
        });
    }

    @Override
    public void initUtils() {
        updateTheme();

    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        listView = (ListView) cview.findViewById(R.id.vlist);

        titleView.setText(ResourceUtils.getString("tidal_Playlists"));
        setEmptyText(cview, ResourceUtils.getString("tidal_NO_Result"));
        showEmptyView(false);

        adapter = new WhatsNewAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }

    private void updateTheme() {

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                if (AppConfig.useMusicSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                FragmentNavigator.popTopFragment(getActivity());
            } else if (v == moreButton) {
                FragTiDalSearchMain searchfrag = new FragTiDalSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, searchfrag, true);
                FragmentNavigator.onFragmentAttached(getActivity(), FragTabPlayLists.this);
            }
        }

    };

    /**
     * Adapter updates are posted so that they run on the handler's thread whatever thread the
     * callback arrives on; with no handler the items are dropped.
     */
    private void refreshAdapter(final List items) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                if (AppConfig.useMusicSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        });
    }

    TidalApi.ListCallback playlistsCallback = new TidalApi.ListCallback() {
        @Override
        public void onSuccess(List items) {
            // Without a handler nothing can be posted, so the result is discarded and only the
            // dialog is closed.
            if (handler == null) {
                if (AppConfig.useMusicSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                return;
            }
            // A null or empty result leaves playlists and the adapter as they were and only shows
            // the empty view.
            if (items == null || items.size() <= 0) {
                if (AppConfig.useMusicSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyView(true);
                    }
                });
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showEmptyView(false);
                }
            });
            playlists = items;

            // Wrap all playlists into a single grid section
            List featureItems = new ArrayList();
            // Every playlist goes into one section. For example, 12 returned playlists give
            // featureItems with one element whose mFeatureList holds all 12 entries.
            if (playlists != null) {
                TidalWhatsNewMainItem whatsNewItem = new TidalWhatsNewMainItem();
                whatsNewItem.mShowNum = -1;
                whatsNewItem.mTrackType = "playlists";
                whatsNewItem.mFeatureList.addAll(playlists);
                featureItems.add(whatsNewItem);
            }
            refreshAdapter(featureItems);
        }

        @Override
        public void onError(Throwable error) {
            // On error, content already in the adapter stays visible; the empty view is shown only
            // when the adapter holds nothing.
            if (handler == null) {
                if (AppConfig.useMusicSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppConfig.useMusicSourceDialog) {
                        dismissMusicSourceSpecialDialog();
                    }
                    if (adapter == null) {
                        return;
                    }
                    if (adapter.getItems() != null && adapter.getItems().size() > 0) {
                        showEmptyView(false);
                    } else {
                        showEmptyView(true);
                    }
                }
            });
        }
    };

    /**
     * The 15-second runnable closes the dialog even if no answer ever arrives; the fetch itself is
     * posted so it starts after the current message has been handled.
     */
    private void searching() {
        if (AppConfig.useMusicSourceDialog) {
            progItem.cxt = getActivity();
            progItem.message = "";
            progItem.visible = true;
            progItem.bNavigationBackClick = true;
            progItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(progItem);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppConfig.useMusicSourceDialog) {
                    dismissMusicSourceSpecialDialog();
                }
            }
        }, 15000);
        showEmptyView(false);
        handler.post(new Runnable() {
            @Override
            public void run() {
                TidalApi.fetchCachedMainListWithPath("320x320", playlistsCallback);
            }
        });
    }
}
