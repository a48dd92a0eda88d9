/*
 * Shows local-music search results of one kind (songs, artists or albums), passed in from outside
 * rather than fetched here. setSearchType and setDataList must be called before the view is
 * created, because initView reads searchType for the title and onActivityCreated hands dataList to
 * the adapter. onCreateView finds the views, wires listeners and applies status-bar padding;
 * onActivityCreated then turns off pulling, attaches an AlbumDetailAdapter and fills it in the
 * display mode matching searchType. A tapped row either starts playback from that position or
 * opens an artist or album detail page, and cover art loads only as rows scroll into view.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.lpmdpkit.bean.LPPlayHeader;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.adapter.VisibleItemScrollListener;
import com.galsaza.adapter.SelectableBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.dlg.LocalMusicHintDialog;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.service.PlaybackQueueHelper;

import audio.SourceConstants;

import localmusic.adapter.AlbumDetailAdapter;
import ui.moremusic.MoreMusicPopup;
import app.statusbar.StatusBarUtils;
import app.resources3.ResourceUtils;
import org.lanvalia.mediaserver.MediaServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragNormalLocalMusicSearchListByType extends FragTabLocBase {
    public static final Map sortKeyCache = Collections.synchronizedMap(new HashMap<>());
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;

    private View headerView;

    protected Handler uiHandler = new Handler();
    private Resources resources = null;

    private List dataList = null;
    private int searchType = 0;

    /**
     * Builds the list adapter and routes its callbacks. The click type decides the action: 0 shows
     * a hint dialog and plays the tapped list from pos, 1 opens artist details titled with the
     * row's artist, 2 opens album details titled with the row's album, and any other value does
     * nothing.
     */
    private AlbumDetailAdapter createAdapter() {
        AlbumDetailAdapter ad = new AlbumDetailAdapter(getActivity());
        ad.setItemClickListener(new AlbumDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, int type, List dataList) {
                if (type == 0) {
                    LocalMusicHintDialog dialog = new LocalMusicHintDialog(getActivity());
                    dialog.show();
                    playFromList(pos, dataList);
                } else if (type == 1) {
                    FragNormalLocalMusicArtistDetails artistDetails = new FragNormalLocalMusicArtistDetails();
                    AlbumInfo albumInfo = (AlbumInfo) dataList.get(pos);
                    artistDetails.setTitle(albumInfo.artist);
                    // When nested in a parent fragment, the detail page replaces content through
                    // that parent's navigator; otherwise it is added to the activity's R.id.vfrag
                    // container and this fragment is reported as attached.
                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), artistDetails, true);
                    } else {
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, artistDetails, true);
                        FragmentNavigator.onFragmentAttached(getActivity(), FragNormalLocalMusicSearchListByType.this);
                    }
                } else if (type == 2) {
                    FragNormalLocalMusicAlbumDetails albumDetails = new FragNormalLocalMusicAlbumDetails();
                    AlbumInfo albumInfo = (AlbumInfo) dataList.get(pos);
                    albumDetails.setTitle(albumInfo.album);
                    if (getParentFragment() != null) {
                        com.zentalia.baseui.FragmentNavigator.replaceFragment(getParentFragment(), albumDetails, true);
                    } else {
                        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, albumDetails, true);
                        FragmentNavigator.onFragmentAttached(getActivity(), FragNormalLocalMusicSearchListByType.this);
                    }
                }
            }
        });
        ad.setMoreClickListener(new AlbumDetailAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int pos, List dataList) {
                showOptionsDialog(pos, dataList);
            }
        });
        return ad;
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added, so
     * this unwraps it to reach the AlbumDetailAdapter. It returns null once vptrList is gone
     * (onDestroy clears it), and every caller returns early in that case.
     */
    private AlbumDetailAdapter getSongAdapter() {
        if (vptrList == null) {
            return null;
        }
        if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter header = (HeaderViewListAdapter) vptrList.getAdapter();
            return (AlbumDetailAdapter) header.getWrappedAdapter();
        } else {
            return (AlbumDetailAdapter) vptrList.getAdapter();
        }
    }

    /**
     * Collects the adapter's current rows into a play list titled with the header text and opens
     * the more-music menu with it. Null rows are skipped, and a null item list gives an empty play
     * list rather than an error.
     */
    private void playAll(View v) {
        final AlbumDetailAdapter adapter = getSongAdapter();
        if (adapter == null) {
            return;
        }

        LPPlayMusicList mMusicList = new LPPlayMusicList();
        LPPlayHeader mHeader = new LPPlayHeader();
        String strTitle = titleView.getText().toString();
        mHeader.setHeadTitle(strTitle);
        mHeader.setMediaSource(SourceConstants.firmwareRelease);
        List mLPPlayItems = new ArrayList<>();
        mMusicList.setHeader(mHeader);

        List<AlbumInfo> albums = adapter.getItems();
        if (albums != null) {
            for (AlbumInfo item : albums) {
                if (item != null) {
                    mLPPlayItems.add(item.covert2PlayItem());
                }
            }
        }
        mMusicList.setList(mLPPlayItems);
        MoreMusicPopup.showMoreMenu(mMusicList, null, this);
    }

    /**
     * The type argument becomes the adapter's display mode, so passing searchType shows rows as
     * songs, artists or albums. The empty text is shown for a null or empty list, and nothing
     * changes if no adapter is attached yet.
     */
    private void updateList(int type, final List list) {
        final AlbumDetailAdapter adapter = getSongAdapter();
        if (adapter == null) {
            return;
        }

        if (list != null && list.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
        adapter.setDisplayMode(type);
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * The work is posted to uiHandler, which is bound to the thread that built the fragment, so
     * callers such as update() can run from any thread. It resets selection mode, redraws, and
     * shows the empty view only when the adapter has no items.
     */
    private void refreshEmptyState() {
        if (uiHandler == null) {
            return;
        }
        uiHandler.post(new Runnable() {
            public void run() {
                final AlbumDetailAdapter adapter = getSongAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setSelectable(false);
                adapter.notifyDataSetChanged();
                if (adapter.getItems() != null
                        && adapter.getItems().size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });
    }

    /**
     * Queues the whole list and starts at index, with a source item whose name and source are both
     * firmwareRelease, an empty search URL and the radio flag off. The host activity must be a
     * MusicContentPagersActivity or the cast below throws.
     */
    protected void playFromList(final int index, final List list) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = sourceItem.Source = SourceConstants.firmwareRelease;
        sourceItem.SearchUrl = "";
        sourceItem.isRadio =  false;
        PlaybackQueueHelper.playSourceList(sourceItem, list, index);
        ((MusicContentPagersActivity)getActivity()).setCtPageVisible(true);
    }

    /**
     * Sets up the inherited options dialog for one row: delete is always off, favorite is set, and
     * the go-to-artist and go-to-album entries are enabled only for real names.
     */
    public void showOptionsDialog(int index, List list) {
        setAlbumInfos(list, index);
        setDelOption(false);
        setFavoriteOption();

        AlbumInfo selectedInfo = (AlbumInfo) list.get(index);
        String name = selectedInfo.artist;
        // An artist counts as missing when it is null, blank after trimming, or equals "<UNKNOWN>"
        // ignoring case; for example "  " and "<unknown>" both turn the singer option off. The
        // null test must come first, because trim() on a null would throw.
        if (name == null || name.toUpperCase().equals("<UNKNOWN>") || selectedInfo.artist.trim().length() == 0) {
            setSingerOption(false);
        } else {
            setSingerOption(true);
        }
        name = selectedInfo.album;
        if (name == null || name.toUpperCase().equals("<UNKNOWN>") || selectedInfo.album.trim().length() == 0) {
            setAlbumOption(false);
        } else {
            setAlbumOption(true);
        }

        showDlg(vptrList);
    }

    /**
     * Must be called before onCreateView; 0, 1 and 2 pick the song, artist and album titles, and
     * any other value leaves the title empty.
     */
    public void setSearchType(int type) {
        searchType = type;
    }

    /**
     * Must be called before onActivityCreated, which passes this list straight to the adapter.
     */
    public void setDataList(List list) {
        dataList = list;
    }

    @Override
    public void bindSlots() {
        // Back pops the parent fragment's back stack when nested, otherwise the activity's top
        // fragment, matching how the detail pages are opened.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    FragmentNavigator.popTopFragment(getActivity());
                }
            }
        });
        moreButton.setOnClickListener(this::playAll);
        // Pulling is disabled in onActivityCreated, but both callbacks still finish right away so
        // the layout never stays in a loading state.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });
        vptrList.setOnScrollListener(new VisibleItemScrollListener() {
            @Override
            public void onItemVisible(AbsListView view, int index) {
                final AlbumDetailAdapter adapter = getSongAdapter();
                if (adapter == null) {
                    return;
                }

                // Returns early when the row for index has no R.id.vicon image, for example if
                // that row is no longer on screen.
                ImageView imgArt = FragTabPTRBase.getDestImageView(vptrList, index, R.id.vicon);
                if (imgArt == null) {
                    return;
                }
                AlbumInfo album = (AlbumInfo) adapter.getItem(index);
                String iconUri = album.albumArtURI;
                // replaceAll treats its first argument as a regular expression; matches are
                // removed from the art URI before it is handed to Glide.
                iconUri = iconUri.replaceAll("http://##:" + MediaServerConfig.serverAddress, "");
                int px = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(px, px);
                // Art is decoded as a bitmap at an 80-dimension square size, with the adapter's
                // placeholder used both while loading and on error, and the source image kept in
                // the disk cache.
                ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                        .setSkipMemoryCache(false)
                        .setAsBitmap(true)
                        .setPlaceHolderResId(adapter.getPlaceholderResId())
                        .setErrorResId(adapter.getPlaceholderResId())
                        .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                        .setSize(overrideSize)
                        .build();
                GlideMgtUtil.loadStringRes(getActivity(), imgArt, iconUri, config, null);
            }

            @Override
            public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                // Scrolling turns selection mode on; refreshEmptyState turns it off again.
                final SelectableBaseAdapter adapter = getSongAdapter();
                if (adapter == null) {
                    return;
                }
                adapter.setSelectable(true);
            }
        });
    }

    @Override
    public void initView() {
        // Finds the header views and hides the more button; bindSlots relies on the fields
        // assigned here, so it must run afterwards.
        resources = WAApplication.instance.getResources();

        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);

        initPTRBox(cview);
        initPageView(cview);

        String titleText = "";
        switch (searchType) {
            case 0:
                titleText = ResourceUtils.getString("search_Song");
                break;
            case 1:
                titleText = ResourceUtils.getString("search_Artist");
                break;
            case 2:
                titleText = ResourceUtils.getString("search_Album");
                break;
            default:
                break;
        }
        titleView.setText(titleText);

        String emptyText = ResourceUtils.getString("search_NO_Result");
        // The "no result" text is set up but hidden here; updateList shows it once it knows
        // whether dataList is empty.
        setEmptyText(cview, emptyText);
        showEmptyView(false);
    }

    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        updateTheme();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // vptrList must be a PullableListViewWithControl or this cast throws; both pull directions
        // are disabled because the results are fixed and cannot refresh or page.
        PullableListViewWithControl pullableListViewWithControl = (PullableListViewWithControl) vptrList;
        pullableListViewWithControl.setCanPullDown(false);
        pullableListViewWithControl.setCanPullUp(false);

        // The adapter must be attached before updateList, since getSongAdapter would otherwise
        // return null and the list would stay unfilled.
        vptrList.setAdapter(createAdapter());
        updateList(searchType, dataList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once and reused afterwards; if it is still attached to an old
        // container it is detached first, because a view can have only one parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_normal_local_music_song_list, null);
        } else if (cview.getParent() != null) {
            ViewParent parent = cview.getParent();
            ((ViewGroup) parent).removeView(cview);
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing these references makes getSongAdapter return null, so handlers or posted tasks
        // that run after destruction stop early.
        cview = null;
        resources = null;
        backButton = null;
        moreButton = null;
        titleView = null;
        emptyTextView = null;
        dlgSongOptions = null;
        vptrBox = null;
        vptrList = null;
        vptrGrid = null;
        vptrView = null;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshEmptyState();
            }
        }
    }

    private void updateTheme() {

    }
}
