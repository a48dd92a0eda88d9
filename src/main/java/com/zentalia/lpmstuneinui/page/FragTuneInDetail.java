/*
 * Shows a TuneIn detail page: a header card for one item (cover, title, follow state, location,
 * description, play button) above a list of its contents. setUrl supplies the pivot id.
 * loadDetailData requests it, and bindHeader fills the header from the first returned item and
 * then requests the header's contents URL. showResult then puts those rows into the list on the
 * main thread. The follow, play, notification and media-info callbacks share currentItem,
 * isFollowing and isPlayingInList, and every showResult and media-info event reruns
 * refreshPlayingState.
 */
package com.zentalia.lpmstuneinui.page;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.linkplaytuneinsdk.LPMSTuneInManager;
import com.zentalia.linkplaytuneinsdk.bean.TuneInHeader;
import com.zentalia.linkplaytuneinsdk.bean.TuneInItemBean;
import com.zentalia.linkplaytuneinsdk.bean.TuneInPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.observer.LPDeviceMediaInfoObservable;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LogUtils;
import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.lpmsrecyclerview.LPRecyclerView;
import com.utils.glide.ImageLoadConfig;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import com.zentalia.lpmstuneinui.view.DetailHeadView;
import com.zentalia.lpmstuneinui.view.MoreTextView;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;

import java.util.List;

import k7.HeaderAdapter;

import callback.TuneInCallback;
import app.callbacks.ListLoadCallback;

import p9.ThreadUtils2;

import ui.tunein.TuneInAdapter;
import app.fragment.view.ViewFactory;
import app.tunein.TuneInUtils;

import v4.AppContext;

import tuneinres.IconRes;
import v6.IdRes;
import tuneinres.ImageRes;
import v6.LayoutRes;
import res.StringRes;

/**
 * TuneIn 详情页面
 */
public class FragTuneInDetail extends FragTuneInBase implements LPDeviceMediaInfoObservable {
    /**
     * Header card added to the adapter as a header row; the header widgets below are all looked up
     * inside it in initViews.
     */
    private DetailHeadView headView;

    /**
     * Whether the extra panel is open. It starts false, which matches the expand label set in
     * initViews, and only toggleExpand changes it.
     */
    private boolean isExpanded;

    /**
     * Wraps pageData so headView sits above the content rows; list refreshes are signalled through
     * this wrapper.
     */
    private HeaderAdapter adapter;
    private TuneInAdapter pageData;

    /**
     * Id sent to requestContents by loadDetailData; it is empty until setUrl is called.
     */
    private String pivotId = "";

    private RelativeLayout expandArea;
    private LinearLayout expandPanel;
    private LinearLayout headerBottomLayout;
    private LinearLayout locationLayout;

    private TextView expandText;
    private TextView locationText;

    private ImageView followIcon;
    private ImageView expandArrow;
    private ImageView coverImage;

    private RelativeLayout followButton;
    private ImageView playButton;
    private TextView titleText;
    private TextView followText;
    private MoreTextView descriptionText;
    private LPRecyclerView recyclerView;
    private ImageView titleIcon;
    private ImageView backButton;

    private ImageLoadConfig imageConfig;

    /**
     * Header item from the last bind that passed bindHeader's checks; null before that, so
     * refreshUI compares track ids only after a header has been bound.
     */
    private TuneInPlayItem currentItem;

    /**
     * Chooses between remove and add when the follow button is clicked.
     */
    private boolean isFollowing;
    /**
     * Set by refreshPlayingState when the device's current track id appears in any loaded list;
     * the play click then skips building a new play list.
     */
    private boolean isPlayingInList;

    /**
     * Handler on the main looper; request callbacks and device notifications post through it so
     * their view changes run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 加载页面数据
     */
    private void loadDetailData() {
        ThreadUtils2.post(new Runnable() {
            @Override
            public void run() {
                // Clearing before re-adding leaves headView as the adapter's only header, even
                // when a reload from refreshUI runs this again.
                adapter.clearHeaderViews();
                adapter.addHeaderView(headView);
                LPMSTuneInManager.getInstance().requestContents(pivotId, new ListLoadCallback() {
                    @Override
                    public void onError(Exception exception) {
                        exception.printStackTrace();
                        postResult(null, false);
                    }

                    @Override
                    public void onSuccess(List list) {
                        // A null or empty reply is handled like an error: showResult gets no data
                        // and isTrackList false, which shows the tip if the list is empty.
                        if (list == null || list.isEmpty()) {
                            postResult(null, false);
                            return;
                        }
                        // Only the first list is used; it carries the header and the item that
                        // bindHeader displays.
                        LPPlayMusicList headData = (LPPlayMusicList) list.get(0);
                        bindHeader(headData);

                    }
                });
            }
        });
    }

    /**
     * 加载歌曲列表
     *
     * @param listUrl
     */
    private void loadTrackList(final String listUrl) {
        // Second request, for the header's contents URL. Both outcomes reach showResult with
        // isTrackList true, so an empty or failed track list never shows the tip.
        LPMSTuneInManager.getInstance().requestContents(listUrl, new ListLoadCallback() {
            @Override
            public void onError(Exception exception) {
                exception.printStackTrace();
                postResult(null, true);
            }

            @Override
            public void onSuccess(List list) {
                postResult(list, true);
            }
        });
    }

    private void buildImageConfig() {
        // Used only for the loading image on the play button: no animation, centre crop, and the
        // loading image also serves as placeholder and error image.
        imageConfig = ImageLoadConfig.with(ImageLoader.defaultConfig)
                .setAnimate(false)
                .setCenterCrop(true)
                .placeholder(ImageRes.loadingImage)
                .error(ImageRes.loadingImage)
                .diskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .build();
    }

    private void showResult(List list, boolean isTrackList) {
        // Hides both the indicator shown by the follow click and the page loading view shown by
        // loadData.
        ThreadUtils2.hideLoading(getActivity());
        dismissLoadingView();
        // The count is read before setData, so it reflects the rows that were there before this
        // result.
        recyclerView.refreshComplete(pageData.getItemCount());
        boolean isMixedView = false;
        boolean isPromptView = false;
        // Layout flags come only from the header of the first list; a missing list or header
        // leaves both false.
        if (list != null && !list.isEmpty()) {
            LPPlayMusicList firstList = (LPPlayMusicList) list.get(0);
            TuneInHeader header2 = null;
            if (firstList != null) {
                header2 = (TuneInHeader) firstList.getHeader();
            }
            if (header2 != null) {
                isMixedView = header2.isMixedView();
                isPromptView = "Prompt".equalsIgnoreCase(header2.getLayout());
            }
        }
        // A Prompt layout removes the header card. Any other layout, including no data at all,
        // re-adds it as the single header and makes it visible.
        if (isPromptView) {
            //Prompt
            headView.setVisibility(View.GONE);
            adapter.clearHeaderViews();
        } else {
            adapter.clearHeaderViews();
            adapter.addHeaderView(headView);
            headView.setVisibility(View.VISIBLE);
        }
        pageData.setData(list, isMixedView);

        adapter.notifyDataSetChanged();
        refreshPlayingState();
        // Example: a failed detail request leaves 0 rows with isTrackList false, so the tip shows
        // with empty text. An empty track list (isTrackList true) shows no tip.
        showTip(pageData.getItemCount() == 0 && !isTrackList, "");
    }

    private void postResult(final List list, final boolean isRefresh) {
        // Moves showResult onto the main thread; the second argument becomes showResult's
        // isTrackList flag.
        mainHandler.post(() -> showResult(list, isRefresh));
    }

    private void bindHeader(LPPlayMusicList headData) {
        LogUtils.info("LPMSTuneInUI", "head data = " + JsonUtils.toJson(headData));
        // A missing header, a missing or empty item list, or a null first item falls back to the
        // empty result.
        if (headData == null || headData.getHeader() == null || headData.getList() == null || headData.getList().isEmpty() || headData.getList().get(0) == null) {
            postResult(null, false);
            return;
        }
        final TuneInHeader tuneInHeader = (TuneInHeader) headData.getHeader();
        // The track list request starts before the header views are filled; its rows arrive later
        // through postResult.
        loadTrackList(tuneInHeader.getPivotsContentsUrl());
        currentItem = (TuneInPlayItem) headData.getList().get(0);
        TuneInItemBean.ActionsBean actionsBean = currentItem.getActions();
        ImageLoader.load(getActivity(), coverImage, currentItem.getTrackImage(), null, null);
        titleText.setText(currentItem.getTrackName());

        // Without a follow action the text is cleared, but isFollowing keeps its earlier value and
        // updateFollowIcon shows that value.
        if (actionsBean != null && actionsBean.getFollow() != null) {
            isFollowing = actionsBean.getFollow().isFollowing();
            followText.setText(actionsBean.getFollow().getFollowText());
        } else {
            followText.setText("");
        }

        updateFollowIcon();
        // A null or empty location hides its row; the description below follows the same rule.
        if (TextUtils.isEmpty(currentItem.getLocationName())) {
            locationLayout.setVisibility(View.GONE);
        } else {
            locationLayout.setVisibility(View.VISIBLE);
            locationText.setText(currentItem.getLocationName());
        }
        if (TextUtils.isEmpty(currentItem.getDescription())) {
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(currentItem.getDescription());
        }
        // Each bind replaces the earlier listener. The follow and play handlers read currentItem
        // and isFollowing when clicked, not when set.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the error callbacks below call hideLoading; after a success the indicator
                // stays until something else hides it, such as showResult after a reload.
                ThreadUtils2.showLoading(getActivity(), 10000L);

                if (isFollowing) {//已经添加到收藏，取消到收藏
                    LPMSTuneInManager.getInstance().removeFavorite(currentItem.getTrackId(), new TuneInCallback() {
                        @Override
                        public void onError() {
                            ToastUtils2.show(AppContext.context, AppContext.getString(StringRes.unfollowFailed));
                            ThreadUtils2.hideLoading(getActivity());
                        }

                        @Override
                        public void onSuccess() {
                            ToastUtils2.show(AppContext.context, AppContext.getString(StringRes.unfollowSucceeded));
                            if (AppContext.accountService != null) {
                                // Remove passes "0" to buildFavoriteItem and add passes "1".
                                AppContext.accountService.updateFavorite(LPMSTuneInManager.getInstance().buildFavoriteItem(currentItem.getTrackId(), "0"));
                            }
                            // Type 5 here and type 4 on add, with the item as payload. If
                            // refreshUI receives it, the matching track id reloads the page, which
                            // rereads isFollowing and runs showResult.
                            NotificationCenter.getInstance().post(LPMSNotification.builder().setSource("newTuneIn")
                                    .setType(5)
                                    .setPayload(JsonUtils.toJson(currentItem))
                                    .build());
                        }
                    });
                } else {// 未添加到收藏, 点击后添加到收藏
                    LPMSTuneInManager.getInstance().addFavorite(currentItem.getTrackId(), new TuneInCallback() {
                        @Override
                        public void onError() {
                            ToastUtils2.show(AppContext.context, AppContext.getString(StringRes.followFailed));
                            ThreadUtils2.hideLoading(getActivity());
                        }

                        @Override
                        public void onSuccess() {
                            ToastUtils2.show(AppContext.context, AppContext.getString(StringRes.followSucceeded));
                            if (AppContext.accountService != null) {
                                AppContext.accountService.updateFavorite(LPMSTuneInManager.getInstance().buildFavoriteItem(currentItem.getTrackId(), "1"));
                            }
                            NotificationCenter.getInstance().post(LPMSNotification.builder().setSource("newTuneIn")
                                    .setType(4)
                                    .setPayload(JsonUtils.toJson(currentItem))
                                    .build());
                        }
                    });
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the device is already playing from this list, the service gets no list and
                // an empty track id. Nothing is sent while the status is TRANSITIONING.
                if (isPlayingInList) {
                    if (AppContext.accountService != null && !"TRANSITIONING".equalsIgnoreCase(AppContext.playStatus)) {
                        AppContext.accountService.play(getActivity(), null, "");
                    }
                } else {
                    // Otherwise a play list is built from the first loaded row and the loaded
                    // header. When the list has none, it falls back to the detail item and detail
                    // header. The call is skipped while isPlaybackLocked is set.
                    TuneInPlayItem itemBean = pageData.getFirstItem();
                    TuneInHeader tuneInHeader1 = pageData.getHeader2();
                    if (itemBean == null) {
                        itemBean = currentItem;
                    }
                    if (tuneInHeader1 == null) {
                        tuneInHeader1 = tuneInHeader;
                    }
                    LPPlayMusicList playMusicList = TuneInUtils.buildPlayMusicList("", itemBean, tuneInHeader1);
                    if (AppContext.accountService != null && !AppContext.isPlaybackLocked) {
                        AppContext.accountService.play(getActivity(), playMusicList, itemBean.getTrackId());
                    }
                }
            }
        });
        expandArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpand();
            }
        });
    }

    private void toggleExpand() {
        if (isExpanded) {
            isExpanded = false;
            expandPanel.setVisibility(View.GONE);
            expandText.setText(AppContext.getString(StringRes.expandLabel));
            expandArrow.setImageResource(IconRes.collapsedArrow);
        } else {
            isExpanded = true;
            expandPanel.setVisibility(View.VISIBLE);
            expandText.setText(AppContext.getString(StringRes.collapseLabel));
            expandArrow.setImageResource(IconRes.expandedArrow);
        }
    }

    private void updateFollowIcon() {
        if (isFollowing) {
            followIcon.setImageResource(IconRes.followedIcon);
        } else {
            followIcon.setImageResource(IconRes.unfollowedIcon);
        }
    }

    /**
     * Runs on the main thread and first resets the button, so a loading background left by an
     * earlier TRANSITIONING pass is cleared.
     */
    private void refreshPlayingState() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                isPlayingInList = false;
                playButton.setBackground(null);

                List<LPPlayMusicList> streams = pageData.getData();
                if (streams != null && !streams.isEmpty()) {
                    // The break below ends only the inner loop, so later lists are still scanned
                    // and a repeated match sets the same icon again. Example: currentTrackId "s1"
                    // with status PLAYING shows playingIcon; with PAUSED it shows playIcon.
                    for (LPPlayMusicList musicList : streams) {
                        if (musicList != null && musicList.getList() != null && !musicList.getList().isEmpty()) {
                            // With no current track id nothing can match, and the button ends as
                            // playIcon.
                            if (!TextUtils.isEmpty(AppContext.currentTrackId)) {
                                for (LPPlayItem item : musicList.getList()) {
                                    if (AppContext.currentTrackId.equalsIgnoreCase(item.getTrackId())) {
                                        isPlayingInList = true;
                                        if ("PLAYING".equalsIgnoreCase(AppContext.playStatus)) {
                                            playButton.setImageResource(ImageRes.playingIcon);
                                        } else if ("TRANSITIONING".equalsIgnoreCase(AppContext.playStatus)) {
                                            ImageLoader.loadResource(AppContext.context, playButton, ImageRes.loadingImage, imageConfig, null);
                                            playButton.setBackgroundResource(ImageRes.loadingBackground);
                                        } else {
                                            playButton.setImageResource(ImageRes.playIcon);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // No match anywhere, or no data, leaves the plain play icon.
                if (!isPlayingInList) {
                    playButton.setImageResource(ImageRes.playIcon);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // Every callback path of the detail and track requests ends in showResult, which removes
        // this loading view.
        showLoadingView();
        loadDetailData();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popFragmentBackStack(FragTuneInDetail.this);
            }
        });
    }

    @Override
    protected void initViews() {
        recyclerView = (LPRecyclerView) contentView.findViewById(IdRes.recyclerView);
        titleIcon = (ImageView) contentView.findViewById(IdRes.titleIcon);
        backButton = (ImageView) contentView.findViewById(IdRes.backButton);
        TextView notificationView = (TextView) contentView.findViewById(IdRes.tipView);
        setTipView(notificationView);

        // pageData holds the rows and HeaderAdapter wraps it; the recycler gets the wrapper, so
        // header rows come first.
        pageData = new TuneInAdapter(new ViewFactory(this));
        adapter = new HeaderAdapter(pageData);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Paging and pull-to-refresh are off, so new content arrives only through loadDetailData.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        headView = new DetailHeadView(getActivity());
        // 添加head view
        adapter.addHeaderView(headView);

        followIcon = (ImageView) headView.findViewById(IdRes.followIcon);
        TextView followTitle = (TextView) headView.findViewById(IdRes.followTitle);
        followTitle.setText(AppContext.getString(StringRes.followTitle));

        coverImage = (ImageView) headView.findViewById(IdRes.coverImage);
        titleText = (TextView) headView.findViewById(IdRes.titleText);
        followText = (TextView) headView.findViewById(IdRes.followText);

        locationLayout = headView.findViewById(IdRes.locationLayout);
        locationText = headView.findViewById(IdRes.locationText);
        descriptionText = headView.findViewById(IdRes.descriptionText);

        followButton = headView.findViewById(IdRes.followButton);
        playButton = headView.findViewById(IdRes.playButton);
        expandArea = headView.findViewById(IdRes.expandArea);
        expandPanel = headView.findViewById(IdRes.expandPanel);
        headerBottomLayout = headView.findViewById(IdRes.headerBottomLayout);
        expandArrow = headView.findViewById(IdRes.expandArrow);
        expandText = headView.findViewById(IdRes.expandText);
        expandText.setText(AppContext.getString(StringRes.expandLabel));

        // Hidden until the first showResult decides whether the layout shows it.
        headView.setVisibility(View.GONE);
        titleIcon.setVisibility(View.VISIBLE);
        buildImageConfig();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragTuneInDetail;
    }

    /**
     * loadDetailData reads pivotId when it runs, so set it before loadData.
     */
    public void setUrl(String pivotId1) {
        this.pivotId = pivotId1;
    }

    @Override
    public void refreshUI(LPMSNotification notification) {
        // The payload is parsed before the type is checked. Type 6 reloads no matter what it
        // holds; other types reload only when it names the same track as currentItem.
        if (notification != null && "newTuneIn".equals(notification.getSource())) {
            LPPlayItem item = JsonUtils.fromJson(notification.getPayload(), TuneInPlayItem.class);
            if (notification.getType() == 6) {
                loadDetailData();
            } else if (item != null && currentItem != null && TextUtils.equals(item.getTrackId(), currentItem.getTrackId())) {
                loadDetailData();
            }
        }
    }


    //当前设备信息变化
    @Override
    public void updateMediaInfo(LPNotification event) {
        //播放列表改变了
        if (event.getType() == LPNotificationType.CURRENT_QUEUE_CHANGED) {
            // Queue changes matter only while the device plays from "newTuneIn"; track source and
            // metadata changes refresh the rows whatever the source.
            if ("newTuneIn".equalsIgnoreCase(AppContext.currentSource)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else if (event.getType() == LPNotificationType.TRACK_SOURCE_CHANGED || event.getType() == LPNotificationType.META_DATA_CHANGED) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // Runs for every event type, including ones not matched above, and posts its own work to
        // the main thread.
        refreshPlayingState();
    }

}
