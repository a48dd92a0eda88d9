/*
 * Shows an artist's albums in a sortable pull-to-refresh grid and opens a detail page for the
 * album tapped. The caller sets the release item, whose artist_id drives the request, and may
 * preload a list with setItems. About 100 ms after the enter animation, a non-empty items list is
 * drawn at once; otherwise VeltabexApi.getArtistAlbums is called and its callback merges the
 * albums into items. Drawing always goes through loadItems, which copies items on a TaskExecutor
 * thread, sorts the copy by the stored discography order and posts it to the adapter. A sort
 * change repeats that step, and TabletConfig events from EventBus reset the grid columns.
 */
package com.galsaza.view.pagesmsccontent.veltabex.discography;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.veltabex.VeltabexApi;
import app.veltabex.adapter.ArtistAlbumAdapter;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;
import com.zentalia.lpmdpkit.utils.TaskExecutor;
import com.zentalia.wiimu.common.widget.tablet.TabletConfig;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.artist.ArtistAlbumItem;
import com.galsaza.model.veltabex.artist.ArtistAlbumTracks;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexSortBase;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import popup.SortPopupWindow;

import v4.AppContext;

public class FragDiscographyDetail extends FragVeltabexSortBase {

    private Resources resources = null;
    private TextView titleView = null;
    private Button backButton = null;
    private ImageView sortButton;
    private Button moreButton;

    // empty
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;

    // Handler
    private Handler handler = new Handler();

    private ArtistAlbumAdapter adapter = null;
    /**
     * Starts as an empty list and keeps the albums in the order received; the adapter only ever
     * gets sorted copies of it.
     */
    private List items = new ArrayList();
    private VeltabexNewReleasesItem releaseItem = null;
    /**
     * This field is private and never changed, so each request starts at 0 and the callback's
     * offset == 0 test always holds.
     */
    private int offset = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_discography_detail;
    }

    @Override
    public void onSortSettingChanged(boolean isAsc) {
        // Re-sorts and redraws the list already held without a new request; the isAsc flag is not
        // read here.
        loadItems();
    }
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        sortButton = (ImageView) cview.findViewById(R.id.vnext);

        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);

        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);

        // The column count comes from the tablet layout settings, and onSubscribeEvent resets it
        // when a TabletConfig event arrives.
        gridView.getRefreshableView().setNumColumns(TabletUtils.getColumnCount());
        titleView.setText(ResourceUtils.getString("veltabex_Discography"));

        showEmptyView(false);

        initPageView(cview);

        moreButton.setVisibility(View.INVISIBLE);
        sortButton.setVisibility(View.VISIBLE);

        // The sort icon is made square, with both sides at width_28, and gets a width_10 right
        // margin.
        int height = AppContext.resources.getDimensionPixelSize(R.dimen.width_28);
        RelativeLayout.LayoutParams headerRightItemLayoutParams = (RelativeLayout.LayoutParams) sortButton.getLayoutParams();

        headerRightItemLayoutParams.rightMargin = AppContext.resources.getDimensionPixelSize(R.dimen.width_10);

        headerRightItemLayoutParams.height = height;
        headerRightItemLayoutParams.width = height;

        sortButton.setLayoutParams(headerRightItemLayoutParams);

        sortButton.setImageResource(R.drawable.select_lpms_detail_header_sort);

        // The adapter starts empty; rows appear only when showItems passes it a sorted copy.
        adapter = new ArtistAlbumAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppConfig.musicSourceDialogEnabled) {
                    dismissMusicSourceSpecialDialog();
                }
                if (FragDiscographyDetail.this.getParentFragment() != null) {
                    com.zentalia.baseui.FragmentNavigator.popFragmentBackStack(FragDiscographyDetail.this.getParentFragment());
                } else {
                    FragmentNavigator.popTopFragment(getActivity());
                }
            }
        });

        // The popup is given the same veltabex_discography_order key that loadItems reads to pick
        // the sort.
        sortButton.setOnClickListener(this::onSortClick);

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pulling up only ends the refresh indicator; no further page is fetched.
                gridView.onRefreshComplete();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Posted to the handler, so the adapter's list is read when the post runs. The
                // size check skips taps on a position that the list no longer holds.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        List items = adapter.getItems();
                        if (items != null && items.size() > position) {
                            // The adapter's list is indexed rather than items, because its order
                            // follows the current sort. The album becomes a release item with
                            // itemType 2 before the detail fragment receives it.
                            ArtistAlbumTracks item = (ArtistAlbumTracks) items.get(position);
                            VeltabexNewReleasesItem releaseItem = item.coverReleaseItem(item);
                            releaseItem.itemType = 2;
                            FragVeltabexDetail fragVeltabexDetail = new FragVeltabexDetail();
                            fragVeltabexDetail.setCurrentItem(releaseItem);
                            // When nested, the detail page replaces this one inside the parent
                            // fragment; otherwise it goes into the activity's R.id.vfrag
                            // container.
                            if (FragDiscographyDetail.this.getParentFragment() != null) {
                                com.zentalia.baseui.FragmentNavigator.replaceFragment(FragDiscographyDetail.this.getParentFragment(), fragVeltabexDetail, true);
                            } else {
                                FragTabBackBase.replaceFrag(getActivity(), R.id.vfrag, fragVeltabexDetail, true);
                            }
                        }
                    }
                });
            }
        });
    }

    private void onSortClick(View view) {
        SortPopupWindow.show(this, "veltabex_discography_order");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        gridView.setJustScrolling(false);
        // Only a pull from the bottom end triggers the refresh indicator, whose text is drawn in
        // the theme's title colour.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(
                ColorStateList.valueOf(ThemeColors.titleTextColor)
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so TabletConfig events sent
        // while it is stopped are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the grid can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("NotifyDataSetChanged")
    public void onSubscribeEvent(TabletConfig event) {
        TabletUtils.setPullToRefreshGridColumns(gridView);
    }

    @Override
    protected void onAnimationFinished() {
        // Runs 100 ms after the enter animation. A preloaded list is sorted and shown; otherwise
        // albums are fetched.
        handler.postDelayed(new Runnable(){

            @Override
            public void run() {
                if(items != null && items.size() > 0){
                    loadItems();
                }else{
                    requestAlbums();
                }
            }
        }, 100);
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setReleaseItem(VeltabexNewReleasesItem releaseItem) {
        this.releaseItem = releaseItem;
    }

    protected void showEmptyView(boolean isShow) {
        if (isShow) {
            emptyLayout.setVisibility(View.VISIBLE);
            String embtyText = ResourceUtils.getString("veltabex_No_Results");
            emptyTextView.setText(embtyText);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) return;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    /**
     * Orders newest first, because Long.compare(bTime, aTime) reverses the natural order; for
     * example, a at 100 and b at 200 gives 1, so b comes first. Anything that is not
     * ArtistAlbumTracks counts as time 0, so it falls after every item with a positive time.
     */
    private static int compareByReleaseDate(VeltabexBaseItem a, VeltabexBaseItem b) {
        long aTime = 0;
        long bTime = 0;
        int compare;

        if (a instanceof ArtistAlbumTracks) {
            ArtistAlbumTracks semA = (ArtistAlbumTracks) a;
            aTime = semA.getReleasedAt();
        }

        if (b instanceof ArtistAlbumTracks) {
            ArtistAlbumTracks semA = (ArtistAlbumTracks) b;
            bTime = semA.getReleasedAt();
        }

        compare = Long.compare(bTime, aTime);
        return compare;
    }

    private void loadItems() {
        TaskExecutor
                .getInstance()
                .execute(() -> {
                    // Sorting a copy keeps items in the order received, so any order other than 1
                    // shows that original order again.
                    List all = new ArrayList(items);

                    int sort = VeltabexPlayHelper.getSortOrder("veltabex_discography_order");
                    // Only order 1 sorts; any other stored value leaves the copy as it was
                    // received.
                    switch (sort) {
                        // 1: newest release first
                        case 1:
                            all.sort((Comparator<VeltabexBaseItem>) (a, b) -> compareByReleaseDate(a, b));
                            break;
                    }

                    if (handler == null) return;
                    // The sorted copy is handed back to the handler for the adapter.
                    handler.post(() -> showItems(all));
                });
    }

    private void showItems(List items) {
        // The empty view follows the full items field, while the adapter receives the list passed
        // in.
        if (this.items == null || this.items.size() == 0) {
            showEmptyView(true);
        } else {
            showEmptyView(false);
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void requestAlbums() {
        // Hides any earlier empty view while the loading indicator is up.
        showEmptyView(false);
        if (AppConfig.musicSourceDialogEnabled) {
            musicSourceDialogItem.cxt = getActivity();
            musicSourceDialogItem.message = ResourceUtils.getString("");
            musicSourceDialogItem.visible = true;
            musicSourceDialogItem.bNavigationBackClick = true;
            musicSourceDialogItem.bAutoDefineDialog = true;
            showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
        } else {
            showLoadingView();
        }
        // Without a release item, no request is sent.
        if (releaseItem != null) {
            // Asks for up to 500 entries of type "albums" for the release's artist, starting at
            // offset.
            VeltabexApi.getArtistAlbums(releaseItem.artist_id, "albums", offset, 500, loadCallback);
        }
    }

    VeltabexApi.ApiCallback loadCallback = new VeltabexApi.ApiCallback() {

        @Override
        public void onError(Throwable e, int errorType) {

            // On failure the spinner stops, and the current items are re-sorted and drawn before
            // the loading UI is dismissed, which shows the empty view if nothing had been loaded.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    gridView.onRefreshComplete();
                    loadItems();
                    if (AppConfig.musicSourceDialogEnabled) {
                        dismissMusicSourceSpecialDialog();
                    } else {
                        dismissLoadingView();
                    }
                }
            });
        }

        @Override
        public void onSuccess(List firstPageItems) {

            // Only the UI teardown is posted; the merge below runs at once on the delivering
            // thread, before loadItems copies items.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    gridView.onRefreshComplete();
                    if (AppConfig.musicSourceDialogEnabled) {
                        dismissMusicSourceSpecialDialog();
                    } else {
                        dismissLoadingView();
                    }
                }
            });
            // Only the first ArtistAlbumItem of the page is read, and its mArtistAlbumTrackses
            // list replaces an empty items or is appended to a non-empty one; for example, 4 held
            // plus 6 new gives 10. A null page at offset 0 or an empty page changes nothing.
            if (offset == 0 && firstPageItems == null) {

            } else if (firstPageItems.size() > 0) {
                if (items != null && items.size() > 0) {
                    items.addAll(((ArtistAlbumItem) firstPageItems.get(0)).mArtistAlbumTrackses);
                } else {
                    items = ((ArtistAlbumItem) firstPageItems.get(0)).mArtistAlbumTrackses;
                }
            }
            // Re-sorts and redraws in every case, so an empty result ends in the empty view.
            loadItems();

        }
    };
}
