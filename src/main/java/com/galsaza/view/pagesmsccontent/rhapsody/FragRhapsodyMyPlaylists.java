/*
 * Shows the user's playlists from a remote library as a list grouped into letter sections with a
 * sticky section header. It lets the user create a playlist and, depending on the add mode set by
 * the caller, open a playlist or add a track or an album's tracks to it. The view is built once in
 * onCreateView. The first load is posted shortly after the enter animation ends, and each load
 * result replaces the shared playlists list, which is tagged with sort letters, sorted by
 * PlaylistComparator and pushed to the adapter. Creating or removing a playlist edits that list
 * locally, re-sorts it and then reloads the full list from the service.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.view.dlg.InputDialog3;
import com.galsaza.view.pagesmsccenter.AllPlayControlActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import app.net.retry.ResponseCallback;
import app.resources3.ResourceUtils;
import app.rhapsody.adapters.PlaylistAdapter;
import app.statusbar.StatusBarUtils;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import logging.Logger2;
import parser.CharacterParser;
import app.rhapsody.ApiCallback;
import app.rhapsody.ListCallback;
import app.rhapsody.RhapsodyService;

public class FragRhapsodyMyPlaylists extends FragRhapsodyBase  {
	
	/* my view */
	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;
    private ListView listView;
    private TextView createPlaylistButton;

    /**
     * Starts at -1 so that the first onScroll call always counts as a change and sets the header
     * text.
     */
    private int lastFirstVisible = -1;
    private LinearLayout titleLayout;
    private TextView titleCatalog;

	/* data */
	private List playlists;
	private PlaylistComparator comparator;
	private PlaylistAdapter adapter;
	PlaylistsLoadCallback playlistsLoadCallback;
    /**
     * Read only in addTrackToPlaylist, where the value 1 together with
     * AppConfig.openPlayerAfterAdd opens the player instead of leaving the page.
     */
    private int sourceType;

    /**
     * Set only by setAddMode in mode 1 and read on item click.
     */
    private Tracks tracks = null;
    /**
     * Set only by setAddMode in mode 2; its tracks list must be non-empty for an add to start.
     */
    private Album album = null;
    /*
    0为默认打开
    1为添加track
    2为添加album
     */
    private int addMode = 0;



    /**
     * Orders playlists by sort letter: "@" sections first, "#" sections last, all others
     * ascending. For example, "@" against "B" gives -1, and "B" against "#" gives -1 because v2 is
     * "#", so B sorts before #. Equal letters give 0, and Collections.sort is stable, so playlists
     * keep their incoming order within a section.
     */
    private class PlaylistComparator implements Comparator {
        public int compareSortLetters(Playlists v1, Playlists v2) {
            if (v1.getSortLetters().equals(v2.getSortLetters())) {
                return 0;
            } else if (v1.getSortLetters().equals("@")|| v2.getSortLetters().equals("#")) {
                return -1;
            } else if (v1.getSortLetters().equals("#") || v2.getSortLetters().equals("@")) {
                return 1;
            } else {
                // ascending order
                return v1.getSortLetters().compareTo(v2.getSortLetters());
            }
        }
        @Override
        public int compare(Object o1, Object o2) {
            return compareSortLetters((Playlists) o1, (Playlists) o2);
        }
    }
    /**
     * One listener serves the back, search and create buttons and tells them apart by view
     * identity. When this page is nested in a parent fragment, navigation goes through the
     * parent's back stack; otherwise it acts on the activity's fragment container.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v == backButton) {
                // 系统back处理
                if (FragRhapsodyMyPlaylists.this.getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(FragRhapsodyMyPlaylists.this.getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                }
            } else if(v == moreButton) {
	            // 搜索处理
	            FragRhapsodySearch frag = new FragRhapsodySearch();
                if (FragRhapsodyMyPlaylists.this.getParentFragment() != null) {
                    FragmentNavigator.replaceFragment(FragRhapsodyMyPlaylists.this.getParentFragment(), frag, true);
                } else {
                    replaceFrag(getActivity(), R.id.vfrag, frag, true);
                }
            } else if(v == createPlaylistButton) {
                showCreatePlaylistDialog();
            }
        }
    };


	/**
	 * cview is reused when it is already set, so inflation and listener wiring happen once per
	 * fragment instance, and the old view comes back with its list state.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_rhapsody_my_playlists, null);
			
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Looks up the views, sets localized titles and attaches the adapter. The adapter is built
	 * while playlists may still be null; later data reaches it only through adapter.setPlaylists.
	 */
	@Override
    public void initView() {
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);
        titleView.setText(ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Playlists"));
        createPlaylistButton = cview.findViewById(R.id.create_new_playlist);
        createPlaylistButton.setText(ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Create_New_Playlist"));
        listView = (ListView) cview.findViewById(R.id.vlist);

        titleLayout = cview.findViewById(R.id.title_layout);
        // The sticky header stays hidden until a load or update result makes it visible or
        // invisible.
        titleLayout.setVisibility(View.GONE);
        titleCatalog = cview.findViewById(R.id.title_layout_catalog);

        comparator = new PlaylistComparator();
        adapter = new PlaylistAdapter(getActivity(), playlists);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
    }
	
	/**
	 * Applies status bar padding and theme colors to the create button and the section header.
	 */
	@Override
	public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);

        if(createPlaylistButton != null) {
            createPlaylistButton.setTextColor(ThemeColors.titleTextColor);
        }
        if(titleCatalog != null) {
            titleCatalog.setBackgroundColor(ThemeColors.hintTextColor);
            titleCatalog.setTextColor(ThemeColors.titleTextColor);
        }
    }
	
	/**
	 * The first load begins only after the enter animation. The request is posted 150 ms later
	 * through handler, and the callback object is created lazily and reused. This first load
	 * passes true, while the later reloads after a create or remove pass false.
	 */
	@Override
    protected void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
        showLoadingView(5000L);	// 首次

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(playlistsLoadCallback == null) {
					playlistsLoadCallback = new PlaylistsLoadCallback();
				}
				RhapsodyService.getAllPlaylistsInLibrary(selectedUUID, playlistsLoadCallback, true);
			}
		}, 150);
	}
	
	/**
	 * Wires the three buttons to the shared listener, routes row taps by addMode, and drives the
	 * sticky section header from scroll events.
	 */
	@Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        createPlaylistButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Playlists playlist = (Playlists) adapter.getItem(position);
                Logger2.log("LPMSRhapsody", "FragRhapsodyMyPlaylists playlistId:" + playlist.id + "   " + playlist.name);
                // Mode 0 opens the tapped playlist as editable and hands it this fragment. Modes 1
                // and 2 add content to the tapped playlist; any other mode does nothing.
                if (addMode == 0) {
                    FragRhapsodyPlaylistTracks frag = new FragRhapsodyPlaylistTracks();
                    frag.setPlaylist(playlist);
                    frag.setEditable(true);
                    frag.setMyPlaylistsFragment(FragRhapsodyMyPlaylists.this);
                    if (FragRhapsodyMyPlaylists.this.getParentFragment() != null) {
                        FragmentNavigator.replaceFragment(FragRhapsodyMyPlaylists.this.getParentFragment(), frag, true);
                    } else {
                        replaceFrag(getActivity(), R.id.vfrag, frag, true);
                    }
                } else if (addMode == 1) {
                    if (tracks == null) {
                        return;
                    }
                    addTrackToPlaylist(tracks, playlist);
                } else if (addMode == 2) {
                    // In mode 2, nothing happens when album is null or has no tracks, and no
                    // loading view is shown.
                    if (album != null) {
                        if (album.tracks == null || album.tracks.size() == 0) {
                            return;
                        }
                        addAlbumToPlaylist(album, playlist);
                    }
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Skips header work until there is data; the lookups below index into playlists.
                if (playlists == null || playlists.size() == 0) {
                    return;
                }
                // Both values are character codes of sort letters: the first visible row's letter
                // and the letter of the row below it. nextIndex is the first row of the lower
                // row's section, so it equals firstVisibleItem + 1 exactly when the second visible
                // row starts a new section.
                int sortNumber = getLetterAtPosition(firstVisibleItem);
                int preSortNumber = getLetterAtPosition(firstVisibleItem+1);
                int nextIndex = findPositionForLetter(preSortNumber);

                // When the top row changes, the header's margin is reset and its text is set from
                // the first row of the top row's section.
                if (firstVisibleItem != lastFirstVisible) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    int index = findPositionForLetter(sortNumber);
                    String nextLetter = ((Playlists) playlists.get(index)).getSortLetters();
                    titleCatalog.setText(nextLetter);
                }

                // push the section header up when the next section reaches it
                if (nextIndex == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(params);
                        } else {
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                titleLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                lastFirstVisible = firstVisibleItem;
            }
        });
    }
	
	/**
	 * Used by createPlaylist. On success it shows the new playlist right away by adding it to the
	 * local list and re-sorting, then reloads the full list from the service. A failure changes
	 * nothing on screen.
	 */
	class PlaylistsCallback implements ApiCallback {
        @Override
        public void onSuccess(Object item) {
            addPlaylist((Playlists)item);
        }
        @Override
        public void onFailure(Throwable error) {
        }
        public void addPlaylist(Playlists playlist) {
            if (playlist == null) {
                return;
            }
            if (playlists == null) {
                playlists = new ArrayList<Playlists>();
            }
            playlists.add(playlist);
            // assignSortLetters returns a new ArrayList of the same objects, so this reassigns the
            // field rather than editing it further.
            playlists = assignSortLetters(playlists);
            Collections.sort(playlists, comparator);
            adapter.setPlaylists(playlists);
            updateTitleLetter(playlists);
            if(playlistsLoadCallback == null) {
                playlistsLoadCallback = new PlaylistsLoadCallback();
            }
            RhapsodyService.getAllPlaylistsInLibrary(selectedUUID, playlistsLoadCallback, false);
        }
    }

    /**
     * Only one create dialog is kept; showCreatePlaylistDialog dismisses any showing one before
     * building a new one.
     */
    InputDialog3 playlistDialog =  null;
    private void showCreatePlaylistDialog() {
        if(playlistDialog != null && playlistDialog.isShowing()) {
            playlistDialog.dismiss();
            playlistDialog = null;
        }

        playlistDialog =  new InputDialog3(getActivity(), R.style.CustomDialog);
        playlistDialog.setTitleText(ResourceUtils.getString("torraria_Create_New_Playlist"));
        playlistDialog.setMessageText(ResourceUtils.getString("torraria_Enter_a_name_for_the_new_playlist"));
        playlistDialog.setCancelStyle(ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Cancel"), ThemeColors.selectedTextColor );
        playlistDialog.setConfirmStyle(ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Create"), ThemeColors.selectedTextColor);
        // Confirm starts disabled because the input starts empty; the text listener below enables
        // it once any character is typed.
        playlistDialog.setConfirmEnabled(false);
        playlistDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Hides the soft keyboard for the dialog's input field on every dismissal, whether
                // through confirm, cancel or outside dismissal.
                hideKeyboard(playlistDialog.inputView);
            }
        });
        playlistDialog.setListener(new InputDialog3.InputListener() {

                                       @Override
                                       public void onConfirm(String editText) {
                                           // The dialog closes before the check, so confirming
                                           // text that StringUtils.isBlank rejects only closes it.
                                           playlistDialog.dismiss();
                                           if (StringUtils.isBlank(editText)) {
                                               return;
                                           }
                                           createPlaylist(editText);
                                       }

                                       @Override
                                       public void onCancel() {
                                           playlistDialog.dismiss();
                                       }
                                   }
        );
        playlistDialog.setTextChangeListener(new InputDialog3.TextChangeListener() {
            @Override
            public void onTextChanged(CharSequence s, Button confirmBtn) {
                // Any non-empty text enables confirm, which is why onConfirm still checks for
                // blank input.
                if(s.length() > 0) {
                    confirmBtn.setTextColor(ThemeColors.selectedTextColor);
                    confirmBtn.setEnabled(true);
                } else {
                    confirmBtn.setTextColor(ThemeColors.hintTextColor);
                    confirmBtn.setEnabled(false);
                }
            }
        });
        playlistDialog.show();
    }

    /**
     * Created on first use and reused for every later create request.
     */
    PlaylistsCallback playlistCallback = null;
    /**
     * Checks the name again, so a direct call with a blank name sends no request.
     */
    private void createPlaylist(String name) {
        if (StringUtils.isBlank(name)) {
            return;
        }
        if(playlistCallback == null) {
            playlistCallback = new PlaylistsCallback();
        }
        RhapsodyService.createPlaylistAndAddToLibrary(selectedUUID, name, playlistCallback);
    }
	
	/**
	 * Handles every full reload. An empty or null result hides the header and shows the create
	 * prompt while leaving the field and adapter as they were. A non-empty result replaces, sorts
	 * and shows the list. The loading view is dismissed on both success and failure.
	 */
	class PlaylistsLoadCallback implements ListCallback {
        @Override
        public void onSuccess(List result) {
            if (result == null || result.size() == 0) {
                titleLayout.setVisibility(View.INVISIBLE);
                setEmptyView(cview, true, ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Create_playlists_to_play_"));
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                setEmptyView(cview, false, null);
                playlists = assignSortLetters(result);
                Collections.sort(playlists, comparator);
                adapter.setPlaylists(playlists);
                updateTitleLetter(playlists);
            }
            dismissLoadingView();

        }

        @Override
        public void onFailure(Throwable error) {
            dismissLoadingView();
        }
    }

    /**
     * Gives each playlist a section letter from the first character of CharacterParser's spelling
     * of its name, uppercased. Letters A to Z are kept and everything else becomes "#". For
     * example, a spelling that starts with 'r' yields "R", and one that starts with '7' yields
     * "#". The letters are set on the same objects, which are collected into a new list in the
     * same order.
     */
    private List assignSortLetters(List result) {
        List assignedLetters = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            Playlists playlist = (Playlists) result.get(i);
            String firstName = ((Playlists) result.get(i)).name;
            String pinyin = CharacterParser.getInstance().getSpelling(firstName);
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                playlist.setSortLetters(sortString.toUpperCase());
            } else {
                playlist.setSortLetters("#");
            }
            assignedLetters.add(playlist);
        }
        return assignedLetters;
    }

    /**
     * Asks the input method service to hide the keyboard attached to the given field's window.
     */
    protected void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
    /**
     * Takes a letter as a character code and returns the index of the first playlist whose
     * uppercased sort letter matches it, or -1 when there is none or the list is empty. In a
     * sorted list this index is the section's start. For example, with letters A, A, B, #, asking
     * for 'B' (66) returns 2.
     */
    public int findPositionForLetter(int section) {
        if (playlists == null || playlists.size() == 0) {
            return -1;
        }
        for (int i = 0; i < playlists.size(); i++) {
            Playlists playlist = (Playlists) playlists.get(i);
            char sectionLetter = playlist.getSortLetters().toUpperCase().charAt(0);
            if (sectionLetter == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the sort letter at a list position as a character code. It returns -1 for an empty
     * list or an out-of-range position, and findPositionForLetter then also returns -1 for that
     * value.
     */
    public int getLetterAtPosition(int position) {
        if (playlists == null || playlists.size() == 0) {
            return -1;
        }

        if (position >= 0 && position < playlists.size()) {
            return ((Playlists) playlists.get(position)).getSortLetters().charAt(0);
        } else {
            return -1;
        }
    }
    /**
     * Keeps the header letter matched to the current top row after the list changes. The letter is
     * read from the current playlists field at the list's first visible position. If that letter
     * no longer exists, for example because the last "C" playlist was removed, index falls back to
     * 0 and the header shows the first section's letter.
     */
    private void updateTitleLetter(List result) {
        int lastSortNumber = getLetterAtPosition(listView.getFirstVisiblePosition());
        if (result == null || result.size() == 0) {
            titleLayout.setVisibility(View.INVISIBLE);
            setEmptyView(cview, true, ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Create_playlists_to_play_"));
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            setEmptyView(cview, false, null);
            int index = findPositionForLetter(lastSortNumber);
            if (index < 0) {
                index = 0;
            }
            String nextLetter = ((Playlists) result.get(index)).getSortLetters();
            titleCatalog.setText(nextLetter);
        }
    }
    /**
     * Needs to be called before the user taps a row. Only the object for the chosen mode is
     * stored, and a value stored by an earlier call is kept.
     */
    public void setAddMode(int addMode, Tracks tracks, Album album) {
        this.addMode = addMode;
        if(addMode == 0) {
            return;
        }
        if(addMode == 1) {
            this.tracks = tracks;
        }
        if(addMode == 2) {
            this.album = album;
        }
    }

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    /**
     * The loop runs backwards so that removing an element does not shift the ones still to be
     * checked, and it removes every entry with the matching id. The list is then re-sorted, shown,
     * and reloaded from the service.
     */
    public void removePlaylist(Playlists playlist) {
        for (int i = playlists.size() - 1; i >= 0; i--) {
            if (((Playlists) playlists.get(i)).id.equals(playlist.id)) {
                playlists.remove(i);
            }
        }
        playlists = assignSortLetters(playlists);
        Collections.sort(playlists, comparator);
        adapter.setPlaylists(playlists);
        updateTitleLetter(playlists);
        if(playlistsLoadCallback == null) {
            playlistsLoadCallback = new PlaylistsLoadCallback();
        }
        RhapsodyService.getAllPlaylistsInLibrary(selectedUUID, playlistsLoadCallback, false);
    }

    /**
     * Shows a loading view while the track is sent. On success it shows "<track> <added to>
     * <playlist>" and then either opens the player, when AppConfig.openPlayerAfterAdd is set and
     * sourceType is 1, or leaves this page. On failure it shows a tip and stays on this page.
     */
    private void addTrackToPlaylist(final Tracks track, final Playlists playlist) {
        showLoadingView(5000L, ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Adding____"));
        RhapsodyService.addTrackToPlaylist(selectedUUID, track.id, playlist.id, new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                String failed = ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Added_failed");
                WAApplication.instance.showDialogTip(getActivity(), true, failed);
                dismissLoadingView();
            }

            @Override
            public void onSuccess(Object result) {
                String tip = track.name + " " + ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_added_to") + " " + playlist.name;
                WAApplication.instance.showDialogTip(getActivity(), true, tip);
                dismissLoadingView();
                if(AppConfig.openPlayerAfterAdd && sourceType == 1) {
                    ((MusicContentPagersActivity)getActivity()).refreshLeftPage(true);
                    openPlayControl();
                } else {
                    if (FragRhapsodyMyPlaylists.this.getParentFragment() != null) {
                        FragmentNavigator.popFragmentBackStack(FragRhapsodyMyPlaylists.this.getParentFragment());
                    } else {
                        com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                    }
                }
            }

        });
    }

    /**
     * Does nothing once the fragment is detached; otherwise it opens the play control screen with
     * a bottom slide-in animation.
     */
    private void openPlayControl() {
        if(getActivity() != null) {
            MusicContentPagersActivity a = (MusicContentPagersActivity) getActivity();
            Intent intent = new Intent(a, AllPlayControlActivity.class);
            a.startActivity(intent);
            a.overridePendingTransition(R.anim.dlg_bottom_in, 0);
        }
    }

    /**
     * First requests a track list, passing playlist.id. Any tracks returned are appended with
     * addAll to the album's own tracks list, which is the list sent in the next step. An empty
     * result still goes on with the existing tracks, and only a failed request stops the add and
     * shows a tip.
     */
    private void addAlbumToPlaylist(final Album album, final Playlists playlist) {
        showLoadingView(5000L, ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Adding____"));
        RhapsodyService.getTracksByAlbum(playlist.id, new ListCallback() {
            @Override
            public void onSuccess(List result) {
                if (result != null && result.size() != 0) {
                    album.tracks.addAll(result);
                }
                addAlbumTracksToPlaylist(album, playlist);
            }

            @Override
            public void onFailure(Throwable error) {
                String tip = ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Added_failed");
                WAApplication.instance.showDialogTip(getActivity(), true, tip);
                dismissLoadingView();
            }
        }, false);
    }

    /**
     * Sends the album's whole tracks list for the playlist in one update. On success it shows
     * "<album> <added to> <playlist>" and leaves this page; on failure it shows a tip and stays.
     */
    private void addAlbumTracksToPlaylist(final Album album, final Playlists playlist) {
        RhapsodyService.updatePlaylistTracks(selectedUUID, album.tracks, playlist.id, new ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                String failed = ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_Added_failed");
                WAApplication.instance.showDialogTip(getActivity(), true, failed);
                dismissLoadingView();
            }

            @Override
            public void onSuccess(Object result) {
                dismissLoadingView();
                String tip = album.name + " " + ResourceUtils.getLocalizedString(WAApplication.instance, 0, "torraria_added_to") + " " + playlist.name;
                WAApplication.instance.showDialogTip(getActivity(), true, tip);
                if (FragRhapsodyMyPlaylists.this.getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(FragRhapsodyMyPlaylists.this.getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                }
            }

        });
    }
}
