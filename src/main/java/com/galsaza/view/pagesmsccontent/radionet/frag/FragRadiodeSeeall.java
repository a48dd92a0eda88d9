/*
 * Shows the playlists in a Rhapsody library as a list sorted by the first letter of each name,
 * with a floating section header that follows scrolling. After the enter animation a delayed
 * request loads the playlists, and the shared `playlists` field, the adapter and the header are
 * refreshed from the callback. A tap on a row does one of three things, chosen by `addMode`: open
 * the playlist, add one selected track, or add a batch of pending tracks and then close the page.
 * A dialog creates a new playlist; the result is merged into the list locally and the whole
 * library is fetched again.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.view.dlg.InputDialog3;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyPlaylistTracks;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodySearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.rhapsody.adapters.PlaylistAdapter;
import config.ThemeColors;
import logging.Logger2;
import app.net.retry.ResponseCallback;
import parser.CharacterParser;
import app.resources3.ResourceUtils;
import app.rhapsody.ApiCallback;
import app.rhapsody.ListCallback;
import app.rhapsody.RhapsodyService;
import app.statusbar.StatusBarUtils;

public class FragRadiodeSeeall extends FragTabRadioNetBase {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    private TextView createPlaylistView;
    private ListView playlistListView;

    private PlaylistAdapter adapter;
    private LinearLayout titleLayout;
    private TextView catalogTitleView;

    /**
     * The sorted list behind the adapter and the section lookups; it stays null until the first
     * fetch or creation result, and every helper checks it for null or empty.
     */
    private List<Playlists> playlists;
    /**
     * First visible row seen by the previous onScroll call, so the header text is rewritten only
     * when that row changes; -1 means no scroll has happened yet.
     */
    private int lastFirstVisible = -1;

    private PlaylistComparator sortComparator;
    private Tracks selectedTrack = null;
    private List<Tracks> pendingTracks = null;
    /**
     * Chooses what a row tap does: 0 opens the playlist, 1 adds selectedTrack, 2 adds
     * pendingTracks; other values make a tap do nothing but log.
     */
    private int addMode = 0;

    /**
     * Shared by the three header controls and told apart by comparing object identity, so the
     * fields must already hold the views found in initView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragmentNavigator.popTopFragment(getActivity());
            } else if (view == moreButton) {
                // 搜索
                FragRhapsodySearch frag = new FragRhapsodySearch();
                replaceFrag(FragRadiodeSeeall.this.getActivity(), R.id.vfrag, frag, true);
            } else if (view == createPlaylistView) {
                showCreatePlaylistDialog();
            }
        }
    };


    @Override
    public void bindSlots() {
        // Relies on initView having filled every view field; onCreateView keeps that order.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        createPlaylistView.setOnClickListener(clickListener);

        // 设置 listener
        playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is read back from the adapter, so it matches the sorted order set
                // through setPlaylists.
                Playlists playlist = (Playlists) adapter.getItem(position);

                Logger2.e("MUZO-UI", "FragRhapsodyMyPlaylists playlistId:" + playlist.id
                        + "   " + playlist.name);

                if (addMode == 0) { // 查看歌单内的音乐
                    FragRhapsodyPlaylistTracks frag = new FragRhapsodyPlaylistTracks();
                    frag.setPlaylist(playlist);
                    frag.setEditable(true);
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                } else if (addMode == 1) { // 添加一首单曲
                    // With no track chosen the tap is ignored and nothing is shown to the user.
                    if (selectedTrack == null)
                        return;
                    addTrackToPlaylist(selectedTrack, playlist);
                } else if (addMode == 2) {
                    // An empty batch is ignored so that no fetch or update request goes out.
                    if (pendingTracks == null || pendingTracks.size() == 0) {
                        return;
                    }
                    fetchAndAddPlaylistTracks(pendingTracks, playlist);
                }
            }
        });

        playlistListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Until data arrives there are no sections, and the lookups below would return -1.
                if (playlists == null || playlists.size() == 0) {
                    return;
                }

                // Sections are character codes of each row's sort letter, for example 'B' gives
                // 66, and nextSecPosition is the first row of the next row's section.
                int section = getLetterForPosition(firstVisibleItem);
                int nextSection = getLetterForPosition(firstVisibleItem + 1);
                int nextSecPosition = getPositionForLetter(nextSection);
                // When a new row reaches the top, the header is first snapped back to its resting
                // place and given the current section's letter.
                if (firstVisibleItem != lastFirstVisible) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                            titleLayout.getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);

                    catalogTitleView.setText(playlists.get(getPositionForLetter(section)).getSortLetters());

                }
                // True only when the row just below the top begins a new section, which is when
                // the current header should be pushed away by the next one.
                if (nextSecPosition == firstVisibleItem + 1) {

                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                                titleLayout.getLayoutParams();
                        // Example: with a header 40 px tall and the top row's bottom at 25 px,
                        // topMargin becomes -15, so the header slides up by 15 px as the new
                        // section arrives.
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(params);
                        } else {
                            // The layout params are set again only when the margin is not already
                            // zero, which avoids a layout pass on every scroll event.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                titleLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                // Saved after both checks so the next call can tell whether the top row changed.
                lastFirstVisible = firstVisibleItem;
            }
        });
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void initView() {
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText(ResourceUtils.getString("radionet_Playlists"));
        createPlaylistView = (TextView) cview.findViewById(R.id.create_new_playlist);
        playlistListView = (ListView) cview.findViewById(R.id.vlist);

        titleLayout = (LinearLayout) cview.findViewById(R.id.title_layout);
        // The header stays hidden until a fetch result decides between visible and invisible.
        titleLayout.setVisibility(View.GONE);
        catalogTitleView = (TextView) cview.findViewById(R.id.title_layout_catalog);
        sortComparator = new PlaylistComparator();
        // `playlists` is still null here; the fetch and create callbacks later pass the real list
        // through setPlaylists.
        adapter = new PlaylistAdapter(getActivity(), playlists);
        playlistListView.setAdapter(adapter);
        playlistListView.setDividerHeight(0);

        createPlaylistView.setText(ResourceUtils.getString("radionet_Create_New_Playlist"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in cview, so setup runs once and a later call returns the same
        // view with its state.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_seeall, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        showLoadingView();
        // The request waits 150 ms behind a loading view; the callback object is created once and
        // reused by later fetches.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fetchCallback == null) {
                    fetchCallback = new PlaylistFetchCallback();
                }
                RhapsodyService.getAllPlaylistsInLibrary(selectedUUID, fetchCallback, true);
            }
        }, 150);
    }

    PlaylistFetchCallback fetchCallback;

    class PlaylistFetchCallback implements ListCallback {

        @Override
        public void onFailure(Throwable error) {
            dismissLoadingView();
        }

        @Override
        public void onSuccess(List items) {
            // An empty or null result still sets an empty list, so later taps and scrolls see size
            // zero instead of null.
            if (items == null || items.size() == 0) {
                titleLayout.setVisibility(View.INVISIBLE);
                // 显示空view
                setEmptyState(cview, true, ResourceUtils.getString("radionet_Create_playlists_to_play"));
                playlists = new ArrayList<Playlists>();
                adapter.setPlaylists(playlists);
                dismissLoadingView();
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                setEmptyState(cview, false, null);
                // Sort letters must be assigned before sorting because the comparator reads only
                // those letters.
                playlists = assignSortLetters(items);
                Collections.sort(playlists, sortComparator);
                adapter.setPlaylists(playlists);
                updateCatalogTitle(playlists);
                dismissLoadingView();
            }
        }
    }

    private void updateCatalogTitle(List<Playlists> items) {
        // Reads the section of the row now at the top, so the header keeps its letter after the
        // list is replaced.
        int curSection = getLetterForPosition(playlistListView.getFirstVisiblePosition());
        if (items == null || items.size() == 0) {
            titleLayout.setVisibility(View.INVISIBLE);
            setEmptyState(cview, true, ResourceUtils.getString("radionet_Create_playlists_to_play"));
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            setEmptyState(cview, false, null);
            int curPosition = getPositionForLetter(curSection);
            // If that section's letter is gone from the new list, getPositionForLetter returns -1
            // and the first row's letter is used instead.
            catalogTitleView.setText(items.get(curPosition < 0 ? 0 : curPosition).getSortLetters());
        }

    }

    /**
     * Linear scan returning the first row whose sort letter's code equals section; it works only
     * because sorting keeps each letter's rows together.
     */
    public int getPositionForLetter(int section) {
        if (playlists == null || playlists.size() == 0) {
            return -1;
        }
        for (int i = 0; i < playlists.size(); i++) {
            Playlists pi = playlists.get(i);
            String sl = pi.getSortLetters();
            // Assumes each row's sort letter is non-empty, which assignSortLetters ensures by
            // setting one letter or "#".
            char firstChar = sl.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first character of a row's sort letter as an int code, or -1 for an empty list
     * or an index outside it.
     */
    public int getLetterForPosition(int position) {
        if (playlists == null || playlists.size() == 0) {
            return -1;
        }
        if (position < 0 || position >= playlists.size()) {
            return -1;
        }
        String sl = playlists.get(position).getSortLetters();
        char firstChar = sl.charAt(0);
        return firstChar;
    }

    /**
     * 添加歌单
     */

    InputDialog3 createDialog = null;

    private void showCreatePlaylistDialog() {

        // An open dialog is closed first so that at most one create dialog exists at a time.
        if (createDialog != null && createDialog.isShowing()) {
            createDialog.dismiss();
            createDialog = null;
        }
        createDialog = new InputDialog3(getActivity(), R.style.CustomDialog);
        createDialog.setTitleText(ResourceUtils.getString("radionet_Create_New_Playlist"));
        createDialog.setMessageText(ResourceUtils.getString("Enter a name for this playlist"));
        createDialog.setCancelStyle(ResourceUtils.getString("radionet_Cancel"), ThemeColors.selectedTextColor);
        createDialog.setConfirmStyle(ResourceUtils.getString("radionet_Confirm"), ThemeColors.selectedTextColor);
        // Confirm starts disabled and is enabled by the text listener below once the input holds
        // at least one character.
        createDialog.setConfirmEnabled(false);
        createDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hides the keyboard whichever way the dialog closes: confirm, cancel or outside
                // dismissal.
                hideKeyboard(createDialog.inputView);
            }
        });
        createDialog.setListener(new InputDialog3.InputListener() {
            @Override
            public void onConfirm(String name) {
                createDialog.dismiss();
                // Whitespace-only input can enable the button but is dropped here after the dialog
                // closes.
                if (StringUtils.isBlank(name)) {
                    return;
                }
                createPlaylist(name);
            }

            @Override
            public void onCancel() {
                createDialog.dismiss();
            }
        });

        createDialog.setTextChangeListener(new InputDialog3.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence temp, Button confirmBtn) {
                // Length decides both the button colour and whether it is enabled, so spaces alone
                // still enable it.
                if (temp.length() > 0) {
                    confirmBtn.setTextColor(WAApplication.instance.getResources().getColor(R.color.rhapsody_sign_up));
                    confirmBtn.setEnabled(true);
                } else {
                    confirmBtn.setTextColor(WAApplication.instance.getResources().getColor(R.color.dark_gray));
                    confirmBtn.setEnabled(false);
                }
            }
        });
        createDialog.show();
    }

    PlaylistAddCallback addCallback = null;

    //创建 playlist 并自动添加到 library
    private void createPlaylist(String name) {

        if (StringUtils.isBlank(name)) {
            return;
        }

        if (addCallback == null) {
            addCallback = new PlaylistAddCallback();
        }
        // Reuses one callback object for every creation request sent from this page.
        RhapsodyService.createPlaylistAndAddToLibrary(selectedUUID, name, addCallback);
    }

    /**
     * Returns a new list, but holds the same playlist objects and sets the letter on each of them
     * in place.
     */
    private List<Playlists> assignSortLetters(List<Playlists> origItems) {

        List<Playlists> items = new ArrayList<Playlists>();
        for (int i = 0; i < origItems.size(); i++) {
            Playlists ci = origItems.get(i);
            Playlists newCi = ci;

            // The spelling of the name is taken and its first character is uppercased; a name
            // whose spelling starts with, say, "m" gets "M", while a digit or symbol fails the
            // test below and gets "#".
            String pinyin = CharacterParser.getInstance().getSpelling(origItems.get(i).name);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                newCi.setSortLetters(sortString.toUpperCase());
            } else {
                newCi.setSortLetters("#");
            }
            items.add(newCi);
        }
        return items;
    }


    /**
     * Sorts only by sort letter, with "@" first, "#" last and letters in between; equal letters
     * compare as 0 and keep their order because Collections.sort is stable.
     */
    private class PlaylistComparator implements Comparator {
        //定义比较规则，按升序排序

        public int compareSortLetters(Playlists ci, Playlists nextCi) {
            if (ci.getSortLetters().equals(nextCi.getSortLetters())) {
                return 0;
            } else if (ci.getSortLetters().equals("@") || nextCi.getSortLetters().equals("#")) {
                return -1;
            } else if (ci.getSortLetters().equals("#") || nextCi.getSortLetters().equals("@")) {
                return 1;
            } else {
                return ci.getSortLetters().compareTo(nextCi.getSortLetters());
            }
        }


        @Override
        public int compare(Object first, Object second) {
            return compareSortLetters((Playlists) first, (Playlists) second);
        }
    }

    /**
     * 曲目添加到某歌单
     */

    private void addTracksToPlaylist(List<Tracks> tracks, Playlists playlist) {
        // Sends the full track list for the playlist; the loading view was already shown by
        // fetchAndAddPlaylistTracks, and only dismissed here.
        RhapsodyService.updatePlaylistTracks(selectedUUID, tracks,
                playlist.id, new ResponseCallback() {
                    @Override
                    public void onFailure(Exception error) {
                        String msg = ResourceUtils.getString("radionet_Add_Failedy");
                        WAApplication.instance.showDialogTip(getActivity(), true, msg);

                        dismissLoadingView();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // On success the page closes so the user returns to where the tracks were
                        // chosen.
                        dismissLoadingView();
                        FragmentNavigator.popTopFragment(getActivity());
                    }
                });
    }


    private void addTrackToPlaylist(Tracks track, Playlists playlist) {
        showLoadingView(ResourceUtils.getString("radionet_Add____"));
        RhapsodyService.addTrackToPlaylist(selectedUUID, track.id, playlist.id, new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                String msg = ResourceUtils.getString("radionet_Add_Failedy");
                WAApplication.instance.showDialogTip(getActivity(), true, msg);
                dismissLoadingView();
            }

            @Override
            public void onSuccess(Object result) {
                // The message is built from a format string with two placeholders, the track name
                // and the playlist name.
                String playlistName = playlist.name;
                String msg = String.format(ResourceUtils.getString("radionet___added_to__"),
                        track.name, playlistName);
                WAApplication.instance.showDialogTip(getActivity(), true, msg);
                dismissLoadingView();
                FragmentNavigator.popTopFragment(getActivity());
            }
        });
    }

    private void fetchAndAddPlaylistTracks(final List<Tracks> trackList, final Playlists playlist) {

        showLoadingView(ResourceUtils.getString("radionet_Add____"));
        // Requests the target playlist's current tracks using its id, and passes false as the
        // service's last argument.
        RhapsodyService.getTracksByAlbum(playlist.id, new ListCallback() {

            @Override
            public void onFailure(Throwable error) {
                String msg = ResourceUtils.getString("radionet_Add_Failedy");
                WAApplication.instance.showDialogTip(getActivity(), true, msg);

                dismissLoadingView();
            }

            @Override
            public void onSuccess(List items) {


                if (items != null && items.size() != 0) {
                    List<Tracks> itemList = items;

                    // Fetched tracks are appended to the caller's pendingTracks list itself, so
                    // the pending tracks come first and the existing ones follow.
                    trackList.addAll(itemList);
                }
                // Runs even when the fetch returned nothing, so the pending tracks alone are sent.
                addTracksToPlaylist(trackList, playlist);
            }
        }, false);
    }

    /**
     * Gets the result of createPlaylistAndAddToLibrary and casts the result to Playlists before
     * handling it.
     */
    class PlaylistAddCallback implements ApiCallback {

        @Override
        public void onSuccess(Object playlist) {

            onPlaylistReceived((Playlists) playlist);
        }

        @Override
        public void onFailure(Throwable error) {
            String msg = ResourceUtils.getString("radionet_Add_Failedy");
            WAApplication.instance.showDialogTip(getActivity(), true, msg);
        }

        public void onPlaylistReceived(Playlists playlist) {

            if (playlist == null) {
                return;
            }

            // Creation can finish before any fetch has set the list, so an empty one is made
            // first.
            if (playlists == null) {
                playlists = new ArrayList<Playlists>();
            }

            // The new playlist is added, lettered and sorted locally so that it shows at once,
            // before the refetch below replaces the list.
            playlists.add(playlist);
            playlists = assignSortLetters(playlists);
            Collections.sort(playlists, sortComparator);
            adapter.setPlaylists(playlists);
            updateCatalogTitle(playlists);

            if (fetchCallback == null) {
                fetchCallback = new PlaylistFetchCallback();
            }
            // A full fetch is then sent to bring the list in line with the library; unlike the
            // first load it passes false and shows no loading view.
            RhapsodyService.getAllPlaylistsInLibrary(selectedUUID, fetchCallback, false);
        }
    }

    protected void hideKeyboard(EditText view) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly; the view's
        // window token picks the window whose input is closed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
