/*
 * Shows the current device's playback queue as a list and lets the user play, delete or save its
 * tracks. onCreate registers the activity with two shared observable models, finds the views,
 * binds listeners and tints icons. Each onResume posts refreshPlayQueue. For local, network, Samba
 * and QPlay media it fetches the queue through PlaybackQueueHelper; for Spotify it shows only a
 * header row. The tracks live in queueItems, which the adapter reads directly, and currentPosition
 * holds the playing index counted from 1. Observer messages about the play index or queue changes
 * update currentPosition and repaint the list through the handler.
 */
package com.galsaza.view.pagesmsccenter;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.ResultCallback;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.action.skin.SkinConstants;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DeviceService;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import config.AppConfig;
import config.ThemeColors;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import app.ui.pageheader.PageThemer;
import app.ui.pageheader.PageViewInitializer;
import app.playback.StreamServiceManager;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

/**
 * The activity is its own Observer and is registered in onCreate. update may be called on whatever
 * thread notifies, so every list change is posted to the handler.
 */
public class CurrPlayListActivity extends LoadingActivity implements Observer, PageViewInitializer {

    private ListView listView;
    private Button more = null;
    TextView headerView;
    private TextView titleView;
    private View parentView;
    private Button backButton = null;
    private TextView emptyView = null;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper, and
     * everything posted to it runs on the UI thread.
     */
    private Handler handler = new Handler();
    private BaseAdapter adapter = null;
    /**
     * Raw list of AlbumInfo rows. The adapter, findIndexByUri, deleteItem and saveAsPreset all
     * read this same instance, so clearing or removing here changes what the list shows on its
     * next redraw.
     */
    private List queueItems = new ArrayList();
    private String headerText = "";
    private Resources resources = null;
    private boolean isPrimeSource;
    private LinearLayout cancelLayout;
    private TextView cancelText;
    private SourceCurrentQueueItem currentQueueItem;
    /**
     * Index of the playing track counted from 1, so row currentPosition - 1 is highlighted. 0
     * means no known track.
     */
    private int currentPosition = 0;

    /**
     * Each icon is tinted only when both the wrapped drawable and the colour list were built.
     * Otherwise the button keeps its layout background.
     */
    private void applyThemeColors() {
        if (emptyView != null)
            emptyView.setTextColor(ThemeColors.titleTextColor);
        Drawable icon = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_msc_preset));
        ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.surfaceColor, ThemeColors.hintTextColor);
        if (colorStateList != null && icon != null) {
            Drawable drawable = ResourceUtils.tintDrawable(icon, colorStateList);
            more.setBackground(drawable);
        }

        icon = ResourceUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_close));
        colorStateList = ResourceUtils.createColorStateList(ThemeColors.surfaceColor, ThemeColors.hintTextColor);
        if (colorStateList != null && icon != null) {
            Drawable drawable = ResourceUtils.tintDrawable(icon, colorStateList);
            backButton.setBackground(drawable);
        }
        RelativeLayout vcontent = findViewById(R.id.vcontent);
        if (AppConfig.customBackground) {
        }
    }

    /**
     * Posted from onResume so the queue reload runs after the current UI pass rather than inside
     * the lifecycle call.
     */
    final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshPlayQueue();
        }
    };


    /**
     * Uses the views found in initViews, so onCreate must call initViews first. The cancel row may
     * be absent from the layout, hence its null check.
     */
    public void bindListeners() {
        more.setOnClickListener(view -> CurrPlayListActivity.this.onMoreClick(view));

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        if (cancelLayout != null) {
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        // The list position is passed straight to playItem, which checks it against queueItems.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterview, View view, int position, long id) {
                playItem(position);
            }

        });
    }

    /**
     * Linear scan comparing trimmed URIs, so stray surrounding whitespace on either side still
     * matches. It returns 0 both for a match on the first row and for no match at all, including
     * an empty list.
     */
    public int findIndexByUri(String uri) {
        int targetLoc = 0;
        for (int i = 0; i < queueItems.size(); i++) {
            if (((AlbumInfo) queueItems.get(i)).playUri.trim().equals(uri.trim())) {
                targetLoc = i;
                break;
            }
        }
        return targetLoc;
    }

    public void setupTheme() {
        applyThemeColors();
    }


    /**
     * Must run after setContentView, since every lookup goes through findViewById. The preset
     * button starts hidden and refreshHeaderView shows it later for Spotify.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();
        more = (Button) findViewById(R.id.vmore);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        emptyView = (TextView) findViewById(R.id.emtpy_textview);
        listView = (ListView) findViewById(R.id.vlist);
        cancelLayout = (LinearLayout) findViewById(R.id.cancel_btn);
        cancelText = (TextView) findViewById(R.id.btn_cancel);
        more.setVisibility(View.GONE);
        emptyView.setText(ResourceUtils.getString("playview_No_playlist_info_available"));
        titleView.setText(ResourceUtils.getString("playview_Current"));
        parentView = findViewById(R.id.vparentview);
        // The page header styling is delegated to PageThemer, applied to the root view found just
        // above.
        initPageView(parentView);
        emptyView.setText(ResourceUtils.getString("playview_No_playlist_info_available"));
    }


    /**
     * A new adapter is built each time the list is reset, and it is assigned to the adapter field
     * as well as returned. refreshAdapter and the observer callbacks notify whichever adapter was
     * built last.
     */
    private BaseAdapter createAdapter() {
        adapter = new BaseAdapter() {
            public int getCount() {
                return queueItems.size();
            }

            // Returns the position, not the AlbumInfo. Callers get the track through queueItems
            // instead.
            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            // The position is captured in the delete listener, so each recycled row is rebound on
            // every call to point at its current index.
            public View getView(final int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = LayoutInflater.from(CurrPlayListActivity.this).inflate(R.layout.item_current_playing_queue, null);
                }
                final ImageView pic = (ImageView) view.findViewById(R.id.song_pic_iv);
                TextView name = (TextView) view.findViewById(R.id.vsong_name);
                TextView artist_name = (TextView) view.findViewById(R.id.vsinger_name);
                TextView time = (TextView) view.findViewById(R.id.vduration);

                // The duration field stays hidden, but it is still coloured and filled below.
                if (time != null)
                    time.setVisibility(View.INVISIBLE);
                ImageView deleteImgView = (ImageView) view.findViewById(R.id.vimg_del);
                ViewUtils.applyStyle((ViewGroup) view);
                AlbumInfo albumInfo = (AlbumInfo) queueItems.get(position);

                name.setText(albumInfo.title);
                artist_name.setText(albumInfo.artist + "-" + albumInfo.album);
                // 字体颜色
                artist_name.setTextColor(ThemeColors.hintTextColor);
                time.setTextColor(ThemeColors.hintTextColor);
                if (pic != null) {
                    // The artwork is requested as a square of the width_60 dimension. The
                    // global_images drawable shows while loading and on error.
                    int width =  WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
                    int height = width;
                    ImageLoadConfig.OverrideSize override = new ImageLoadConfig.OverrideSize(width, height);
                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(override)
                            .build();
                    GlideMgtUtil.loadBitmap(getApplicationContext(), albumInfo.albumArtURI, config, new BitmapLoadingListener() {
                        @Override
                        public void onError() {
                            pic.setImageResource(R.drawable.global_images);
                        }

                        @Override
                        public void onSuccess(Bitmap resource) {
                            pic.setImageBitmap(resource);
                        }
                    });
                }


                // Durations are in milliseconds and are divided by 1000 for the seconds-based
                // formatter, so 215000 becomes 215 seconds. Values of 0 and 1 are shown blank.
                if (albumInfo.duration == 0 || albumInfo.duration == 1) {
                    time.setText("");
                } else {
                    time.setText(ModelUtil.toTimeString(albumInfo.duration / 1000));
                }

                deleteImgView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        deleteItem(position);

                    }

                });

                // currentPosition counts from 1. With currentPosition 3, row index 2 is drawn in
                // the selected colour.
                if (position == currentPosition - 1) {
                    name.setTextColor(ThemeColors.selectedTextColor);
                } else {
                    name.setTextColor(ThemeColors.titleTextColor);
                }

                return view;
            }
        };

        return adapter;
    }

    /**
     * Loading stays visible until the helper's callback answers. The list is changed only on
     * success, inside a handler post, so the UI work runs on the main thread.
     */
    private void deleteItem(int posi) {
        showLoading();

        // The helper's range is counted from 1, so row index posi is sent as posi + 1 for both
        // bounds.
        PlaybackQueueHelper.fetchQueueRange(posi + 1, posi + 1, new ResultCallback<Map>() {
            @Override
            public void onFailure(final Throwable t) {
                hideLoading();
                final String tips = ResourceUtils.getString("playview_Delete_fail");
                WAApplication.instance.showDialogTip(CurrPlayListActivity.this, true, tips);
            }

            @Override
            public void onSuccess(final Map map) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        DeviceItem deviceItem = WAApplication.instance.currentDevice;
                        // Compares creator, album and title of the row being deleted with the
                        // device's current album info. Playback is redirected only when all three
                        // are non-null and equal; any other case falls to the empty branch.
                        if (deviceItem == null || deviceItem.devInfoExt == null
                                || deviceItem.devInfoExt.albumInfo == null
                                || deviceItem.devInfoExt.albumInfo.creator == null
                                || deviceItem.devInfoExt.albumInfo.album == null
                                || deviceItem.devInfoExt.albumInfo.title == null
                                || queueItems == null || queueItems.get(posi) == null
                                || ((AlbumInfo) queueItems.get(posi)).creator == null
                                || ((AlbumInfo) queueItems.get(posi)).album == null
                                || ((AlbumInfo) queueItems.get(posi)).title == null
                                || !WAApplication.instance.currentDevice.devInfoExt.albumInfo.creator.equals(((AlbumInfo) queueItems.get(posi)).creator)
                                || !WAApplication.instance.currentDevice.devInfoExt.albumInfo.album.equals(((AlbumInfo) queueItems.get(posi)).album)
                                || !WAApplication.instance.currentDevice.devInfoExt.albumInfo.title.equals(((AlbumInfo) queueItems.get(posi)).title)
                                ) {

                        } else {
                            // the deleted track was playing: continue with the following one
                            int loc = -1;
                            int location_current = 0;
                            // One or no items leaves loc at -1, so nothing is played. Deleting the
                            // last row wraps to index 0. Otherwise the following track is chosen,
                            // and posi is passed as its index, the place that track takes once the
                            // row is removed below.
                            if (queueItems.size() < 1 || queueItems.size() == 1) {
                            } else if (posi == queueItems.size() - 1) {
                                loc = 0;
                                location_current = loc;
                            } else {
                                loc = posi + 1;
                                location_current = posi;
                            }

                            // Any error from the play call is printed and ignored, so the row is
                            // still removed.
                            if (loc > -1) {
                                try {
                                    PlaybackQueueHelper.playUri(((AlbumInfo) queueItems.get(loc)).sourceType, location_current);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        hideLoading();
                        try {
                            // The row is removed locally and the list is rebuilt with a fresh
                            // adapter. The selection jumps to the row whose URI matches the
                            // device's current track, or to row 0 when there is none. Failures
                            // here are only printed.
                            queueItems.remove(posi);
                            listView.setAdapter(createAdapter());
                            listView.setSelection(findIndexByUri(WAApplication.instance.currentDevice.devInfoExt.getDlnaTrackURI()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (queueItems.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                });

            }

        });

    }

    /**
     * Needs both an adapter, meaning the list has been set up, and a current device. The preset is
     * always typed SPOTIFY, because the preset button is shown only in the Spotify path.
     */
    private void saveAsPreset() {
        if (adapter == null)
            return;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null)
            return;
        PresetModeItem item = new PresetModeItem();
        item.activity = this;
        item.parent = listView;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = deviceItem.devInfoExt.albumInfo.subid;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = deviceItem.devInfoExt.albumInfo.albumArtURI;
        // The live queueItems list is handed over, so later edits to it are seen through the
        // preset item.
        item.albumlist = queueItems;
        // The subid with the local formatted time appended gives each saved queue a distinct name.
        item.queueName = deviceItem.devInfoExt.albumInfo.subid + PresetModeItem.getLocalFormatTime();
        item.sourceType = "SPOTIFY";
        item.isRadio = false;
        new PubPresetFuc().doPresetAlbumsNoBackup(item);
    }

    private void onMoreClick(View v) {
        saveAsPreset();
    }

    /**
     * Repaints the rows with the existing data, for example after currentPosition changes. It does
     * nothing before the first adapter exists.
     */
    private void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Used only in the Spotify path. The list shows a single header naming the album's subid and
     * holds no track rows.
     */
    private void refreshHeaderView() {
        DeviceItem demo = WAApplication.instance.currentDevice;
        if (demo == null)
            return;
        if (!AppConfig.hidePresetButton) {
            more.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.INVISIBLE);
        }

        // Any previous header and adapter are dropped first, so repeated refreshes do not stack
        // headers.
        if (listView.getChildCount() > 0) {
            listView.removeHeaderView(headerView);
            listView.setAdapter(null);
            headerView = null;
        }

        headerText = demo.devInfoExt.albumInfo.title;
        headerText = demo.devInfoExt.albumInfo.subid;
        headerView = new TextView(this);
        headerView.setText(" " + headerText);
        headerView.setPadding(15, 15, 15, 15);
        headerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        headerView.setTextColor(ThemeColors.accentColor);
        headerView.setSingleLine();
        headerView.setBackgroundResource(R.drawable.select_libg);
        headerView.setEllipsize(TextUtils.TruncateAt.END);
        // The text size is given in pixels, matching getDimensionPixelSize, so the dimension is
        // not scaled again.
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
        Drawable spotfy = WAApplication.instance.getResources().getDrawable(R.drawable.icon_current_playqueue_spotify);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first. Without this the icon would not appear.
        spotfy.setBounds(0, 0, spotfy.getMinimumWidth(), spotfy.getMinimumHeight());
        headerView.setCompoundDrawables(spotfy, null, null, null);
        listView.addHeaderView(headerView);
        // The header is added before the new adapter is set, and queueItems is emptied so the
        // header is the only row.
        queueItems.clear();
        this.listView.setAdapter(createAdapter());
    }

    /**
     * Out-of-range positions and Spotify rows are ignored. Other rows are played from the
     * "CurrentQueue" source at the clicked index.
     */
    private void playItem(int position) {
        if (queueItems.size() <= position)
            return;
        if (((AlbumInfo) queueItems.get(position)).sourceType.contains("SPOTIFY")) {
            return;
        }

        PlaybackQueueHelper.playUri("CurrentQueue", position);

    }

    /**
     * Reads the play index from StreamServiceManager. It returns true only for a positive index
     * that differs from the stored one; for example, an index of 0 keeps the old highlight and
     * triggers no redraw.
     */
    private boolean updatePosition() {
        int position = StreamServiceManager.INSTANCE.getCurrentPlayIndex();
        if (position > 0 && currentPosition != position) {
            currentPosition = position;
            return true;
        }

        return false;
    }

    /**
     * Both handled message types end in a posted notifyDataSetChanged so the redraw runs on the UI
     * thread. Other menu types are ignored.
     */
    private void handleMenuMessage(MessageMenuObject menuObject) {
        MessageMenuType type = menuObject.getType();
        if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler == null)
                return;
            handler.post(new Runnable() {
                public void run() {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });
        } else if (type == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
            // Any exception in this branch, such as from a null current device, is swallowed, and
            // the message is then dropped.
            try {
                DeviceItem device = WAApplication.instance.currentDevice;
                if (menuObject.getMessage() instanceof PlayQueueMessage) {
                    PlayQueueMessage playQueueMessage = (PlayQueueMessage) menuObject.getMessage();
                    // Messages about other devices are ignored. A non-integer index leaves
                    // currentPosition unchanged, but the list is still redrawn.
                    if (device.uuid.equals(playQueueMessage.getDeviceUuid())) {
                        String cid = playQueueMessage.getCurrentIndex();
                        if (StringUtils.isInteger(cid)) {
                            currentPosition = Integer.parseInt(cid);
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    public void onSkinChanged() {

    }


    @Override
    public void initPageView(View view) {
        new PageThemer().initPageView(view);
    }

    /**
     * Returns the root view found in initViews, and null before it has run.
     */
    @Override
    protected View getContentView() {
        return parentView;
    }

    /**
     * The layout must be set before initViews, and the theme tint needs the buttons that initViews
     * finds. The registrations here are matched by deleteObserver calls in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_current_queue_playing);
        AlarmContextManager.getInstance().addObserver(this);
        MenuSlideModel.getInstance().addObserver(this);
        StatusBarUtils.setupStatusBar(this);
        initViews();
        bindListeners();
        setupTheme();
    }

    /**
     * Unregisters from both shared models so they stop calling back into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        MenuSlideModel.getInstance().deleteObserver(this);
        AlarmContextManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    /**
     * The queue is reloaded on every resume, so returning to the screen always shows fresh device
     * state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        handler.post(this.refreshTask);
    }

    /**
     * Returns quietly when there is no current device or no extended device info.
     */
    public void refreshPlayQueue() {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null)
            return;
        DeviceInfoExt deviceInfoExt = device.devInfoExt;
        if (deviceInfoExt == null) {
            return;
        }
        // isPrimeSource is updated only for a non-empty source. Otherwise it keeps its previous
        // value.
        String sSource = deviceInfoExt.getDlnaTrackSource();
        if (!TextUtils.isEmpty(sSource)) {
            isPrimeSource = sSource.contains("Prime");
        }
        // A medium or track source of SPOTIFY, compared ignoring case, takes the else branch and
        // shows the header view instead of fetching tracks.
        if (!"SPOTIFY".equalsIgnoreCase(deviceInfoExt.getDlnaPlayMedium()) && !"SPOTIFY".equalsIgnoreCase(deviceInfoExt.getDlnaTrackSource())) {
            more.setVisibility(View.INVISIBLE);
            // Local and network song lists and Samba count as local. QPlay is matched on the
            // upper-cased medium. Any other medium shows the empty text with no rows.
            boolean isLocal = deviceInfoExt.getDlnaPlayMedium().equals("SONGLIST-LOCAL")
                    | deviceInfoExt.getDlnaPlayMedium().equals("SONGLIST-LOCAL_TF")
                    | deviceInfoExt.getDlnaPlayMedium().equals("SONGLIST-NETWORK")
                    | deviceInfoExt.getDlnaPlayMedium().equals("Samba");
            boolean isQplay = deviceInfoExt.getDlnaPlayMedium().toUpperCase().equals("QPLAY");
            if (!(isLocal | isQplay)) {
                emptyView.setVisibility(View.VISIBLE);
                queueItems.clear();
                listView.setAdapter(createAdapter());
                return;
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
            // The list is emptied before the asynchronous fetch, so stale rows do not show while
            // loading runs.
            queueItems.clear();
            listView.setAdapter(createAdapter());
            showLoading();
            PlaybackQueueHelper.replaceLocalQueue(false, new DeviceService.PlayQueueCallback() {
                @Override
                public void onSuccess(final SourceCurrentQueueItem queue) {
                    // Clears every pending post on the handler, including a queued refresh or
                    // repaint, before posting the new data.
                    handler.removeCallbacksAndMessages(null);
                    currentQueueItem = queue;
                    hideLoading();
                    handler.post(new Runnable() {
                        public void run() {
                            if (queue == null)
                                return;
                            // A null or empty queue returns early, which leaves the already
                            // cleared list in place.
                            if (queue.tracksList.size() <= 0)
                                return;
                            currentPosition = StreamServiceManager.INSTANCE.getCurrentPlayIndex();
                            if (queueItems != null) {
                                queueItems.clear();
                            } else {
                                queueItems = new ArrayList();
                            }
                            // Each track is tagged with the queue's Name as its sourceType.
                            // playItem uses this to skip Spotify rows, and deleteItem uses it when
                            // choosing what to play next.
                            for (int i = 0; i < queue.tracksList.size(); i++) {
                                AlbumInfo ai = queue.tracksList.get(i);
                                ai.sourceType = queue.Name;
                                queueItems.add(ai);
                            }
                            if (queueItems.isEmpty())
                                emptyView.setVisibility(View.VISIBLE);
                            else
                                emptyView.setVisibility(View.GONE);
                            listView.setAdapter(createAdapter());
                            // Scrolls to the playing row only when currentPosition is positive and
                            // less than the list size. With 10 tracks and currentPosition 4, row 3
                            // is selected.
                            if (queueItems.size() > currentPosition && currentPosition > 0)
                                listView.setSelection(currentPosition - 1);
                        }
                    });
                }

                @Override
                public void onFailure(Throwable error) {
                    // On failure the list stays empty and only the loading indicator is removed.
                    handler.removeCallbacksAndMessages(null);
                    hideLoading();

                }
            });

        } else {
            // Posted so the header rebuild runs on the UI thread after this call returns.
            handler.post(new Runnable() {
                public void run() {
                    refreshHeaderView();
                }
            });
        }
    }

    /**
     * Dispatches on the message type: menu messages, skin changes, and album-info updates. An
     * album-info update triggers a repaint only when an adapter exists and updatePosition reports
     * a new index.
     */
    public void update(Observable obj, Object arg) {
        if (arg instanceof MessageMenuObject) {
            handleMenuMessage((MessageMenuObject) arg);
        } else if (arg instanceof SkinConstants) {
            onSkinChanged();
        } else if ((arg instanceof PlayStatusMessage) && ((PlayStatusMessage) arg).getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {

            if (adapter == null)
                return;
            if (handler == null)
                return;
            if (updatePosition()) {
                handler.post(() -> CurrPlayListActivity.this.refreshAdapter());
            }
        }
    }
}
