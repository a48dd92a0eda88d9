/*
 * Shows one named song queue (favourites, USB disk or local) in a ListView. A header row at the
 * top holds a blurred banner, a play toggle and a preset button. onCreateView runs initView,
 * bindSlots and initUtils, in that order, and initView builds the header and the first adapter
 * through refreshAdapter. onResume then reloads items through resumePlayback according to
 * queueName. queueName and detailTitle are set through setters and saved in the instance state
 * bundle. The list's adapter is fetched back from the ListView, which wraps it in a
 * HeaderViewListAdapter once the header is added. Playback goes through the application's current
 * device and its DeviceService: the play button either flips the transport state or starts the
 * whole queue through PlaybackQueueHelper.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.dlg.SongOptionsDialog;

import audio.SourceConstants;
import blur.BannerBlur;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import config.AppConfig;
import config.ThemeColors;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragTabMusicFolderList extends FragTabLocBase {

    private ListView listView;
    private TextView titleView = null;
    private String detailTitle = "";
    private Button backButton;
    private Button moreButton;
    private String queueName;

    /**
     * headView is null until initView inflates the header. updatePlayIcon and refreshEmptyState
     * test for null before they touch the header or hide the list.
     */
    private View headView = null;
    private ImageView headBgImage = null;
    private ImageView playImage = null;
    private ImageView presetImage = null;
    RelativeLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyText;
    TextView emptyTipText;
    Drawable playlistDrawable;
    /**
     * The handler is created with the fragment, so it is bound to the looper of the thread that
     * constructs it. It carries both the posted adapter updates and the 5-second loading timeout.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    View headerView;

    /**
     * Holds the adapter from the latest refreshAdapter call. update() uses this field, while most
     * other methods take the adapter back from the ListView.
     */
    private AlbumInfoAdapter adapter;


    /**
     * When the current device is playing a track from this queue, the button cycles STOPPED to
     * play, PLAYING to pause, and PAUSED_PLAYBACK to play. Any other status string is written back
     * unchanged. When the device is not playing this queue, the whole stored queue starts from
     * index 0.
     */
    private void togglePlay() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return;

        DeviceInfoExt devInfo = deviceItem.devInfoExt;
        if (isPlayingThisList()) {
            String desc = devInfo.getDlnaPlayStatus();
            if (desc.equals("STOPPED")) {

                DeviceService amp = WAApplication.instance.getServerProvider();
                if (null == amp)
                    return;

                amp.play();
                desc = "PLAYING";
            } else if (desc.equals("PLAYING")) {
                DeviceService amp = WAApplication.instance.getServerProvider();
                if (null == amp)
                    return;

                amp.pause();
                desc = "PAUSED_PLAYBACK";
            } else if (desc.equals("PAUSED_PLAYBACK")) {
                DeviceService amp = WAApplication.instance.getServerProvider();
                if (null == amp)
                    return;

                amp.play();
                desc = "PLAYING";
            }

            // The expected state is stored locally straight away, so the icon and the next toggle
            // act on it without waiting for the device to report back.
            devInfo.setDlnaPlayStatusByLocal(desc);
            updatePlayIcon(desc);
        } else {

            // The queue is named after queueName, or "MyFavouriteQueue" when that is empty. Its
            // Source is always "MyFavouriteQueue", whatever the name.
            List<AlbumInfo> items = albumAction.getAlbumInfos(queueName);
            List<AlbumInfo> list = AlbumUtils.resolveAlbumUris(items);

            SourceItemBase queue = new SourceItemBase();
            queue.Name = queueName;
            if (TextUtils.isEmpty(queue.Name))
                queue.Name = "MyFavouriteQueue";

            queue.Source = "MyFavouriteQueue";
            queue.SearchUrl = "";
            queue.isRadio = false;
            PlaybackQueueHelper.playSourceList(queue, list, 0);
            withWaiting3sShowing();
        }
    }

    /**
     * Shows a toast and stops when no playable songs are listed. Otherwise it builds a
     * PresetModeItem titled with detailTitle and hands it to doPresetAlbums. For example, a title
     * of "Road" gives the queue name "WiimuCustomList_Road".
     */
    private void playPresetList() {
        List<AlbumInfo> listTmp = getPlayableAlbums();

        if (listTmp == null || listTmp.isEmpty()) {
            Toast.makeText(getActivity(), ResourceUtils.getString("idea_home_toast_001"), Toast.LENGTH_LONG).show();
            return;
        }

        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        for (AlbumInfo info : listTmp) {
            if (info.playUri.trim().length() <= 0)
                continue;
            if (info.getSourceType().equals(SourceConstants.LOCAL_QUEUE)) {
                if (AppConfig.enableLocalPresets) {
                    list.add(info);
                    continue;
                }
                Toast.makeText(getActivity(), ResourceUtils.getString("idea_home_toast_001"), Toast.LENGTH_LONG).show();
                return;
            }

            list.add(info);
        }

        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = cview;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = detailTitle;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = "";

        // The preset takes its album list from a fresh getPlayableAlbums call, so the same filter
        // rules apply to it.
        item.albumlist = getPlayableAlbums();

        item.queueName = "WiimuCustomList_" + detailTitle;
        item.sourceType = "WiimuCustomList";
        item.isRadio = false;

        doPresetAlbums(item);
    }

    /**
     * Unwraps the HeaderViewListAdapter that addHeaderView puts around the real adapter, then
     * keeps only songs whose playUri is not blank after trimming. LOCAL_QUEUE songs are kept only
     * while enableLocalPresets is on. Example: the items "a", " " and a local "b", with the flag
     * off, give ["a"].
     */
    private List<AlbumInfo> getPlayableAlbums() {
        AlbumInfoAdapter adapter;
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            adapter = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        } else {
            adapter = (AlbumInfoAdapter) listView.getAdapter();
        }

        List<AlbumInfo> listTmp = adapter.getItems();

        List<AlbumInfo> list = new ArrayList<AlbumInfo>();
        for (int i = 0; i < listTmp.size(); i++) {
            if (listTmp.get(i).playUri.trim().length() <= 0)
                continue;
            else {
                if (listTmp.get(i).getSourceType().equals(SourceConstants.LOCAL_QUEUE)) {
                    if (AppConfig.enableLocalPresets)
                        list.add(listTmp.get(i));
                } else
                    list.add(listTmp.get(i));
            }
        }
        return list;
    }

    /**
     * Compares the current device's album playUri with each stored album of this queue and returns
     * true on the first match. An empty queue or no current device gives false.
     */
    private boolean isPlayingThisList() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return false;

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        List<AlbumInfo> listAlbum = albumAction.getAlbumInfos(queueName);

        for (int i = 0; i < listAlbum.size(); i++) {
            if (deviceInfoExt.albumInfo.playUri.equals(listAlbum.get(i).playUri)) {
                return true;
            }
        }

        return false;
    }

    private void playLocalQueue() {
    }

    /**
     * Loads the stored albums into the adapter. The source type is not "USBDiskQueue", so their
     * album art URIs are filled in.
     */
    private void playFavouriteQueue() {

        updateQueueAdapter("MyFavouriteQueue", albumAction.getAlbumInfos(queueName));
    }

    /**
     * Shows the loading view, with a 5-second timeout that hides it if no answer comes. When no
     * server provider exists, the method returns and only that timeout dismisses the view.
     */
    private void playUsbQueue() {

        showLoadingView();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
            }
        }, 5000);

        DeviceService amp = WAApplication.instance.getServerProvider();
        if (null == amp)
            return;

        amp.browseCurrentQueue(new DeviceService.PlayQueueCallback() {
            @Override
            public void onSuccess(SourceCurrentQueueItem src) {

                // removeCallbacksAndMessages(null) clears every pending runnable on this handler,
                // not just the timeout, so adapter updates posted but not yet run are dropped as
                // well.
                handler.removeCallbacksAndMessages(null);
                dismissLoadingView();

                // A null tracksList leaves the list showing what it had before.
                if (null != src.tracksList) {
                    updateQueueAdapter("USBDiskQueue", src.tracksList);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                handler.removeCallbacksAndMessages(null);
                dismissLoadingView();
            }
        });
    }

    /**
     * Chooses how to reload by queueName. A server provider must exist, and queueName must be
     * non-null, because equals is called on it.
     */
    private void resumePlayback() {
        DeviceService amp = WAApplication.instance.getServerProvider();
        if (null == amp)
            return;

        if (queueName.equals(SourceConstants.LOCAL_QUEUE)) {
            playLocalQueue();
        } else if (queueName.equals("USBDiskQueue")) {
            playUsbQueue();
        } else {
            playFavouriteQueue();
        }
    }

    /**
     * Requests a bitmap sized menuMarginTop by the width_150 dimension from the first stored
     * album's art. On success the bitmap goes through BannerBlur into the header stretched with
     * FIT_XY, and on error the default banner is shown. The queue needs at least one album, and
     * refreshEmptyState only calls this when it has one.
     */
    private void loadHeaderImage() {
        int width = WAApplication.instance.menuMarginTop;
        int height = (int) WAApplication.appResources.getDimension(R.dimen.width_150);

        ImageLoadConfig.OverrideSize os = new ImageLoadConfig.OverrideSize(width, height);
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                .setSkipMemoryCache(false).setAsBitmap(true)
                .setPlaceHolderResId(R.drawable.global_banner)
                .setErrorResId(R.drawable.global_banner)
                .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                .setSize(os).build();

        AlbumInfo album = (AlbumInfo) albumAction.getAlbumInfos(queueName).get(0);
        GlideMgtUtil.loadBitmap(getContext(), album.albumArtURI, config, new BitmapLoadingListener() {
            @Override
            public void onError() {
                ImageLoader.loadResource(headBgImage, getActivity(), R.drawable.global_banner);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                BannerBlur.setBlurredBannerScaled(headBgImage, bitmap, ImageView.ScaleType.FIT_XY);
            }
        });
    }

    /**
     * Updates the empty state first, then attaches a brand-new adapter filled from the stored
     * albums. The adapter field and the list therefore hold the same object afterwards.
     */
    public void refreshAdapter() {
        if (listView == null) {
            return;
        }
        refreshEmptyState();
        adapter = createAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Posts to the handler so callbacks from other threads can call it. USB tracks get their
     * sourceType overwritten on the very objects passed in. Album art URIs are filled only for
     * sources other than USB.
     */
    public void updateQueueAdapter(final String sourceType, final List<AlbumInfo> albums) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (albums != null) {

                    List<AlbumInfo> alInfos = new ArrayList<>();
                    List<AlbumInfo> orgAlbums = albums;

                    for (int i = 0; i < orgAlbums.size(); i++) {
                        AlbumInfo album = orgAlbums.get(i);

                        if (sourceType.equals("USBDiskQueue"))
                            album.sourceType = sourceType;

                        alInfos.add(album);

                        System.out.println();
                    }

                    AlbumInfoAdapter adapter;
                    if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                        adapter = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
                    } else {
                        adapter = (AlbumInfoAdapter) listView.getAdapter();
                    }

                    adapter.setItems(alInfos);

                    if (!sourceType.equals("USBDiskQueue")) {
                        adapter.fillAlbumArtUris();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * The empty layout is shown exactly when the queue has no albums. With albums and a current
     * device, the list is shown, the play icon follows the device (or STOPPED when another list is
     * playing), and the header banner is loaded. With albums but no device, it returns before any
     * of that.
     */
    private void refreshEmptyState() {

        List<AlbumInfo> listAlbum = albumAction.getAlbumInfos(queueName);
        if (listAlbum.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        if (listAlbum.size() > 0) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem == null)
                return;

            DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;

            listView.setVisibility(View.VISIBLE);
            if (isPlayingThisList()) {
                String desc = deviceInfoExt.getDlnaPlayStatus();
                updatePlayIcon(desc);
            } else {
                updatePlayIcon("STOPPED");
            }
            loadHeaderImage();
        } else {

            // The list is hidden only once the header exists.
            if (headView != null) {
                listView.setVisibility(View.GONE);
            }
            emptyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Both STOPPED and PAUSED_PLAYBACK show the pause drawable, and PLAYING shows the play
     * drawable. Unknown strings leave the icon as it is, and nothing changes before the header is
     * built.
     */
    private void updatePlayIcon(String status) {
        if (headView != null) {
            if (status.equals("STOPPED")) {
                playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
            } else if (status.equals("PLAYING")) {
                playImage.setImageResource(R.drawable.select_icon_mymusic_play);
            } else if (status.equals("PAUSED_PLAYBACK")) {
                playImage.setImageResource(R.drawable.select_icon_mymusic_pause);
            }
        }
    }

    /**
     * Must run after initView, because it uses presetImage from the header. With a centred play
     * button, the preset button turns INVISIBLE and keeps its space; otherwise it turns GONE.
     * enableLocalPresets then overrides either one to VISIBLE.
     */
    @Override
    public void initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true);
        ViewUtils.applyStyle((ViewGroup) cview);

        if (AppConfig.centeredPlayButton) {
            presetImage.setVisibility(View.INVISIBLE);
        } else {
            presetImage.setVisibility(View.GONE);
        }
        if (AppConfig.enableLocalPresets) {
            presetImage.setVisibility(View.VISIBLE);
        }

        updateTheme();
    }

    /**
     * Tints the empty-state image with the theme hint colour. With the centred play button flag
     * on, it adds CENTER_IN_PARENT and clears ALIGN_PARENT_BOTTOM and LEFT_OF by setting them to
     * 0, so the button moves to the middle of the header.
     */
    private void updateTheme() {
        if (playlistDrawable != null) {
            int colors = ThemeColors.hintTextColor;
            Drawable dtmp = ResourceUtils.tintDrawable(WAApplication.instance, playlistDrawable, colors);
            if (dtmp != null)
                emptyImage.setImageDrawable(dtmp);
        }

        cview.findViewById(R.id.emtpy_layout).setBackgroundColor(resources.getColor(R.color.transparent));

        if (AppConfig.centeredPlayButton) {
            if (playImage != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playImage.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                params.addRule(RelativeLayout.LEFT_OF, 0);
                playImage.setLayoutParams(params);
            }
        }
    }

    /**
     * Builds an adapter over the stored albums of queueName. The more button fills the song
     * options dialog, turning on delete, favourite and singer, and album only when the song's
     * album name is non-blank. Tapping a row plays the whole list starting at the tapped position.
     */
    AlbumInfoAdapter createAdapter() {
        AlbumInfoAdapter adp = new AlbumInfoAdapter(getActivity());
        adp.setDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);
        adp.setItems(albumAction.getAlbumInfos(queueName));
        adp.setMoreClickListener(new AlbumInfoAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int pos, List list) {
                List<AlbumInfo> items = list;
                setAlbumInfos(items, pos);
                setDelOption(true);
                setFavoriteOption();
                setSingerOption(true);
                if (items.get(pos).album == null || items.get(pos).album.trim().length() == 0)
                    setAlbumOption(false);
                else {
                    setAlbumOption(true);
                }
                showDlg(listView);
            }
        });
        adp.setItemClickListener(new AlbumInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, List items) {
                // The items to play are read back from the adapter attached to the list, not from
                // the callback argument, so the adapter's current contents are what gets queued.
                AlbumInfoAdapter adapter;
                if (listView.getAdapter() instanceof HeaderViewListAdapter) {
                    adapter = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
                } else {
                    adapter = (AlbumInfoAdapter) listView.getAdapter();
                }
                List<AlbumInfo> items2 = adapter.getItems();
                List<AlbumInfo> items3 = AlbumUtils.resolveAlbumUris(items2);

                SourceItemBase queue = new SourceItemBase();
                queue.Name = queueName;
                if (TextUtils.isEmpty(queue.Name))
                    queue.Name = "MyFavouriteQueue";

                queue.Source = "MyFavouriteQueue";
                queue.SearchUrl = "";
                queue.isRadio = false;

                PlaybackQueueHelper.playAlbumList(queue, items3, pos);
                withWaiting3sShowing();
            }
        });
        return adp;
    }

    /**
     * The order matters here: views are looked up, initPageView adjusts the title bar, the header
     * is rebuilt, and refreshAdapter runs last.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.vheader);
        listView = (ListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        this.emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyImage = (ImageView) cview.findViewById(R.id.img_empty);
        emptyText = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTipText = (TextView) cview.findViewById(R.id.emtpy_textview_tip2);

        playlistDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_myplaylists_001_an");
        emptyText.setText(ResourceUtils.getString("mymusic_You_haven_t_added_any_songs_yet"));
        emptyText.setTextColor(ThemeColors.titleTextColor);

        String str = HtmlTips.getBrowseTip();
        if (!StringUtils.isBlank(str)) {
            emptyTipText.setText(Html.fromHtml(str, HtmlTips.getResourceImageGetter(getActivity()), null));
        }

        titleView.setText(detailTitle);

        initPageView(cview);

        // When the view is kept and re-entered, the old header is removed and the adapter cleared
        // first, so the list never carries two headers.
        if (headView != null) {
            listView.removeHeaderView(headView);
            listView.setAdapter(null);
        }
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.item_favorite_head_layout, null);
        int width = WAApplication.instance.menuMarginTop;
        // Header height is two fifths of its width
        int height = width * 2 / 5;

        // With a menuMarginTop width of 1080, the header is 432 pixels high.
        headView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        headBgImage = (ImageView) headView.findViewById(R.id.vhead_favorite_bg);
        playImage = (ImageView) headView.findViewById(R.id.vplay);
        presetImage = (ImageView) headView.findViewById(R.id.vpreset);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlay();
            }
        });
        presetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPresetList();
            }
        });

        // Adding the header makes the list wrap its adapter in a HeaderViewListAdapter, which is
        // why other methods unwrap it.
        listView.addHeaderView(headView);

        refreshAdapter();
    }

    /**
     * Long clicks are turned off. The back button pops the parent fragment's back stack when this
     * fragment is nested, and otherwise pops the top fragment of the activity.
     */
    @Override
    public void bindSlots() {
        listView.setLongClickable(false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getParentFragment() != null) {
                    FragmentNavigator.popFragmentBackStack(getParentFragment());
                } else {
                    com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(getActivity());
                }
            }
        });
    }

    /**
     * Must be called before the view is created, because initView reads the title only once.
     */
    public void setDetailTitle(String detailTitle2) {
        detailTitle = detailTitle2;
    }

    /**
     * Runs the same match as isPlayingThisList, then sets the icon from the device status, or to
     * STOPPED when another list is playing.
     */
    public void updatePlayStatus() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return;

        DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
        boolean isPlaying = false;
        List<AlbumInfo> listAlbum = albumAction.getAlbumInfos(queueName);
        for (int i = 0; i < listAlbum.size(); i++) {
            if (deviceInfoExt.albumInfo.playUri.equals(listAlbum.get(i).playUri)) {
                isPlaying = true;
                break;
            }
        }

        if (isPlaying) {
            String desc = deviceInfoExt.getDlnaPlayStatus();
            updatePlayIcon(desc);

        } else {
            updatePlayIcon("STOPPED");
        }

    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    /**
     * Restores the queue name and title saved in onSaveInstanceState, using the same "QueueName"
     * and "detailTitle" keys.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            queueName = savedInstanceState.getString("QueueName");
            detailTitle = savedInstanceState.getString("detailTitle");
        }
    }

    /**
     * The inflated view is kept across view recreation and detached from its old parent first,
     * since a view can have only one parent. The init steps run again each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the queue every time the fragment returns to the foreground.
        resumePlayback();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("QueueName", queueName);
        outState.putString("detailTitle", detailTitle);
    }

    /**
     * After the base class deletes, the dialog's selected entry is removed from the dialog's item
     * list. The menu bars are notified, the empty state is recomputed, and the list adapter is
     * told its data changed.
     */
    @Override
    public void optionDel() {
        super.optionDel();
        BaseAdapter adapter;
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            adapter = (AlbumInfoAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        } else {
            adapter = (AlbumInfoAdapter) listView.getAdapter();
        }
        SongOptionsDialog dlgSongOptions = this.dlgSongOptions;
        dlgSongOptions.items.remove(dlgSongOptions.position);
        MenuSlideModel.getInstance().notifyLocMusicBars();
        refreshEmptyState();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateThemeWisound() {
    }

    /**
     * A fragment-hide message reloads the stored albums into the adapter field on the handler's
     * thread. A skin change calls updateThemeWisound.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            List<AlbumInfo> items = albumAction.getAlbumInfos(queueName);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (data instanceof SkinConstants) {
            updateThemeWisound();
        }
    }

}
