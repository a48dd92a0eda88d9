/*
 * Loads the user's Veltabex playlists into a list, then adds the selected items to the playlist
 * the user taps, or creates a new playlist through a name dialog followed by a visibility sheet.
 * Callers hand in the album, the selected items and a source type before the view is built,
 * because initView turns the items into a comma separated id string once and starts the playlist
 * load there. Every network result is posted through one Handler before it touches the UI. Each
 * outcome shows a tip and then leaves the page by the same sourceType and
 * AppConfig.musicPagerEnabled rules.
 */
package com.galsaza.view.pagesmsccontent.veltabex.playlist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.view.dlg.ActionSheetDialog;
import com.galsaza.view.dlg.InputDialog3;
import com.galsaza.view.pagesmsccenter.AllPlayControlActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import app.veltabex.VeltabexApi;
import app.veltabex.adapter.AddPlaylistAdapter;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's Veltabex playlists so the selected tracks, or the whole album, can be added to one
 * of them, or to a new playlist made from the "more" button. sourceType decides how the page is
 * left afterwards.
 */
public class FragAddPlaylist extends FragVeltabexBase {

    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private ListView listView = null;
    private TextView emptyView = null;

    /**
     * Created in initView and filled on each playlist load, so bindSlots and onPlaylistsLoaded
     * both depend on initView having run first.
     */
    private AddPlaylistAdapter adapter = null;
    /**
     * Bound to the looper of the thread that constructs the fragment, and every API callback posts
     * its UI work through it so views are only touched on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Comma separated ids of selectedItems, built once by buildSelectedIds during initView and
     * sent unchanged to both addTracksToPlaylist and createPlaylistWithTracks; changing
     * selectedItems later does not rebuild it.
     */
    StringBuffer selectedIds = new StringBuffer();
    private Resources resources = null;
    /**
     * Stays an empty item until setAlbum replaces it; its title and id are used only when more
     * than one item is selected, for the whole-album paths.
     */
    private VeltabexNewReleasesItem selectedAlbum = new VeltabexNewReleasesItem();
    /**
     * Its size picks the path: more than one item means album, exactly one means tracks, and null
     * or empty makes every add or create action do nothing.
     */
    private List selectedItems = new ArrayList();
    /**
     * Replaced by each load with the same list handed to the adapter, so an adapter row position
     * indexes straight into it.
     */
    private List playlists = new ArrayList();
    /**
     * Controls how the page is left: 1 with the music pager enabled refreshes or finishes the
     * pager activity, 2 pops a fragment, and any other value finishes the activity.
     */
    private int sourceType;
    /**
     * Held in a field so the listener callbacks can dismiss the same dialog instance.
     */
    InputDialog3 dialog = null;

    // Receives the loaded playlists
    VeltabexApi.ApiCallback playlistCallback = new VeltabexApi.ApiCallback() {
        @Override
        public void onSuccess(List items) {
            onPlaylistsLoaded(items);
        }

        @Override
        public void onError(Throwable error, int statusCode) {
            onPlaylistsLoaded(new ArrayList());
        }
    };

    //region Create new playlist methods
    private void showCreatePlaylistDialog() {
        dialog = new InputDialog3(getActivity(), R.style.CustomDialog, false);
        dialog.setTitleText(ResourceUtils.getString("veltabex_New_playlist"));
        dialog.setMessageText(ResourceUtils.getString("veltabex_Enter_a_name_for_this_playlist"));
        String playListName = selectedAlbum.artist_name + " - " + ((AlbumInfo) selectedAlbum).title;
        dialog.setInitialText(playListName);
        dialog.setCancelStyle(ResourceUtils.getString("veltabex_Cancel"), ThemeColors.selectedTextColor);
        dialog.setConfirmStyle(ResourceUtils.getString("veltabex_Create"), ThemeColors.selectedTextColor);
        dialog.setConfirmEnabled(true);

        dialog.setListener(new InputDialog3.InputListener() {
            @Override
            public void onConfirm(String inputText) {
                dialog.dismiss();


                // Confirm dismisses first, so a blank name just closes the dialog without creating
                // anything or showing the sheet.
                if (StringUtils.isBlank(inputText)) return;


                showPlaylistVisibilityDialog(inputText);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        // The listener is empty, so the confirm button stays enabled as setConfirmEnabled(true)
        // left it, whatever is typed.
        dialog.setTextChangeListener(new InputDialog3.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, Button confirmBtn) {
            }
        });

        dialog.show();
    }

    /**
     * Each sheet row maps to an (isPublic, isCollaborative) pair: Private sends (0,0), Public
     * sends (1,0) and Collaborative sends (0,1). In each row, more than one selected item creates
     * the playlist from the album id, and exactly one creates it from selectedIds.
     */
    private void showPlaylistVisibilityDialog(String name) {
        // The color is read before the activity check and relies on resources having been set in
        // initView.
        final int color = resources.getColor(R.color.color_44a1dc);
        if (getActivity() == null) {
            return;
        }
        final ActionSheetDialog sheet = new ActionSheetDialog(getActivity()).builder()
                .setCancelable(true)
                .setCancelTextColor(color)
                .setCanceledOnTouchOutside(true);
        sheet.setTitle("");
        sheet.setCancelText(ResourceUtils.getString("veltabex_Cancel"));
        sheet.addSheetItem(ResourceUtils.getString("veltabex_Private"), resources.getColor(R.color.color_44a1dc), which -> {
            // With no selected items this row creates nothing and only the sheet's dismissal runs
            // its exit logic.
            if (selectedItems != null && selectedItems.size() > 0) {
                String message;
                if (selectedItems.size() > 1) {
                    // The message names the album, the veltabex_added_to string and the new
                    // playlist name, joined by single spaces.
                    message = ((AlbumInfo) selectedAlbum).title + " " + ResourceUtils.getString("veltabex_added_to") + " " + name;
                    createPlaylistWithAlbum(((AlbumInfo) selectedAlbum).id, name, 0, 0, message);
                } else {
                    // Assigning the VeltabexBaseItem cast to an AlbumInfo only compiles because
                    // VeltabexBaseItem is an AlbumInfo subtype, and the title is read from it.
                    AlbumInfo item = (VeltabexBaseItem) selectedItems.get(0);
                    String itemTitle = item != null ? item.title : "";
                    message = itemTitle + " " + ResourceUtils.getString("veltabex_added_to") + " " + name;
                    createPlaylistWithTracks(selectedIds.toString(), name, 0, 0, message);
                }
            }
        });

        // Same shape as the Private row, differing only in sending isPublic 1.
        sheet.addSheetItem(ResourceUtils.getString("veltabex_Public"), resources.getColor(R.color.color_44a1dc), which -> {
            if (selectedItems != null && selectedItems.size() > 0) {

                String message;

                if (selectedItems.size() > 1) {
                    message = ((AlbumInfo) selectedAlbum).title + " " + ResourceUtils.getString("veltabex_added_to") + " " + name;
                    createPlaylistWithAlbum(((AlbumInfo) selectedAlbum).id, name, 1, 0, message);
                } else {
                    AlbumInfo item = (VeltabexBaseItem) selectedItems.get(0);
                    String itemTitle = item != null ? item.title : "";
                    message = itemTitle + " " + ResourceUtils.getString("veltabex_added_to") + " " + name;
                    createPlaylistWithTracks(selectedIds.toString(), name, 1, 0, message);
                }
            }
        });

        // Same shape again, sending isCollaborative 1 and isPublic 0.
        sheet.addSheetItem(ResourceUtils.getString("veltabex_Collaborative"), resources.getColor(R.color.color_44a1dc), which -> {
            if (selectedItems != null && selectedItems.size() > 0) {

                String message;

                if (selectedItems.size() > 1) {
                    message = ((AlbumInfo) selectedAlbum).title + " " + ResourceUtils.getString("veltabex_added_to") + " " + name;
                    createPlaylistWithAlbum(((AlbumInfo) selectedAlbum).id, name, 0, 1, message);
                } else {
                    AlbumInfo item = (VeltabexBaseItem) selectedItems.get(0);
                    String itemTitle = item != null ? item.title : "";
                    message = itemTitle + " " + ResourceUtils.getString("veltabex_added_to") + " " + name;
                    createPlaylistWithTracks(selectedIds.toString(), name, 0, 1, message);
                }
            }
        });

        sheet.setOnDismissListener(new ActionSheetDialog.OnDismissListener() {
            @Override
            public void onDismiss() {
                // With the music pager enabled and sourceType 1, the activity is finished when
                // getBackStackEntryCount() returns more than zero; otherwise only the left page is refreshed and the
                // activity stays open.
                if (AppConfig.musicPagerEnabled && sourceType == 1) {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().finish();
                    } else {
                        ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                    }

                } else {
                    // A sourceType of 2 means this page is shown as a fragment, so it pops the
                    // parent's back stack when nested, or the activity's top fragment otherwise.
                    if (sourceType == 2) {
                        if (getParentFragment() != null) {
                            FragmentNavigator.popBackStack(getParentFragment());
                        } else {
                            com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                        }
                    } else {
                        getActivity().finish();
                    }

                }
            }
        });
        sheet.show();
    }

    /**
     * Sends an empty string as the second argument to createPlaylistWithAlbum. Both outcomes post
     * to the handler and then return early if the fragment is detached, because getActivity would
     * be null.
     */
    private void createPlaylistWithAlbum(String albumId, String name, int isPublic, int isCollaborative, final String message) {
        VeltabexApi.createPlaylistWithAlbum(name, "", isPublic, isCollaborative, albumId, new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List items) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        WAApplication.instance.showDialogTip(getActivity(), true, message);
                        // In the music pager case the left page is refreshed and the play control
                        // screen is opened, rather than the activity being finished.
                        if (AppConfig.musicPagerEnabled && sourceType == 1) {
                            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                            startPlayControlActivity();
                        } else {
                            if (sourceType == 2) {
                                if (getParentFragment() != null) {
                                    FragmentNavigator.popBackStack(getParentFragment());
                                } else {
                                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                                }
                            } else {
                                getActivity().finish();
                            }

                        }

                    }
                });
            }

            @Override
            public void onError(Throwable error, int statusCode) {
                // Failure shows the veltabex_Added_failed tip in place of the caller's message,
                // and the rest matches onSuccess.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // Failure says so, then leaves the page the way success does.
                        WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("veltabex_Added_failed"));
                        if (AppConfig.musicPagerEnabled && sourceType == 1) {
                            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                            startPlayControlActivity();
                        } else {
                            if (sourceType == 2) {
                                if (getParentFragment() != null) {
                                    FragmentNavigator.popBackStack(getParentFragment());
                                } else {
                                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                                }
                            } else {
                                getActivity().finish();
                            }

                        }
                    }
                });
            }
        });
    }

    /**
     * Mirrors createPlaylistWithAlbum, but passes the comma separated track ids in place of an
     * album id.
     */
    private void createPlaylistWithTracks(String trackIds, String name, int isPublic, int isCollaborative, final String message) {
        VeltabexApi.createPlaylistWithTracks(name, "", isPublic, isCollaborative, trackIds, new VeltabexApi.ApiCallback() {
            @Override
            public void onSuccess(List items) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        WAApplication.instance.showDialogTip(getActivity(), true, message);
                        if (AppConfig.musicPagerEnabled && sourceType == 1) {
                            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                            startPlayControlActivity();
                        } else {
                            if (sourceType == 2) {
                                if (getParentFragment() != null) {
                                    FragmentNavigator.popBackStack(getParentFragment());
                                } else {
                                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                                }
                            } else {
                                getActivity().finish();
                            }

                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error, int statusCode) {
                // Same failure path as the album variant: tip, then the sourceType exit.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("veltabex_Added_failed"));
                        if (AppConfig.musicPagerEnabled && sourceType == 1) {
                            ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                            startPlayControlActivity();
                        } else {
                            if (sourceType == 2) {
                                if (getParentFragment() != null) {
                                    FragmentNavigator.popBackStack(getParentFragment());
                                } else {
                                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                                }
                            } else {
                                getActivity().finish();
                            }

                        }
                    }
                });
            }
        });
    }
    //endregion


    //region Adding songs to an existing playlist
    private void addItemsToPlaylist(String playlistId, String message) {
        if (selectedItems != null && selectedItems.size() > 0) {

            showLoadingView();
            VeltabexApi.addTracksToPlaylist(playlistId, selectedIds.toString(), new VeltabexApi.ApiCallback() {
                @Override
                public void onSuccess(List items) {
                    // The loading view is dismissed before the handler post, so it closes even
                    // when the later UI work is skipped because the activity is gone.
                    dismissLoadingView();
                    if (handler == null) return;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A detached fragment skips the tip and the navigation entirely.
                            if (getActivity() != null) {
                                WAApplication.instance.showDialogTip(getActivity(), true, message);
                                if (AppConfig.musicPagerEnabled && sourceType == 1) {
                                    ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                                    startPlayControlActivity();
                                } else {
                                    if (sourceType == 2) {
                                        if (getParentFragment() != null) {
                                            FragmentNavigator.popBackStack(getParentFragment());
                                        } else {
                                            com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                                        }
                                    } else {
                                        getActivity().finish();
                                    }

                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable error, int statusCode) {
                    // On error the loading view is dismissed the same way, and the failure tip
                    // replaces the success message.
                    dismissLoadingView();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("veltabex_Added_failed"));
                                if (AppConfig.musicPagerEnabled && sourceType == 1) {
                                    ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                                    startPlayControlActivity();
                                } else {
                                    if (sourceType == 2) {
                                        if (getParentFragment() != null) {
                                            FragmentNavigator.popBackStack(getParentFragment());
                                        } else {
                                            com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                                        }
                                    } else {
                                        getActivity().finish();
                                    }

                                }

                            }
                        }
                    });
                }
            });
        }
    }

    //endregion

    private void startPlayControlActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, AllPlayControlActivity.class));
            activity.overridePendingTransition(R.anim.dlg_bottom_in, 0);
        }
    }

    /**
     * Before initView has created the adapter, only the indicator is closed and the items are
     * dropped. The indicator closed is the same kind searching opened, chosen by
     * AppConfig.useMusicSourceSpecialDialog.
     */
    private void onPlaylistsLoaded(final List items) {
        if (adapter == null) {
            if (AppConfig.useMusicSourceSpecialDialog) {
                dismissMusicSourceSpecialDialog();
            } else {
                dismissLoadingView();
            }
            return;
        }
        if (handler == null) {
            if (AppConfig.useMusicSourceSpecialDialog) {
                dismissMusicSourceSpecialDialog();
            } else {
                dismissLoadingView();
            }
            return;
        }

        // Storing into playlists and handing the same list to the adapter happen together in one
        // posted runnable, so click positions always match the shown rows.
        handler.post(new Runnable() {
            @Override
            public void run() {
                playlists = items;
                if (AppConfig.useMusicSourceSpecialDialog) {
                    dismissMusicSourceSpecialDialog();
                } else {
                    dismissLoadingView();
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // The adapter is set on the list on every load, not once in initView.
                listView.setAdapter(adapter);
            }
        });
    }


    /**
     * Must be called before initView, because the album title is read later and the new-playlist
     * name is prefilled from it.
     */
    public void setAlbum(VeltabexNewReleasesItem album) {
        selectedAlbum = album;
    }

    /**
     * Must be set before any exit path runs; an unset value of 0 falls into the branch that
     * finishes the activity.
     */
    public void setSourceType(int type) {
        this.sourceType = type;
    }

    /**
     * Must be called before initView, because buildSelectedIds reads this list there.
     */
    public void setSelectedItems(List songs) {
        this.selectedItems = songs;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_veltabex_addplaylist;
    }

    /**
     * Uses adapter, so it needs initView to have run first, or the setItemListener call fails on
     * null.
     */
    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreatePlaylistDialog();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button leaves by the same rules as the visibility sheet's dismiss
                // listener.
                if (AppConfig.musicPagerEnabled && sourceType == 1) {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().finish();
                    } else {
                        ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                    }

                } else {
                    if (sourceType == 2) {
                        if (getParentFragment() != null) {
                            FragmentNavigator.popBackStack(getParentFragment());
                        } else {
                            com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                        }
                    } else {
                        getActivity().finish();
                    }

                }
            }
        });

        adapter.setItemListener(new AddPlaylistAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps do nothing when there is no selection, which also keeps
                // selectedItems.get(0) below from running on an empty list.
                if (selectedItems == null || selectedItems.isEmpty()) return;

                // The row at this position must be a VeltabexPlaylistItem, which holds because
                // playlists is filled from the same load as the adapter.
                String playlistId = ((VeltabexPlaylistItem) playlists.get(position)).id;

                String message;

                // For several items the message uses the album title. For example, album "X" into
                // playlist "Mix" becomes "X", the veltabex_added_to string, then "Mix", separated
                // by spaces.
                if (selectedItems.size() > 1) {
                    message = ((AlbumInfo) selectedAlbum).title + " " + ResourceUtils.getString("veltabex_added_to") + " " + ((VeltabexPlaylistItem) playlists.get(position)).name;
                } else {
                    // For a single item its own title is used instead, with an empty title if the
                    // entry is null.
                    AlbumInfo item = (VeltabexBaseItem) selectedItems.get(0);
                    String itemTitle = item != null ? item.title : "";
                    message = itemTitle + " " + ResourceUtils.getString("veltabex_added_to") + " " + ((VeltabexPlaylistItem) playlists.get(position)).name;
                }

                addItemsToPlaylist(playlistId, message);
            }
        });
    }

    @Override
    public void initUtils() {
        // Pads the root view for the status bar before any extras are read.
        StatusBarUtils.setStatusBarPadding(cview, true);

        initExtras();
    }

    // Joins the ids of the selected items into a comma separated list
    private void buildSelectedIds() {
        if (selectedItems != null && selectedItems.size() > 0) {
            // A fresh buffer replaces the old one, so building again does not append to earlier
            // ids.
            selectedIds = new StringBuffer();


            for (int i = 0; i < selectedItems.size(); i++) {
                // Each element is cast to VeltabexBaseItem, so the list must hold only that type
                // or the loop throws ClassCastException.
                AlbumInfo item = (VeltabexBaseItem) selectedItems.get(i);
                String id = "";
                if (item != null) {
                    id = item.id;
                }

                if (!StringUtils.isBlank(id)) {
                    selectedIds.append(id);
                    if (i < selectedItems.size() - 1) {
                        selectedIds.append(",");
                    }
                }
            }
        }
    }


    @Override
    public void initView() {
        // Resources come from the application instance, so they are available even before
        // getActivity is used.
        resources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        listView = (ListView) cview.findViewById(R.id.vlist);
        emptyView = (TextView) cview.findViewById(R.id.vempty);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        emptyView.setText(ResourceUtils.getString("veltabex_No_Results"));
        titleView.setText(ResourceUtils.getString("tidal_Add_to_Playlist").trim());

        // initPageView comes from the base class and is called before the more button is restyled.
        initPageView(cview);

        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_mymusic_edit_add_right);

        // The adapter is created before the load starts, so onPlaylistsLoaded finds it non-null
        // when results arrive.
        adapter = new AddPlaylistAdapter(getActivity(), this);

        // Ids are built here, after the setters have supplied the selection and before any click
        // or dialog can use them.
        buildSelectedIds();
        searching();
    }

    private void initExtras() {

    }

    /**
     * Shows the special music source dialog or the plain loading view, according to the same flag
     * onPlaylistsLoaded checks when closing it. The empty view is hidden while loading, and the
     * result arrives through playlistCallback.
     */
    private void searching() {
        if (AppConfig.useMusicSourceSpecialDialog) {
            musicSourceDialogItem.cxt = getActivity();
            musicSourceDialogItem.message = ResourceUtils.getString("");
            musicSourceDialogItem.visible = true;
            musicSourceDialogItem.bNavigationBackClick = true;
            musicSourceDialogItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
        } else {
            showLoadingView();
        }
        emptyView.setVisibility(View.GONE);

        // Load playlists
        VeltabexApi.loadUserPlaylists(true, playlistCallback);
    }
}
