/*
 * Shows the selected device's current play queue in a drag-sortable list, where the user can play,
 * reorder, remove or clear entries. On each resume, updateForDevice picks a state from the
 * device's play medium: a Spotify title header with no queue, a queue loaded through
 * PlaybackQueueHelper.replaceLocalQueue, or an empty message. The loaded AlbumInfo objects live in
 * queueItems, which the adapter, the drop listener and the package classes DeleteCallback and
 * RemoveRunnable all read and change. Results of device calls reach the views through posts to the
 * handler. Observer messages from MenuSlideModel and AlarmContextManager trigger reloads or
 * redraws.
 */
package com.galsaza.view.pagesmsccenter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.pageheader.PageThemer;
import app.ui.pageheader.PageViewInitializer;
import audio.SourceConstants;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.dslv.back.DragSortListView;
import com.galsaza.AudioPro.R;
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
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.LoadingActivity;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import callback.ResultCallback;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import app.resources3.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

/**
 * Serves as an Observer of both models' messages and as a PageViewInitializer that applies
 * PageThemer to the root view found in initViews.
 */
public class CurrPlayListDragActivity extends LoadingActivity implements Observer, PageViewInitializer {
    private Button moreButton;
    RelativeLayout headerLayout;
    private Button backButton;
    private TextView titleView;
    RelativeLayout headerLayout2;
    DragSortListView listView;
    private TextView sectionHeader = null;
    private View parentView;
    TextView emptyView = null;
    RelativeLayout subLayout;
    LinearLayout layout3;
    TextView songCountView;
    ImageView modeIcon;
    Button clearButton;
    Button editButton;
    /**
     * Created on the main thread, so posted work runs there; message 1 makes the edit button label
     * and the list's drag state match editMode, and the same handler carries the UI updates from
     * device callbacks, DeleteCallback and RemoveRunnable.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (editMode) {
                    editButton.setText(ResourceUtils.getString("devicelist_Confirm"));
                    listView.setDragEnabled(true);
                } else {
                    editButton.setText(ResourceUtils.getString("Edit"));
                    listView.setDragEnabled(false);
                }
            }
        }
    };

    /**
     * Caches a row's child views on the row through setTag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView albumArt;
        TextView songName;
        TextView artistName;
        TextView durationView;
        ImageView removeButton;
        ImageView dragHandle;
        RelativeLayout itemContainer;
        View rootView;
    }

    /**
     * Holds the adapter last made by createAdapter, so notifyDataSetChanged reaches the one the
     * list shows.
     */
    private BaseAdapter adapter = null;
    /**
     * AlbumInfo entries by 0-based position, read by the adapter and changed in place by the
     * loaders, the drop listener and RemoveRunnable.
     */
    List queueItems = new ArrayList();
    /**
     * Set from the device's album title in Spotify mode; used as header text and as the preset
     * name's start.
     */
    private String queueTitle = "";
    private Resources resources = null;

    /**
     * 1-based position of the playing track, 0 when unknown; it comes from the queue's
     * LastPlayIndex or from updatePlayingIndex, and the adapter highlights row playingIndex - 1.
     */
    private int playingIndex = 0;
    /**
     * True while the queue is in edit mode, in which items can be dragged.
     */
    private boolean editMode = false;


    /**
     * First visible row, saved before the list gets a new adapter (setAdapter goes back to the
     * top), so setSelection can return to it while it is still below the item count.
     */
    int scrollPosition = 0;

    /**
     * 为ListView创建Adapter
     */
    final BaseAdapter createAdapter() {
       // Each call builds a fresh adapter over queueItems and stores it in adapter; callers hand
       // it to listView.setAdapter, which re-reads the whole list.
       return adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return queueItems.size();
            }

            @Override
            public Object getItem(int position) {
                return queueItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are positions, so they shift whenever rows move or are removed.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                View itemContainer;
                // A new row is inflated only when there is no recycled view; its ViewHolder is
                // stored as the row's tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    itemContainer = LayoutInflater.from(CurrPlayListDragActivity.this).inflate(R.layout.item_curr_queue, null);
                    holder.albumArt = itemContainer.findViewById(R.id.iv_icon);
                    holder.songName = itemContainer.findViewById(R.id.vsong_name);
                    holder.artistName = itemContainer.findViewById(R.id.vsinger_name);
                    holder.durationView = itemContainer.findViewById(R.id.vduration);
                    holder.removeButton = itemContainer.findViewById(R.id.click_remove);
                    holder.dragHandle = itemContainer.findViewById(R.id.drag_handle);
                    holder.itemContainer = itemContainer.findViewById(R.id.list_display_view_container);
                    holder.rootView = itemContainer;
                    itemContainer.setTag(holder);
                } else {
                    itemContainer = convertView;
                    holder = (ViewHolder) itemContainer.getTag();
                }
                holder.removeButton.setBackgroundResource(R.drawable.select_icon_search_del_history);
                ViewUtils.applyFonts((ViewGroup) itemContainer);

                AlbumInfo album = (AlbumInfo) queueItems.get(position);
                holder.songName.setText(album.title);
                holder.artistName.setText(album.artist + "-" + album.album);

                long duration = album.duration;

                // A duration of 0 or 1 is shown blank; any other value is taken as milliseconds
                // and turned into seconds for toTimeString, so 185000 becomes 185 seconds.
                if (0 == duration || 1 == duration) {
                    holder.durationView.setText("");
                } else {
                    holder.durationView.setText(ModelUtil.toTimeString(duration / 1000));
                }

                // With no current device, the row keeps its text but skips the colour and album
                // art steps below.
                DeviceItem device = WAApplication.instance.currentDevice;

                if (device == null) {
                    return itemContainer;
                }

                AlbumInfo albumInfoDevice = device.devInfoExt.albumInfo;
                String artistDevice = albumInfoDevice.artist;
                String albumNmae = albumInfoDevice.album;
                String titleDevice = albumInfoDevice.title;
                int clr = ThemeColors.selectedTextColor;

                // playingIndex is 1-based: with LastPlayIndex 3 and five rows, row 2 gets the
                // selected colour and the other rows white.
                if (playingIndex > 0 && playingIndex <= queueItems.size()) {
                    if (position == (playingIndex - 1)) {
                        holder.songName.setTextColor(clr);
                    } else {
                        clr = resources.getColor(R.color.white);
                        holder.songName.setTextColor(clr);
                    }
                } else {
                    holder.songName.setTextColor(clr);
                }

                // Album art goes through the Glide helpers as a square of width_60 pixels, using
                // one drawable as both placeholder and error image and caching the source on disk.
                int w60 = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
                ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(w60, w60);
                ImageLoadConfig advancedOption = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(overrideSize).build();
                GlideMgtUtil.loadStringRes(getApplicationContext(), holder.albumArt, album.albumArtURI, advancedOption, null);


                return itemContainer;
            }

        };

    }

    /**
     * Asks the device layer for the single 1-based range pos + 1 to pos + 1, so row 0 becomes
     * 1..1. The row leaves queueItems only after DeleteCallback succeeds and RemoveRunnable runs,
     * and either callback hides the spinner shown here.
     */
    private void deleteItem(int pos) {
        if (queueItems == null || queueItems.size() <= 0) {
            return;
        }

        showLoading();
        // remove the item in device side

        PlaybackQueueHelper.fetchQueueRange(pos + 1, pos + 1, new DeleteCallback(this, pos));
    }

    /**
     * Packs the whole current queue into a PresetModeItem marked as a Spotify source, named by
     * queueTitle plus the local time string and pictured by the device's current album art, and
     * passes it to PubPresetFuc. It runs from moreButton, which only updateForDevice's Spotify
     * branch can make visible.
     */
    private void saveAsPreset() {
        if (adapter == null) {
            return;
        }

        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        PresetModeItem item = new PresetModeItem();
        item.activity = CurrPlayListDragActivity.this;
        item.parent = listView;
        item.search_id = 0;
        item.searchUrl = "";
        item.title = queueTitle;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = currentDevice.devInfoExt.albumInfo.albumArtURI;
        item.albumlist = queueItems;
        item.queueName = queueTitle + PresetModeItem.getLocalFormatTime();
        item.sourceType = "SPOTIFY";
        item.isRadio = false;
        PubPresetFuc presetFuc = new PubPresetFuc();
        presetFuc.doPresetAlbumsNoBackup(item);
    }

    /**
     * 加载播放队列
     */
    private void loadQueue() {

        // replaceLocalQueue(false, ...) returns the device queue as a SourceCurrentQueueItem; the
        // view changes for both outcomes are posted to the handler.
        PlaybackQueueHelper.replaceLocalQueue(false, new DeviceService.PlayQueueCallback() {
            @Override
            public void onSuccess(final SourceCurrentQueueItem bean) {

                // Drops every pending handler message and Runnable, such as a queued edit-mode
                // message 1 or refreshRunnable, before this result is posted.
                handler.removeCallbacksAndMessages(null);
                hideLoading();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result and an empty track list both give zero songs, an emptied
                        // list and disabled Clear and Edit buttons.
                        if (bean == null) {
                            songCountView.setText("0 " + ResourceUtils.getString("mymusic__Song"));
                            if (queueItems != null)
                                queueItems.clear();
                            adapter.notifyDataSetChanged();
                            setButtonsEnabled(false);
                            return;
                        }
                        if (bean.tracksList.size() <= 0) {
                            songCountView.setText("0 " + ResourceUtils.getString("mymusic__Song"));
                            if (queueItems != null)
                                queueItems.clear();
                            adapter.notifyDataSetChanged();
                            setButtonsEnabled(false);
                            return;
                        }

                        // LastPlayIndex is a string; only an integer string is parsed, and
                        // anything else leaves 0.
                        try {
                            playingIndex = 0;
                            if (StringUtils.isInteger(bean.LastPlayIndex)) {
                                playingIndex = Integer.parseInt(bean.LastPlayIndex);
                            }
                        } catch (Exception e) {
                            playingIndex = 0;
                        }
                        // The scroll spot is saved before clearing so the rebuilt list can return
                        // to it; a null list is recreated instead.
                        if (queueItems != null) {
                            scrollPosition = listView.getFirstVisiblePosition();
                            queueItems.clear();
                        } else {
                            queueItems = new ArrayList();
                        }

                        // Each track is tagged with the queue's Name, which playItem later checks
                        // for SPOTIFY and passes to playUri.
                        for (int i = 0; i < bean.tracksList.size(); i++) {
                            AlbumInfo albumInfo = bean.tracksList.get(i);
                            albumInfo.sourceType = bean.Name;

                            queueItems.add(albumInfo);
                        }

                        if (queueItems.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            setButtonsEnabled(false);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            setButtonsEnabled(true);
                        }

                        // One track gets the singular label, two or more get the plural.
                        if (queueItems.size() > 1) {
                            songCountView.setText(queueItems.size() + " " + ResourceUtils.getString("mymusic__Songs"));
                        } else {
                            songCountView.setText(queueItems.size() + " " + ResourceUtils.getString("mymusic__Song"));
                        }

                        // A fresh adapter shows the new rows; findPlayingPosition only feeds the
                        // log here.
                        listView.setAdapter(createAdapter());
                        Logger2.e("MUZO-UI", "selection: " + findPlayingPosition());
                        // The saved row is skipped when the new list is shorter, for example a
                        // saved row 12 after a reload to 10 items.
                        if (scrollPosition < queueItems.size()) {
                            listView.setSelection(scrollPosition);
                        }
                    }
                });
            }

            // Failure empties the list and disables the buttons as an empty queue does; the
            // spinner is hidden outside the post.
            @Override
            public void onFailure(Throwable error) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queueItems != null)
                            queueItems.clear();
                        adapter.notifyDataSetChanged();
                        songCountView.setText("0 " + ResourceUtils.getString("mymusic__Song"));
                        setButtonsEnabled(false);
                    }
                });
                hideLoading();
            }
        });
    }

    /**
     * Recomputes playingIndex from the device's current track, then redraws the rows so the
     * highlight follows it.
     */
    private void refreshList() {
        updatePlayingIndex();
        adapter.notifyDataSetChanged();
    }

    /**
     * 播放指定位置
     */
    private void playItem(int pos) {
        // Does nothing for a position past the end or for items whose source name contains
        // SPOTIFY. Otherwise it asks the device to play the item's source at that 0-based row and
        // closes the screen through a posted finish.
        if (queueItems.size() <= pos)
            return;
        if (((AlbumInfo) queueItems.get(pos)).sourceType.contains("SPOTIFY")) {
            return;
        }

        PlaybackQueueHelper.playUri(((AlbumInfo) queueItems.get(pos)).sourceType, pos);
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Sends the 1-based range 1 to queueItems.size(), which is the whole queue, for example 1..8
     * for eight tracks. On success the list is emptied and the screen closes; on failure only the
     * spinner goes away.
     */
    private void clearQueue() {
        showLoading();
        PlaybackQueueHelper.fetchQueueRange(1, queueItems.size(), new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable error) {
                hideLoading();
            }

            @Override
            public void onSuccess(Map msg) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (queueItems != null)
                            queueItems.clear();
                        adapter.notifyDataSetChanged();
                        songCountView.setText("0 " + ResourceUtils.getString("mymusic__Song"));
                        finish();
                    }
                });
            }
        });

    }

    /**
     * Enables or disables Clear and Edit together; a button not yet found is skipped.
     */
    final void setButtonsEnabled(boolean enable) {
        if (clearButton != null) {
            clearButton.setEnabled(enable);
        }
        if (editButton != null) {
            editButton.setEnabled(enable);
        }
    }

    /**
     * Kept so showClearDialog can dismiss an open dialog before making a new one, and so the
     * dialog's callback can close it.
     */
    MessageDialog dialog;

    /**
     * Stores the 1-based index of the first row whose title, album and artist all equal the
     * device's current album info. With no match, or no current title, playingIndex keeps its old
     * value.
     */
    private void updatePlayingIndex() {
        if (WAApplication.instance.currentDevice == null || WAApplication.instance.currentDevice.devInfoExt.albumInfo.title == null) {
            return;
        }
        String album1 = WAApplication.instance.currentDevice.devInfoExt.albumInfo.artist;
        String album2 = WAApplication.instance.currentDevice.devInfoExt.albumInfo.album;
        String album3 = WAApplication.instance.currentDevice.devInfoExt.albumInfo.title;

        for (int i = 0; i < queueItems.size(); i++) {
            AlbumInfo album = (AlbumInfo) queueItems.get(i);
            if (!album3.equals(album.title) ||
                    !album2.equals(album.album) ||
                    !album1.equals(album.artist)) {
                continue;
            }
            playingIndex = i + 1;
            return;
        }
    }

    private void showClearDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(this, 1, R.style.CustomDialog);
        dialog.show();
        dialog.setMessageText("");
        dialog.setTitleText(ResourceUtils.getString("Clear_Queue"));
        dialog.setTitleColor(resources.getColor(R.color.white));
        dialog.setCancelButtonTextWithColor(ResourceUtils.getString("content_Cancel"), resources.getColor(R.color.gray));
        dialog.setOptionTextWithColor(ResourceUtils.getString("Clear"), resources.getColor(R.color.white));
        dialog.setTwoButtonMode(true);
        dialog.setCanceledOnTouchOutside(false);

        // Clear closes the dialog and then clears the queue; Cancel only closes it.
        dialog.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                dialog.dismiss();
                clearQueue();
            }

            @Override
            public void onCancelClick() {
                dialog.dismiss();
            }
        });

    }

    /**
     * Posted from onResume, so the state and queue are worked out again each time the screen comes
     * back.
     */
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateForDevice();
        }
    };

    /**
     * A hide message only redraws the rows. A queue-change message reloads the queue only when its
     * device uuid matches the current device, and any exception there, such as no current device,
     * drops the message.
     */
    private void handleMenuMessage(MessageMenuObject msg) {
        if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else if (msg.getType() == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
            if (msg.getMessage() instanceof PlayQueueMessage) {
                try {
                    DeviceItem currentDevice = WAApplication.instance.currentDevice;
                    PlayQueueMessage playQMsg = (PlayQueueMessage) msg.getMessage();

                    if (currentDevice.uuid.equals(playQMsg.getDeviceUuid())) {
                        loadQueue();
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    /**
     * Moves one row within queueItems: with A, B, C, D, drop(0, 2) removes A to give B, C, D, then
     * inserts it at 2 for B, C, A, D. The list is then rebuilt with a new adapter, playingIndex is
     * found again so the highlight follows the playing track, and the earlier scroll spot is
     * restored. Only the local list changes here.
     */
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {

                    if (from != to) {

                        if (queueItems == null || queueItems.size() <= 0) {
                            return;
                        }

                        AlbumInfo item = (AlbumInfo) queueItems.get(from);

                        scrollPosition = listView.getFirstVisiblePosition();

                        queueItems.remove(from);

                        adapter.notifyDataSetChanged();
                        queueItems.add(to, item);
                        listView.setAdapter(createAdapter());

                        updatePlayingIndex();

                        if (scrollPosition < queueItems.size()) {
                            listView.setSelection(scrollPosition);
                        }
                    }
                }
            };

    /**
     * A removal in the list widget goes through deleteItem, so the row disappears only after the
     * device call succeeds.
     */
    private DragSortListView.RemoveListener removeListener =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    if (queueItems == null || queueItems.size() <= 0) {
                        return;
                    }

                    deleteItem(which);
                }
            };

    private void onPostInit() {
    }

    /**
     * Called by both observed models. Menu messages go to handleMenuMessage, a play-status album
     * info update posts refreshList, and any other data is ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            handleMenuMessage((MessageMenuObject) data);
        } else if (data instanceof PlayStatusMessage) {
            if (((PlayStatusMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
                handler.post(() -> refreshList());
            }

        }
    }

    /**
     * Must run after initViews, since it uses the buttons and list found there.
     */
    public void bindListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit toggles editMode; message 1 then switches the label and the drag state, and
                // the redraw refreshes the rows.
                editMode = !editMode;
                handler.sendEmptyMessage(1);
                adapter.notifyDataSetChanged();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsPreset();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playItem(position);
            }
        });


    }

    /**
     * Compares each row's trimmed playUri with the device's trimmed DLNA track URI. For
     * local-music playback, the URI is first passed through AlbumUtils.rewriteHostInUrl with the
     * phone's IP address, when one is found. Returns the first matching 0-based row, or 0 when no
     * row matches.
     */
    public int findPlayingPosition() {
        String uri = WAApplication.instance.currentDevice.devInfoExt.getDlnaTrackURI();
        DeviceItem ds_curr = WAApplication.instance.currentDevice;
        String str = ds_curr.devInfoExt.getDlnaTrackSource();

        if (str.equals(SourceConstants.LOCAL_MUSIC)) {
            String ip = NetworkUtils2.getDeviceIpAddress(WAApplication.instance);

            if (ip != null) {
                uri = AlbumUtils.rewriteHostInUrl(ip, uri);
            }
        }
        for (int i = 0; i < queueItems.size(); i++) {
            String s2 = ((AlbumInfo) queueItems.get(i)).playUri;
            if (s2.trim().equals(uri.trim())) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Finds every view and wires the list's drop and remove listeners, with drag kept off until
     * edit mode. It also sets resources, which the adapter and the clear dialog use for colours.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();
        moreButton = (Button) findViewById(R.id.vmore);
        backButton = (Button) findViewById(R.id.vback);
        titleView = (TextView) findViewById(R.id.vtitle);
        emptyView = (TextView) findViewById(R.id.emtpy_textview);
        listView = (DragSortListView) findViewById(R.id.dslvList);
        // Hidden until updateForDevice decides whether the Spotify state shows it.
        moreButton.setVisibility(View.GONE);
        moreButton.setBackgroundResource(R.drawable.select_icon_msc_preset);
        headerLayout = (RelativeLayout) findViewById(R.id.vheader);
        headerLayout2 = (RelativeLayout) findViewById(R.id.vheader2);
        layout3 = (LinearLayout) findViewById(R.id.relayout3);
        subLayout = (RelativeLayout) findViewById(R.id.relayout2);

        songCountView = (TextView) findViewById(R.id.tv_num);
        modeIcon = (ImageView) findViewById(R.id.iv_mode);
        clearButton = (Button) findViewById(R.id.btn_clear);
        editButton = (Button) findViewById(R.id.btn_edit);

        clearButton.setText(ResourceUtils.getString("Clear"));
        editButton.setText(ResourceUtils.getString("Edit"));
        titleView.setText(ResourceUtils.getString("playview_Current").toUpperCase());

        parentView = findViewById(R.id.vparentview);
        initPageView(parentView);
        emptyView.setText(ResourceUtils.getString("playview_No_playlist_info_available"));
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        listView.setDragEnabled(false);
        updatePlayModeIcon();
    }

    /**
     * Chooses one of three states. Spotify, as either the play medium or the track source in any
     * case, shows the track title as a list header and disables Clear and Edit without loading a
     * queue. The media SONGLIST-LOCAL, SONGLIST-LOCAL_TF, SONGLIST-NETWORK and QPLAY (QPLAY in any
     * case) clear the list, show the spinner and load the queue. Any other medium shows the empty
     * message with zero songs.
     */
    public void updateForDevice() {
        DeviceItem ds_curr = WAApplication.instance.currentDevice;

        if (ds_curr == null) {
            return;
        }

        DeviceInfoExt devInfoExt = ds_curr.devInfoExt;

        String medium = devInfoExt.getDlnaPlayMedium();
        boolean b1 = medium.toUpperCase().equals("SPOTIFY");
        boolean b2 = devInfoExt.getDlnaTrackSource().toUpperCase().equals("SPOTIFY");
        // The old header is removed on every call, so leaving Spotify mode also drops it.
        if (sectionHeader != null) {
            listView.removeHeaderView(sectionHeader);
            sectionHeader = null;
        }
        if (b1 || b2) {
            if (AppConfig.hideMoreButton) {
                moreButton.setVisibility(View.INVISIBLE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
            }

            if (headerLayout2 != null) {
                headerLayout2.setVisibility(View.GONE);
            }

            setButtonsEnabled(false);

            findViewById(R.id.vline2).setVisibility(View.GONE);

            AlbumInfo albInfo = devInfoExt.albumInfo;
            queueTitle = albInfo.title;

            TextView section = new TextView(this);
            section.setText(queueTitle);
            section.setPadding(15, 15, 15, 15);
            section.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            section.setTextColor(ThemeColors.accentColor);
            section.setSingleLine();
            section.setBackgroundResource(R.drawable.select_libg);
            // The text size is given in pixels, taken from the font_18 dimension.
            section.setTextSize(TypedValue.COMPLEX_UNIT_PX, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
            section.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.icon_current_playqueue_spotify);
            // setCompoundDrawables draws nothing without bounds, so the icon is given its minimum
            // width and height.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            section.setCompoundDrawables(drawable, null, null, null);

            // Any earlier header is removed first, so only one is shown. ListView click positions
            // then count this header row.
            listView.addHeaderView(section);
            sectionHeader = section;

            listView.setAdapter(createAdapter());
        } else {
            moreButton.setVisibility(View.INVISIBLE);

            if (devInfoExt.getDlnaPlayMedium().equals("SONGLIST-LOCAL") | devInfoExt.getDlnaPlayMedium().equals("SONGLIST-LOCAL_TF") | devInfoExt.getDlnaPlayMedium().equals("SONGLIST-NETWORK") | devInfoExt.getDlnaPlayMedium().toUpperCase().equals("QPLAY")) {
                emptyView.setVisibility(View.INVISIBLE);
                if (queueItems != null)
                    queueItems.clear();
                listView.setAdapter(createAdapter());
                showLoading();
                // A fresh load starts at the top of the list.
                scrollPosition = 0;
                loadQueue();
            } else {
                songCountView.setText("0 " + ResourceUtils.getString("mymusic__Song"));
                setButtonsEnabled(false);
                modeIcon.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (queueItems != null)
                    queueItems.clear();
                listView.setAdapter(createAdapter());
            }
        }
    }

    public void initData() {
        onPostInit();
    }

    @Override
    public void initPageView(View contentView) {
        new PageThemer().initPageView(contentView);
    }

    @Override
    protected View getContentView() {
        return parentView;
    }

    /**
     * Registers with both observed models, which onDestroy undoes, then runs initViews,
     * bindListeners and initData in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_curr_playlist_drag);
        MenuSlideModel.getInstance().addObserver(this);
        AlarmContextManager.getInstance().addObserver(this);
        initViews();
        bindListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        MenuSlideModel.getInstance().deleteObserver(this);
        AlarmContextManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(refreshRunnable);
    }

    /**
     * 根据当前播放模式更新模式图标
     */
    private void updatePlayModeIcon() {
        // Called from initViews; with no current device the icon is left as it is.
        DeviceItem ds_curr = WAApplication.instance.currentDevice;
        if (ds_curr == null) {
            return;
        }
        int playMode = ds_curr.devInfoExt.getDlnaPlayMode();
        // Mode 1 gets the single-loop icon, modes 2 and 3 the shuffle icon, and 0 or any other
        // value the list-loop icon, each tinted with the title text colour. A drawable that is not
        // found leaves the icon unchanged.
        switch (playMode) {
            case 0:
                Drawable normalPlayMode_drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "audioplay_currlist_looplist");
                if (normalPlayMode_drawable != null) {
                    normalPlayMode_drawable = ResourceUtils.tintDrawable(WAApplication.instance, normalPlayMode_drawable, ThemeColors.titleTextColor);
                    modeIcon.setBackgroundDrawable(normalPlayMode_drawable);
                }
                break;
            case 2:
            case 3:
                Drawable randomPlayMode_drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "audioplay_currlist_shuffle");
                if (randomPlayMode_drawable != null) {
                    randomPlayMode_drawable = ResourceUtils.tintDrawable(WAApplication.instance, randomPlayMode_drawable, ThemeColors.titleTextColor);
                    modeIcon.setBackgroundDrawable(randomPlayMode_drawable);
                }
                break;

            default:
                Drawable repeatAllPlayMode_drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "audioplay_currlist_looplist");
                if (repeatAllPlayMode_drawable != null) {
                    repeatAllPlayMode_drawable = ResourceUtils.tintDrawable(WAApplication.instance, repeatAllPlayMode_drawable, ThemeColors.titleTextColor);
                    modeIcon.setBackgroundDrawable(repeatAllPlayMode_drawable);
                }
                break;
            case 1:
                Drawable repeatOnePlayMode_drawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "audioplay_currlist_loopsingle");
                if (repeatOnePlayMode_drawable != null) {
                    repeatOnePlayMode_drawable = ResourceUtils.tintDrawable(WAApplication.instance, repeatOnePlayMode_drawable, ThemeColors.titleTextColor);
                    modeIcon.setBackgroundDrawable(repeatOnePlayMode_drawable);
                }
                break;
        }
    }
}
