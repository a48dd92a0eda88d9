/*
 * Shows one favorite playlist: a header with artwork, title, subtitle, shuffle and more buttons,
 * followed by the playlist's entries. setPlaylist must be called before the view is built; only a
 * MyMusicContentBean fills the header and the list, and any other bean leaves both empty. Tapping
 * an entry opens its options popup through openItem, while play and shuffle go through
 * playFromList in the base class. Play-status messages arriving in update, and queue, source and
 * metadata changes from LPDeviceObserverManager, redraw the list on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.menu_favorite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable;
import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmsdbkit.bean.ContentBean;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.galsaza.AudioPro.R;
import com.galsaza.action.lpmsdblib.bean.MyMusicContentBean;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DeviceService;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import events.PlayStatusMessage;
import favorite.FavoriteItemListAdapter;
import app.statusbar.StatusBarUtils;
import p9.ThreadUtils2;
import v4.AppContext;

public class FragFavoritePlaylistDetails extends FragFavoriteBase implements Observer, LPDeviceMediaInfoObservable {
    private Button backButton;
    private ImageView iconView;
    private ImageView icon1, icon2, icon3, icon4;
    private TextView titleView;
    private TextView subtitleView;
    private TextView shuffleView;
    private TextView moreView;

    private RecyclerView recyclerView;
    private FavoriteItemListAdapter adapter;

    private ContentBean playlistBean;
    private final String TAG = "FragFavoritePlaylistDetails";

    private String label = "";

    public FragFavoritePlaylistDetails() {
    }

    /**
     * Redraws every row from the adapter's current items; the list itself is not reloaded.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the header view and gives it to the adapter, so the adapter must already exist, which
     * is why initView calls this last. The shuffle and more views found here are the ones
     * bindSlots wires up.
     */
    private void addHeader(RecyclerView recyclerView) {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_fav_playlist_details_header, recyclerView, false);
        iconView = headerView.findViewById(R.id.playlist_details_icon);
        titleView = headerView.findViewById(R.id.playlist_details_title);
        subtitleView = headerView.findViewById(R.id.playlist_details_subtitle);
        shuffleView = headerView.findViewById(R.id.playlist_details_shuffle);
        moreView = headerView.findViewById(R.id.playlist_details_more);
        icon1 = headerView.findViewById(R.id.vicon1);
        icon2 = headerView.findViewById(R.id.vicon2);
        icon3 = headerView.findViewById(R.id.vicon3);
        icon4 = headerView.findViewById(R.id.vicon4);
        if (playlistBean instanceof MyMusicContentBean) {
            MyMusicContentBean headerModel = (MyMusicContentBean) playlistBean;

            List<String> images = ((MyMusicContentBean) playlistBean).getImages();
            if (images != null) {
                // Exactly four images fill the four tile views and hide the single icon; one to
                // three, or five and more, show only the first image in the single icon; a null or
                // empty list changes neither.
                if (images.size() == 4) {
                    iconView.setVisibility(View.GONE);
                    if (icon1 != null) {
                        ImageLoader.loadImage(AppContext.context, icon1, images.get(0), R.mipmap.lpms_playlist_default, null);
                    }

                    if (icon2 != null) {
                        ImageLoader.loadImage(AppContext.context, icon2, images.get(1), R.mipmap.lpms_playlist_default, null);
                    }

                    if (icon3 != null) {
                        ImageLoader.loadImage(AppContext.context, icon3, images.get(2), R.mipmap.lpms_playlist_default, null);
                    }

                    if (icon4 != null) {
                        ImageLoader.loadImage(AppContext.context, icon4, images.get(3), R.mipmap.lpms_playlist_default, null);
                    }
                } else if (images.size() > 0) {
                    iconView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(AppContext.context, iconView, images.get(0), R.mipmap.lpms_playlist_default, null);
                }
            }

            String title = headerModel.getTrackName();
            String subtitle = headerModel.getTrackArtist();
            titleView.setText(title);
            subtitleView.setText(subtitle);
        }

        adapter.setHeaderView(headerView);
    }

    /**
     * Must be called before the fragment's view is created, because addHeader, initUtils and the
     * click listeners all read this bean.
     */
    public void setPlaylist(ContentBean playlist) {
        this.playlistBean = playlist;
    }

    @Override
    public void initView() {
        // The back button is found in the fragment layout, while the shuffle and more buttons come
        // from the header that addHeader builds.
        backButton = cview.findViewById(R.id.vback);

        recyclerView = cview.findViewById(R.id.vrv);

        adapter = new FavoriteItemListAdapter(getActivity());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        addHeader(recyclerView);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              FragmentNavigator.popFragmentBackStack(getParentFragment());
                                          }
                                      }
        );

        // Starts the playlist at a random entry, then sets play mode 2 on the device service and
        // in the current device's local info. playFromList runs first, so when no service is
        // available the list still plays but the mode is left unchanged. An empty playlist reaches
        // playFromList with index 0 and queues nothing.
        shuffleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlistBean instanceof MyMusicContentBean) {
                    MyMusicContentBean contentBean = (MyMusicContentBean) playlistBean;
                    if (playlistBean instanceof MyMusicContentBean) {
                        Random r = new Random();

                        // targetIndex is drawn from 0 to size minus 1; with 5 items it is 0 to 4.
                        // A list of one item starts at 0.
                        if (contentBean.getContentBeans().size() > 1) {
                            int targetIndex = r.nextInt(contentBean.getContentBeans().size());
                            playFromList(contentBean.getContentBeans(), targetIndex, playlistBean.getTrackName());
                        } else {
                            playFromList(contentBean.getContentBeans(), 0, playlistBean.getTrackName());
                        }
                        DeviceService service = WAApplication.instance.getServerProvider();
                        if (service == null) return;
                        service.setPlayMode(2);
                        DeviceItem selectedDevice = WAApplication.instance.currentDevice;
                        if (selectedDevice != null) {
                            selectedDevice.devInfoExt.setDlnaPlayModeByLocal(2);
                        }
                    }
                }


            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button only shows a tip dialog titled "More" and does not use the
                // playlist.
                WAApplication.instance.showDialogTip(getActivity(), true, "More");
            }
        });

        // Row taps show the options popup, and the adapter's play action queues the list it
        // passes, starting at position, with the playlist name as title.
        adapter.setListener(new FavoriteItemListAdapter.ItemActionListener() {
            @Override
            public void onItemClick(ContentBean item) {
                openItem(item);
            }

            @Override
            public void onPlay(List list, int position) {
                playFromList(list, position, playlistBean.getTrackName());
            }
        });

    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        if (playlistBean instanceof MyMusicContentBean) {
            MyMusicContentBean contentBean = (MyMusicContentBean) playlistBean;
            adapter.setItems(contentBean.getContentBeans());
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy, so media-info notifications reach this
        // fragment only while it exists.
        LPDeviceObserverManager.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same view reuse as the playlist list screen: a kept view is detached from its old
        // parent, and initView runs again, building a new adapter and header each time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_fav_playlist_details, null);
        } else {
            if (cview.getParent() != null) {
                ((ViewGroup) cview.getParent()).removeView(cview);
            }
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LPDeviceObserverManager.getInstance().unregister(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Data of any other class, and PlayStatusMessages of other types, are ignored.
        if (data instanceof PlayStatusMessage) {
            PlayStatusMessage message = (PlayStatusMessage) data;
            if (message.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                // RecyclerView adapter updates belong on the main thread, so the redraw is posted
                // to the activity's UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void updateMediaInfo(LPNotification lpNotification) {
        // Only queue, track-source and metadata changes redraw the list; other notification types
        // are ignored.
        if (lpNotification.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED
                || lpNotification.getType() == LPNotificationType.TRACK_SOURCE_CHANGED
                || lpNotification.getType() == LPNotificationType.META_DATA_CHANGED
        ) {
            ThreadUtils2.runOnUiThread(this::refreshAdapter);
        }
    }
}
