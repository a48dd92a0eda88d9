/*
 * Shows the recently played albums from AlbumUtils.getAlbums() in a list, observes MenuSlideModel,
 * and turns user actions into navigation, presets, playback or deletion. The fragment registers as
 * an observer in onCreate and unregisters in onDestroy; when a fragment-hide message arrives, it
 * re-reads the albums and posts the list refresh through its Handler. The more button opens a
 * MusicItemPopupMenu: Manage starts TabMusicRecentlyMgtActivity with the full list, and Preset
 * sends a filtered list to doPresetAlbums. Tapping an item resolves the list's URIs and starts it
 * through PlaybackQueueHelper. Deleting from the options dialog removes the item through
 * LastPlayedAction and from the adapter, then notifies MenuSlideModel.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zentalia.baseui.FragmentNavigator;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.action.LastPlayedAction;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.adapter.MusicHistoryAdapter;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.view.dlg.MusicItemPopupMenu;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.service.PlaybackQueueHelper;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import audio.SourceConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabMusicHistory  extends FragTabLocBase implements Observer {

    /**
     * Inflated once and reused on later onCreateView calls, so the view fields are looked up again
     * on the same tree each time.
     */
    private View rootView = null;
    private ListView listView = null;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * Set through setTitle before the view is built; initView shows it in the header and
     * openRecentlyPresets uses it as the preset title.
     */
    private String title = "";
    private MusicHistoryAdapter albumAdapter = null;
    /**
     * A new popup is built on each more-button click, so popupListener always dismisses the menu
     * from the most recent click.
     */
    MusicItemPopupMenu popupMenu = null;

    /**
     * Bound to the looper of the thread that constructs the fragment; observer callbacks post
     * their list reloads through it.
     */
    Handler handler = new Handler();

    private Resources resources = null;

    private boolean listMode = false;
    TextView emptyTextView;
    View headerView;
    /**
     * Both callbacks dismiss the popup before acting, so the menu is gone before any activity or
     * preset screen opens.
     */
    MusicItemPopupMenu.PopupMenuListener popupListener = new MusicItemPopupMenu.PopupMenuListener() {
        @Override
        public void onManageClick() {
            popupMenu.dismiss();
            openRecentlyManager();
        }

        @Override
        public void onPresetClick() {
            popupMenu.dismiss();
            openRecentlyPresets();
        }
    };

    @Override
    public void update(Observable observable, Object data)
    {
        // A null notification carries no type, so it is ignored.
        if (data == null)
        {
            return;
        }

        if (data instanceof MessageMenuObject)
        {
            // LOAD DATA
            MessageMenuObject message = (MessageMenuObject) data;
            // Only fragment-hide messages reload the list; other MessageMenuObject types are
            // ignored.
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                if (handler == null)
                {
                    return;
                }

                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                            // The list is fetched again rather than reused, so entries added or
                            // removed elsewhere show up; setting the adapter again rebinds the
                            // ListView to it.
                            List<AlbumInfo> list = AlbumUtils.getAlbums();
                            albumAdapter.setItems(list);
                            listView.setAdapter(albumAdapter);
                            updateEmptyView();

                    }
                });

            }
        }
        else if(data instanceof SkinConstants)//换主题
        {
            // A skin change goes to updateThemeWisound, whose body is empty here, so the tint
            // applied in updateTheme stays as it is.
            updateThemeWisound();
        }
    }

    @Override
    public void initUtils()
    {
        // Runs after initView in onCreateView, because updateTheme needs moreButton to be set.
        StatusBarUtils.setStatusBarPadding(rootView, true);
        updateTheme();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_music_playing_history, null);
        }
        else
        {
            // A View can have only one parent, and adding a view that already has one throws
            // IllegalStateException, so the reused tree is detached first.
            if (rootView.getParent() != null)
            {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // The order matters: initView creates albumAdapter and finds the buttons, bindSlots
        // attaches listeners to them, and initUtils tints moreButton.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the addObserver call in onCreate so that a destroyed fragment gets no more
        // updates.
        MenuSlideModel.getInstance().deleteObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MenuSlideModel.getInstance().addObserver(this);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        headerView=rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);

        // This page always offers the more menu.
        moreButton.setVisibility(View.VISIBLE);

        setEmptyText(rootView, ResourceUtils.getString("mymusic_No_song"));
        // The same list drives the adapter here and updateEmptyView below.
        List<AlbumInfo> list = AlbumUtils.getAlbums();

        albumAdapter = new MusicHistoryAdapter(getActivity());
        albumAdapter.setItems(list);
        listView.setAdapter(albumAdapter);
        titleView.setText(title);

        initPageView(rootView);
        updateEmptyView();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setListMode(boolean listMode){
        this.listMode = listMode;
    }

    void openRecentlyManager(){
        // getActivity() is null while the fragment is detached, and no Intent can be built without
        // a context.
        if(getActivity() == null)
            return;
        Intent intent = new Intent(getActivity(), TabMusicRecentlyMgtActivity.class);
        int item0 = 0;
        intent.putExtra("recently_key", item0);
        // The cast requires the list returned by AlbumUtils.getAlbums() to be Serializable,
        // because the whole list travels in the Intent.
        intent.putExtra("recently_list", (Serializable) AlbumUtils.getAlbums());
        startActivity(intent);
    }

    private void openRecentlyPresets(){
        // An entry is kept when its trimmed playUri is non-empty and, if its source type equals
        // SourceConstants.sourceType, only when AppConfig.recentlyEnabled is set. Example: with
        // one entry with a blank URI, one with that source type and one with another type, and the
        // flag off, only the last entry is kept.
        List<AlbumInfo> list = AlbumUtils.getAlbums();
        List<AlbumInfo> filtered = new ArrayList<AlbumInfo>();
        for (AlbumInfo info : list) {
            // Trimming first makes a URI of only spaces count as empty.
            String uri = info.playUri.trim();
            if(uri.length() <= 0){
                continue;
            }
            if(info.getSourceType().equals(SourceConstants.sourceType)){
                if(AppConfig.recentlyEnabled){
                    filtered.add(info);
                }
                else{
                    continue;
                }
            }
            else{
                filtered.add(info);
            }
        }

        // The preset is one fixed page (search_page and page_count are 0) with no search URL or
        // image; queueName and sourceType are both "RecentlyQueue".
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        int n = 0;
        item.parent = rootView;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = this.title;
        item.search_page = n;
        item.page_count = n;
        item.strImgUrl = "";
        item.albumlist = filtered;
        item.queueName = "RecentlyQueue";
        item.sourceType = "RecentlyQueue";
        item.isRadio = false;

        doPresetAlbums(item);
    }

    /**
     * Uses the same URI and source-type rules as openRecentlyPresets; true if any item passes.
     */
    private boolean hasPlayableRecent(){
        // The popup receives this result as its last constructor argument on each more-button
        // click.
        List<AlbumInfo> list = AlbumUtils.getAlbums();
        List<AlbumInfo> filtered = new ArrayList<AlbumInfo>();

        for (AlbumInfo info : list) {
            String uri = info.playUri.trim();
            if(uri.length() <= 0){
                continue;
            }
            if(info.getSourceType().equals(SourceConstants.sourceType)){
                if(AppConfig.recentlyEnabled)
                    filtered.add(info);
            }
            else{
                filtered.add(info);
            }
        }
        // Example: a history in which every entry has a blank URI gives false.
        return filtered.size() > 0;
    }

    private void updateEmptyView(){
        // The empty view depends on the unfiltered album count, so entries that would fail the
        // preset filter still hide it.
        List<AlbumInfo> list = AlbumUtils.getAlbums();
        if(list.size() == 0){
            showEmptyView(rootView, true);
        }
        else{
            showEmptyView(rootView, false);
        }
    }

    @Override
    public void bindSlots() {

        bindListViewOnScrollListener(listView);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A nested fragment pops its parent's back stack. Without a parent, only
                // MusicContentPagersActivity gets a left-page refresh; any other host does
                // nothing.
                if(getParentFragment() != null){
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                }
                else if (getActivity() instanceof MusicContentPagersActivity){
                    ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Computed on each click so that the popup reflects the history as it is at that
                // moment.
                boolean hasRecent = hasPlayableRecent();

                int[] location = new int[2];
                headerView.getLocationOnScreen(location);
                // y is the header's top on screen plus its minimum height. Example: a header at
                // screen y 60 with a minimum height of 120 puts the popup at y 180.
                int y = location[1] + headerView.getMinimumHeight();

				String manageText = ResourceUtils.getString("mymusic_Manage");
				String presetsText = ResourceUtils.getString("mymusic_Preset");
                popupMenu = new MusicItemPopupMenu(getActivity(),0, y, true, hasRecent);
                popupMenu.setListener(popupListener);
                popupMenu.show();
				// The header and preset labels are set after show().
				popupMenu.setHeaderTitle(manageText);
				popupMenu.setPresetText(presetsText);
            }
        });

        albumAdapter.setMoreListener(new MusicHistoryAdapter.OnMoreClickListener() {

            @Override
            public void onMoreClick(int position, List list) {
                // The options dialog receives the whole list and the tapped position.
                setAlbumInfos(list, position);
                setDelOption(false);
                setFavoriteOption();
                setSingerOption(true);

                // A null or whitespace-only album name turns off the album option, since there is
                // no album to open.
                if(((AlbumInfo) list.get(position)).album == null || ((AlbumInfo) list.get(position)).album.trim().length() == 0){
                    setAlbumOption(false);
                }
                else{
                    setAlbumOption(true);
                }
                showDlg(listView);
            }
        });

        albumAdapter.setItemListener(new MusicHistoryAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, List list) {

                // position is the tapped index in the adapter list and is passed unchanged to
                // playSourceList together with the resolved list.
                List items = AlbumUtils.resolveAlbumUris(list);
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem =
                        new SourceItemBase();
                // Name and Source both carry SourceConstants.sourceType; the search URL is empty
                // and the source is marked as not radio.
                sourceItem.Name = SourceConstants.sourceType;
                sourceItem.Source = sourceItem.Name;
                sourceItem.SearchUrl = "";
                sourceItem.isRadio = false;

                PlaybackQueueHelper.playSourceList(sourceItem, items, position);

               withWaiting3sShowing();
            }
        });
    }

    @Override
    public void updateThemeWisound() {
        
    }

    private void updateTheme(){
        Drawable d = resources.getDrawable(R.drawable.select_icon_more);
        d = ResourceUtils.mutate(d);

        // The tint is a state color built from surfaceColor and hintTextColor, applied to the
        // drawable after it has gone through ResourceUtils.mutate.
        d = ResourceUtils.applyTint(d, ResourceUtils.getStateColor(ThemeColors.surfaceColor, ThemeColors.hintTextColor));
        moreButton.setBackground(d);
    }

    @Override
    public void optionDel() {
        // dlgSongOptions holds the list and position given by setAlbumInfos in the more-click
        // handler.
        AlbumInfo info = (AlbumInfo) dlgSongOptions.items.get(dlgSongOptions.position);
        if (info == null) {
            return;
        }
        // The entry is removed through LastPlayedAction first, then from the adapter's list by the
        // same index.
        new LastPlayedAction().remove(info);

        List<AlbumInfo> list = albumAdapter.getItems();
        list.remove(dlgSongOptions.position);
        albumAdapter.notifyDataSetChanged();
        WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("devicelist_Delete_success"));

        if(dlgSongOptions != null)
        {
            dlgSongOptions.dismiss();
        }

        // Tells other MenuSlideModel observers that local music data changed.
        MenuSlideModel.getInstance().notifyLocMusicBars();

    }

}
