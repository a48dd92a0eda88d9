/*
 * Adds the songs passed in under "ADD_TO_PLAYLIST" to a playlist the user picks. The list shows an
 * optional favorites row, then one row per folder name from MusicFolderAction. Each row carries
 * its playable-song count and, when one exists, the folder's first AlbumInfo. Tapping a row
 * inserts every selected song's AlbumInfo into that folder through AlbumInfoDao, skipping songs
 * already there, shows a result tip and closes the screen. The header's right button opens a
 * dialog that creates a new folder and appends a row for it. Row position is what links the list
 * to the favorites key, so the row order depends on AppConfig.favoritesHidden.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AlbumInfoDao;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.adapter.AddToPlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PlaylistItem;
import com.galsaza.model.RecentlyMgtInfo;
import com.galsaza.utils.NameValidator;
import com.galsaza.view.dlg.InputDialog3;

import app.resources3.ResourceUtils;
import app.ui.pageheader.PageThemer;
import app.ui.pageheader.PageViewInitializer;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class TabAdd2PlayListMgtActivity extends Activity implements PageViewInitializer {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private ListView listView = null;
    View headerView;
    RelativeLayout rootLayout, contentLayout;


    /**
     * Rows handed to the adapter. New folders created from the dialog are appended here before the
     * adapter is told to refresh.
     */
    List playlistItems = null;
    /**
     * RecentlyMgtInfo entries read from the intent. Each one carries the AlbumInfo that gets
     * inserted.
     */
    List selectedItems = null;
    InputDialog3 newPlaylistDialog;

    MusicFolderAction playlistManager;
    AlbumInfoDao albumPlaylistManager;

    private Resources resources = null;

    /**
     * initViews must run first: it finds the views and builds the adapter that bindListeners
     * attaches listeners to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tabmusic_add2playlist);
        initViews();
        bindListeners();
        initData();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        contentLayout = this.findViewById(R.id.vcontent);
        rootLayout = (RelativeLayout) this.findViewById(R.id.vrootcontent);
        headerView = this.findViewById(R.id.vheader);
        backButton = (Button) this.findViewById(R.id.vback);
        titleView = (TextView) this.findViewById(R.id.vtitle);
        moreButton = (Button) this.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        listView = (ListView) this.findViewById(R.id.vlist);

        titleView.setText(ResourceUtils.getString("mymusic_Add_to_playlist"));
        initPageView(rootLayout);

        // The managers must exist before buildPlaylistAdapter runs at the end of this method,
        // because it reads folders and counts from them.
        playlistManager = new MusicFolderAction();
        newPlaylistDialog = new InputDialog3(this, R.style.CustomDialog);
        albumPlaylistManager = new AlbumInfoDao();

        // Written by the batch screen as an ArrayList under the same key.
        selectedItems = (List) getIntent().getSerializableExtra("ADD_TO_PLAYLIST");

        listView.setAdapter(buildPlaylistAdapter());
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewPlaylistDialog();
            }
        });
        // A tap writes the songs synchronously and then closes the screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addToPlaylist(position);
                TabAdd2PlayListMgtActivity.this.finish();
            }

        });
    }

    public void initData() {
        this.setupData();
    }

    /**
     * Example: favorites shown and folders ["Rock","Jazz"] gives rows [Favorites, Rock, Jazz].
     * With favoritesHidden set, the rows are [Rock, Jazz].
     */
    private AddToPlaylistAdapter buildPlaylistAdapter() {
        playlistItems = new ArrayList();
        List playlistFolderNames = playlistManager.getFolderNames();
        // "@Favorite5_@_2_@_0Default" is the folder name of the favorites list
        List<AlbumInfo> albumInfos = albumPlaylistManager.getAlbumInfos("@Favorite5_@_2_@_0Default");
        AlbumInfo albumInfo = null;
        PlaylistItem playlistItem = null;
        int count = albumPlaylistManager.countPlayableByFolder("@Favorite5_@_2_@_0Default");
        // The favorites row is labelled with the localized string, not the folder key.
        // addToPlaylist maps this row back to the key by its position.
        playlistItem = new PlaylistItem(ResourceUtils.getString("mymusic_Favorites"), count);
        // Only the first album is attached, as the row's cover. The count is kept even when the
        // folder has no album info.
        if (albumInfos != null && albumInfos.size() > 0) {
            albumInfo = albumInfos.get(0);
            playlistItem.setAlbumInfo(albumInfo);
        }
        if (!AppConfig.favoritesHidden) {
            playlistItems.add(playlistItem);
        }

        // Folder rows follow in the order getFolderNames returns them.
        for(String playlistFolderName : (List<String>) playlistFolderNames) {
            count = albumPlaylistManager.countPlayableByFolder(playlistFolderName);
            PlaylistItem p = new PlaylistItem(playlistFolderName, count);
            albumInfos = albumPlaylistManager.getAlbumInfos(playlistFolderName);
            if (albumInfos != null && albumInfos.size() > 0) {
                albumInfo = albumInfos.get(0);
                p.setAlbumInfo(albumInfo);
            }
            playlistItems.add(p);
        }
        AddToPlaylistAdapter listItemAdapter = new AddToPlaylistAdapter(this);
        listItemAdapter.setItems(playlistItems);
        return listItemAdapter;
    }

    /**
     * Looks up the tapped row's name and inserts each selected song under it. For the favorites
     * row that name is the localized label, which goes unused because the position check below
     * writes under the favorites key instead.
     */
    private void addToPlaylist(int position) {
        ListAdapter listAdapter = listView.getAdapter();
        String playlistFolderName = "";
        if (listAdapter instanceof AddToPlaylistAdapter) {
            AddToPlaylistAdapter addToPlaylistAdapter = (AddToPlaylistAdapter)listAdapter;
            List<PlaylistItem> items = addToPlaylistAdapter.getItems();
            playlistFolderName = items.get(position).name;
        }

        boolean added = false;
        boolean handled = false;
        for (RecentlyMgtInfo mgtItem : (List<RecentlyMgtInfo>) selectedItems) {
            // A null entry ends the whole method. Songs handled before it stay inserted, and no
            // tip is shown.
            if (mgtItem == null) {
                return;
            }
            AlbumInfo albumInfo = mgtItem.getAlbumInfo();
            if (albumInfo == null) {
                continue;
            }
            // The favorites row is the first row when it is shown. Only that row is written under
            // the favorites key.
            if (!AppConfig.favoritesHidden && position == 0) {
                // Favorites are checked with existsFavorite. The other folders use existsAlbumInfo
                // with the folder name.
                if (!albumPlaylistManager.existsFavorite(albumInfo)) {
                    albumPlaylistManager.insertAlbumInfo(albumInfo, "@Favorite5_@_2_@_0Default");
                    added = true;
                }
            } else if (!albumPlaylistManager.existsAlbumInfo(albumInfo, playlistFolderName)) {
                albumPlaylistManager.insertAlbumInfo(albumInfo, playlistFolderName);
                added = true;
            }
            // Set for every song that has album info, even one already present, so the tip below
            // can tell "nothing new" from "nothing usable".
            handled = true;
        }

        // no song with album info was processed
        if (!handled) {
            return;
        }

        // Example: two songs, one already in the folder. added becomes true, so the success tip is
        // shown. If both were present, the "already exists" tip is shown instead.
        if (added) {
            WAApplication.instance.showDialogTip(this, true, ResourceUtils.getString("mymusic_Added_successfully"));
        } else {
            WAApplication.instance.showDialogTip(this, true, ResourceUtils.getString("content_This_song_already_exists"));
        }
    }

    /**
     * The same dialog object is reconfigured on each open, and the input is cleared so that
     * earlier text does not carry over.
     */
    private void showNewPlaylistDialog() {
        newPlaylistDialog.setTitleText(ResourceUtils.getString("mymusic_New_List"));
        newPlaylistDialog.setCancelStyle(ResourceUtils.getString("mymusic_Cancel"), (resources.getColor(R.color.color_44a1dc)));
        newPlaylistDialog.setConfirmStyle(ResourceUtils.getString("mymusic_Confirm"), (resources.getColor(R.color.color_44a1dc)));
        newPlaylistDialog.setMessageVisible(false);
        newPlaylistDialog.setInputText("");
        newPlaylistDialog.setHintText("");
        newPlaylistDialog.setListener(new InputDialog3.InputListener() {

            @Override
            public void onConfirm(String input) {
                // Checks run in order: blank name, then the NameValidator rule, then whether the
                // folder already exists. Each failure shows a tip and leaves the dialog open.
                if (StringUtils.isBlank(input)) {
                    String msg = ResourceUtils.getString("mymusic_The_name_of_new_list_is_empty_");
                    WAApplication.instance.showDialogTip(TabAdd2PlayListMgtActivity.this, true, msg);
                    return;
                }
                if (!NameValidator.isValidName(input)) {
                    String msg = ResourceUtils.getString("adddevice_Only_numbers__letters_and_underscore_are_allowed");
                    WAApplication.instance.showDialogTip(TabAdd2PlayListMgtActivity.this, true, msg);
                    return;
                }
                boolean found = playlistManager.folderExists(input);
                if (!found) {
                    // The new row starts with a count of 0 and no album info, so it has no cover.
                    playlistManager.addFolder(input);
                    PlaylistItem pf = new PlaylistItem(input, 0);
                    playlistItems.add(pf);
                    AddToPlaylistAdapter listItemAdapter = (AddToPlaylistAdapter) listView.getAdapter();
                    listItemAdapter.notifyDataSetChanged();
                    newPlaylistDialog.dismiss();
                    return;
                }
                String msg = ResourceUtils.getString("content_This_song_already_exists");
                WAApplication.instance.showDialogTip(TabAdd2PlayListMgtActivity.this, true, msg);
            }

            @Override
            public void onCancel() {

            }
        });
        newPlaylistDialog.show();
    }

    private void setupData() {
    }

    /**
     * Applies the shared page theme, then tints the add icon of the more button between the
     * surface and hint colors.
     */
    @Override
    public void initPageView(View v) {
        PageThemer pageThemer = new PageThemer();
        pageThemer.initPageView(v);

        Drawable d = resources.getDrawable(R.drawable.select_icon_mymusic_edit_add_right);
        d = ResourceUtils.wrapDrawable(d);
        d = ResourceUtils.tintDrawable(d, ResourceUtils.createColorStateList(ThemeColors.surfaceColor, ThemeColors.hintTextColor));
        moreButton.setBackground(d);
    }
}
