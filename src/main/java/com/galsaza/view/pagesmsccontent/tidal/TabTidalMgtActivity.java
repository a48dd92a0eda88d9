/*
 * Lets the user pick one of their own Tidal playlists, or create a new one, and add the song
 * passed in the intent extra "ADD_TO_PLAYLIST" to it. Each onResume starts a two-stage load.
 * fetchFavorites leads to favoritesCallback, which requests a second page handled by
 * favoritePlaylistsCallback. That callback merges both lists, keeps only USER playlists, and shows
 * them after a synthetic "create new" row. Tapping the create row opens a name dialog whose
 * success reloads the lists. Tapping a real playlist chains fetchText, then songAddCallback, then
 * postTrackIds, then finishCallback, which shows a tip and closes the activity. onCreate must call
 * initViews before bindListeners and initStyle, since both use the views and the session user info
 * it sets.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalPlaylistAdapter;
import app.ui.pageheader.PageThemer;
import app.ui.pageheader.PageViewInitializer;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.dlg.InputDialog3;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import tidal.api.TidalApi;
import tidal.api.TidalSession;

public class TabTidalMgtActivity extends Activity implements PageViewInitializer {
    private Button backButton = null;
    private Button addButton = null;
    private TextView titleView = null;
    private ListView listView = null;
    private TextView emptyView = null;
    List items = null;
    RelativeLayout contentLayout;
    AlbumInfo songInfo = null;
    private TiDalGetUserInfoItem userInfo = null;
    private TidalPlaylistAdapter adapter = null;
    private Handler handler = new Handler();
    private List favorites = null;
    private List favoritePlaylists = null;
    private Resources resources = null;
    /**
     * Passed as the offset argument to fetchText. Nothing here assigns it a value other than 0.
     */
    private int pageOffset = 0;
    /**
     * This is the row index in the adapter, which counts the create row at index 0. It is passed
     * as the position to postTrackIds.
     */
    private int selectedPosition = 0;
    private TiDalTracksBaseItem selectedItem = null;
    InputDialog3 createPlaylistDialog = null;


    /**
     * First step of adding a song. The string returned on success is used as the etag for
     * postTrackIds. Errors show a failure tip and close the activity.
     */
    TidalApi.StringCallback songAddCallback = new TidalApi.StringCallback() {

        @Override
        public void onError(Throwable error) {
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showDialogTip(TabTidalMgtActivity.this, true, ResourceUtils.getString("tidal_Added_failed"));
                    finish();
                }
            });
        }

        @Override
        public void onSuccess(String uuid) {
            // selectedItem can be cast here because onItemClick sends only rows without
            // bCreateNewPlaylist down this path.
            String trackIds = "" + songInfo.song_id;
            int position = selectedPosition;
            String sessionId = userInfo.sessionId;
            String etag = uuid;
            String playlist = ((TiDalPlaylistsTracksItem) selectedItem).uuid;
            TidalApi.postTrackIds(playlist, trackIds, position, sessionId, etag, finishCallback);
        }
    };

    /**
     * Last step of adding a song. Both outcomes post a tip and then finish the activity.
     */
    private TidalApi.StringCallback finishCallback = new TidalApi.StringCallback() {

        @Override
        public void onError(Throwable throwable) {
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showDialogTip(TabTidalMgtActivity.this, true, ResourceUtils.getString("tidal_Added_failed"));
                    finish();
                }
            });
        }

        @Override
        public void onSuccess(String result) {
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showDialogTip(TabTidalMgtActivity.this, true, ResourceUtils.getString("tidal_Added_successfully"));
                    finish();

                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tabtidal_add2playlist);
        initViews();
        bindListeners();
        initStyle();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are cleared before each reload, so a merge never mixes results from an
        // earlier load with new ones.
        favorites = null;
        favoritePlaylists = null;
        fetchFavorites("playlists");
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null) return;

                // The position indexes the adapter's list directly, so index 0 is the synthetic
                // create row.
                selectedItem = (TiDalTracksBaseItem) adapter.getPlaylists().get(position);
                selectedPosition = position;
                if (selectedItem.bCreateNewPlaylist) {
                    showCreatePlaylistDialog();
                } else {
                    addSongToSelectedPlaylist();
                }
            }
        });

    }

    /**
     * First stage of the load. On success, it stores the favorites and asks for the second page,
     * using the fullPath it received. On error, it shows whatever favorites are already held. If
     * it holds none, it shows the empty view and still requests the second stage with the
     * "playlists" path.
     */
    TidalApi.ItemListCallback favoritesCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onError(Throwable throwable) {
            Logger2.e("MUZO-UI", "Tidal getMMFavorites failed.");
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (favorites != null && favorites.size() > 0) {
                        List list = new ArrayList();
                        list.addAll(favorites);
                        list.addAll(favoritePlaylists);
                        showPlaylists(filterUserPlaylists(list));
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        TidalApi.fetchCachedArtistPage(userInfo.userId, userInfo.sessionId, "playlists", "320x214", favoritePlaylistsCallback);
                    }
                }
            });
        }

        @Override
        public void onListLoaded(String fullPath, int sum, List objs) {
            Logger2.e("MUZO-UI", "Tidal getMMFavorites success.");
            favorites = objs;
            TidalApi.fetchCachedArtistPage(userInfo.userId, userInfo.sessionId, fullPath, "320x214", favoritePlaylistsCallback);

        }
    };
    /**
     * Second stage of the load. The result is shown when either list has items; an empty list is
     * simply skipped in the merge. For example, 3 favorites (2 of type USER) and an empty objList
     * give a merged list of 3, filtered to 2, shown as 3 rows counting the create row.
     */
    TidalApi.ItemListCallback favoritePlaylistsCallback = new TidalApi.ItemListCallback() {
        @Override
        public void onError(Throwable error) {
            Logger2.e("MUZO-UI", "Tidal getMMFavoritesPlaylist success.");
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (favorites != null && favorites.size() > 0 || favorites != null && favorites.size() > 0) {
                        List list = new ArrayList();
                        list.addAll(favorites);
                        if (favoritePlaylists != null) {
                            list.addAll(favoritePlaylists);
                        }
                        showPlaylists(filterUserPlaylists(list));
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void onListLoaded(String fullPath, int offset, List objList) {

            if ((objList != null && objList.size() > 0)
                    || (favorites != null && favorites.size() > 0)) {
                emptyView.setVisibility(View.GONE);
                Logger2.e("MUZO-UI", "Tidal getMMFavoritesPlaylist success size > 0");

                favoritePlaylists = objList;
                List list = new ArrayList();
                if (favorites != null && favorites.size() > 0) {
                    list.addAll(favorites);
                }
                if (favoritePlaylists != null && favoritePlaylists.size() > 0) {
                    list.addAll(favoritePlaylists);
                }
                showPlaylists(filterUserPlaylists(list));
            } else {
                Logger2.e("MUZO-UI", "Tidal getMMFavoritesPlaylist success and size == 0");
                emptyView.setVisibility(View.VISIBLE);
                // Passing null still produces the create row, so a new playlist can be made even
                // with nothing found.
                showPlaylists(null);
            }
        }
    };

    /**
     * Inserts the create row at index 0 of the given list, changing that list itself. A null list
     * becomes a new list, so the create row is always present. The adapter is updated and set
     * again on the handler's thread.
     */
    private void showPlaylists(List playlists) {
        if (adapter == null) return;
        if (handler == null) return;
        TiDalTracksBaseItem newPlaylist = new TiDalTracksBaseItem();
        newPlaylist.bCreateNewPlaylist = true;
        newPlaylist.title = ResourceUtils.getString("tidal_Create_New_Playlist");
        if (playlists == null) {
            playlists = new ArrayList();
        }
        playlists.add(0, newPlaylist);

        final List content = playlists;
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setPlaylists(content);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        });
    }

    /**
     * Hides the empty view while the first stage of the load runs for the given type.
     */
    private void fetchFavorites(String type) {
        emptyView.setVisibility(View.GONE);
        TidalApi.fetchCachedAlbumPage(userInfo.userId, type, userInfo.sessionId,
                "320x214", 0, 20, favoritesCallback);
    }

    /**
     * The selected row's uuid identifies the playlist. The result continues in songAddCallback.
     */
    private void addSongToSelectedPlaylist() {
        TidalApi.fetchText("playlists", ((TiDalPlaylistsTracksItem) selectedItem).uuid,
                pageOffset, selectedItem.track, songAddCallback);
    }

    public void initStyle() {
        setListBackground();
    }

    private void setListBackground() {
        listView.setBackgroundColor(ThemeColors.backgroundColor);
    }


    public void initViews() {
        resources = WAApplication.instance.getResources();
        contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        backButton = (Button) findViewById(R.id.vback);
        addButton = (Button) findViewById(R.id.vmore);
        titleView = (TextView) findViewById(R.id.vtitle);
        listView = (ListView) findViewById(R.id.vlist);
        emptyView = (TextView) findViewById(R.id.vempty);
        emptyView.setText(ResourceUtils.getString("tidal_NO_Result"));
        titleView.setText(ResourceUtils.getString("tidal_My_Playlist").trim());
        addButton.setVisibility(View.INVISIBLE);
        initPageView(contentLayout);
        // getSerializableExtra returns null when the extra is absent. songInfo is read later in
        // songAddCallback.
        songInfo = (AlbumInfo) getIntent().getSerializableExtra("ADD_TO_PLAYLIST");
        adapter = new TidalPlaylistAdapter(getApplicationContext());
        // Read once here. fetchFavorites in onResume and createPlaylist both read its userId and
        // sessionId.
        userInfo = TidalSession.getInstance().getUserInfo();
    }


    private void showCreatePlaylistDialog() {
        createPlaylistDialog = new InputDialog3(this, R.style.CustomDialog);
        createPlaylistDialog.setTitleText(ResourceUtils.getString("tidal_Create_New_Playlist"));
        createPlaylistDialog.setMessageText(ResourceUtils.getString("veltabex_Enter_a_name_for_this_playlist"));
        createPlaylistDialog.setCancelStyle(ResourceUtils.getString("tidal_Cancel"), ThemeColors.selectedTextColor);
        createPlaylistDialog.setConfirmStyle(ResourceUtils.getString("tidal_Create"), ThemeColors.selectedTextColor);
        createPlaylistDialog.setConfirmEnabled(true);
        createPlaylistDialog.setListener(new InputDialog3.InputListener() {

            @Override
            public void onConfirm(String inputTxt) {
                createPlaylistDialog.dismiss();
                if (StringUtils.isBlank(inputTxt)) {
                    return;
                }

                createPlaylist(inputTxt);
            }

            @Override
            public void onCancel() {
                createPlaylistDialog.dismiss();
            }
        });
        createPlaylistDialog.setTextChangeListener(new InputDialog3.TextChangeListener() {

            @Override
            public void onTextChanged(CharSequence s, Button btn) {
            }
        });
        createPlaylistDialog.show();
    }

    /**
     * Sends userId, the name and sessionId in one request. On success it shows a tip and reloads
     * the lists so the new playlist appears. On error it shows the "added failed" tip but leaves
     * the activity open.
     */
    private void createPlaylist(String name) {
        String playlistName = name;

        String sessionId = userInfo.sessionId;
        String userId = userInfo.userId;
        TidalApi.sendSessionRequest(userId, playlistName, sessionId, new TidalApi.StringCallback() {
            @Override
            public void onError(Throwable throwable) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showDialogTip(TabTidalMgtActivity.this, true, ResourceUtils.getString("tidal_Added_failed"));
                    }
                });
            }

            @Override
            public void onSuccess(String s) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showDialogTip(TabTidalMgtActivity.this, true, ResourceUtils.getString("tidal_Success"));
                        fetchFavorites("playlists");
                    }
                });
            }
        });
    }

    /**
     * Keeps items whose mtype, in upper case, equals "USER", so "user" and "User" also pass. Every
     * item is cast to TiDalPlaylistsTracksItem. A null input returns null, which showPlaylists
     * turns into a list holding only the create row.
     */
    private List filterUserPlaylists(List playlists) {
        if (playlists == null) return null;
        List newList = new ArrayList();
        int i = 0;
        int count = playlists.size();
        for (; i < count; i++) {
            TiDalTracksBaseItem item = (TiDalTracksBaseItem) playlists.get(i);
            if (((TiDalPlaylistsTracksItem) item).mtype.toUpperCase().equals("USER".toUpperCase())) {
                newList.add(item);
            }
        }
        return newList;
    }

    @Override
    public void initPageView(View view) {
        // Applies the shared page theme first, then sets the add button's background. This needs
        // addButton, which initViews finds before calling this method.
        new PageThemer().initPageView(view);
        addButton.setBackgroundResource(R.drawable.select_icon_mymusic_edit_add_right);
    }

}
