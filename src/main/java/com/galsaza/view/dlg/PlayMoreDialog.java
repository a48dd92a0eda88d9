/*
 * Shows a bottom-anchored popup menu of actions for the track playing on the current device. The
 * rows come from a per-source handler's menu flags plus cached favorite, my-music, queue and timer
 * state. A show call picks the device, builds the handler, sets a countdown of four and asks the
 * handler for its menu state. On success four loaders run, and the one that brings the countdown
 * to zero shows the menu and starts the EQ lookup. Every state change rebuilds the whole row list
 * through buildItems and hands it to the adapter. Taps are routed by row type to handler calls,
 * activities or the sleep timer dialog, and the popup is then dismissed.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;
import app.equalizer.EqUtils;
import app.playback.PlaybackManager;
import app.playmore.PlayMoreCallback;
import app.playmore.PlayMoreHandler;
import app.playmore.PlayQueueManager;
import app.playmore.SourceInfoProvider;
import app.resources3.ResourceUtils;

import audio.SourceTypeUtils;

import com.zentalia.lpmdpkit.utils.ToastUtils2;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menubar.MenuBarCapability;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.model.playviewmore.PlayMoreCurrentQueue;
import com.galsaza.service.DeviceService;
import com.galsaza.model.playviewmore.PlayMoreItem;
import com.galsaza.model.playviewmore.PlayViewMoreManager;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.JsonUtils;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.NewBandEQInfo;
import com.galsaza.view.pagesmsccontent.ContainerActivity;

import config.AppConfig;
import config.ThemeColors;

import logging.Logger2;

import p9.ThreadUtils2;

import v4.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class PlayMoreDialog extends PopupWindow implements Observer {

    private View contentView;
    private ImageView backgroundImage;
    private RecyclerView listView;
    private TextView cancelButton;
    private LinearLayout bottomLayout;
    private View splitLine;

    private View popLayout;
    /**
     * Receives a complete new row list on every rebuild through setData; rows are never patched in
     * place once handed over.
     */
    PlayMoreAdapter adapter;
    /**
     * Source-specific handler, created anew on each show call from the track source and
     * isAlexaOrPandora(). It supplies the menu flags and performs the favorite, my-music,
     * playlist, collection, radio and preset actions.
     */
    private PlayMoreHandler moreHelper;

    /**
     * Cached results of the last loads. buildItems reads isFavorite and inMyMusic to choose add or
     * remove rows, and alarmAvailable and presetAvailable to gate the setting rows.
     */
    private boolean isFavorite, alarmAvailable, inMyMusic, presetAvailable;
    /**
     * Integer parsed from the getSleepTimer reply, or 0 when parsing or the request fails; it is
     * also handed to adapter.setSleepTime when the menu appears.
     */
    private int fetchedVolume;
    private Context context;
    private DeviceItem currentDevice;
    /**
     * Starts true and is set false only when the favorite check fails. Nothing here sets it back,
     * so after one failure the favorite row stays hidden for the life of this popup.
     */
    private boolean favoritesEnabled = true;
    /**
     * loadQueueState copies these queue details from the play queue cache. They are later passed
     * to the preset handler and packed into the alarm source item; with no queue they keep their
     * previous values or these defaults.
     */
    private String searchUrl = "";
    private String lastPlayIndex = "1";
    private String userId = "";
    private int currentPage = 0;
    private int totalPages = 0;
    private String listName = "";
    private String tracksXml = "";
    private String trackNumber = "0";
    /**
     * True when opened through showWithSelection with fromBrowse set; it leaves the artist and
     * album rows out of the list.
     */
    private boolean hideBrowseItems;
    private boolean isRadio;
    /**
     * Ten visibility flags from the handler, indexed 0 favorite, 1 playlist, 2 my music, 3
     * collection, 4 artist, 5 album, 6 track radio, 7 preset, 8 alarm, 9 sleep timer. The EQ row
     * has no slot here.
     */
    private boolean[] menuFlags = {false, false, false, false, false, false, false, false, false, false};
    // Number of asynchronous state loads still running before the menu is shown
    AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Track source captured at show time. The toast helpers and the artist and album actions read
     * this snapshot rather than asking the device again.
     */
    private String source = "";
    private String albumTitle = "";
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Inflates the tablet or phone layout, looks up and wires the views, then makes the popup full
     * width and as tall as its content. applyTheme runs last because it paints views that
     * initViews looks up. The root view's click listener and the cancel button both dismiss the
     * popup.
     */
    public PlayMoreDialog(Context ctx) {
        super(ctx);
        context = ctx;
        contentView = LayoutInflater.from(ctx).inflate(
                TabletUtils.isTabletLayout() ? R.layout.dlg_playview_more_options_tablet : R.layout.dlg_playview_more_options, null);
        setContentView(contentView);
        initViews();
        bindListeners();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        setFocusable(true);
        setAnimationStyle(R.style.dlg_favorite_anim_style);
        applyTheme();
    }

    /**
     * The adapter is created here so that bindListeners, which runs next, can register the item
     * listener on it. The list uses a vertical LinearLayoutManager.
     */
    private void initViews() {
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        popLayout = contentView.findViewById(R.id.pop_layout);
        listView = contentView.findViewById(R.id.vlist);
        backgroundImage = contentView.findViewById(R.id.iv_background);
        bottomLayout = contentView.findViewById(R.id.vbottom);
        splitLine = contentView.findViewById(R.id.vspilt);
        adapter = new PlayMoreAdapter(context);
        LinearLayoutManager lm = new LinearLayoutManager(context);
        listView.setLayoutManager(lm);
        listView.setAdapter(adapter);
        cancelButton.setText(ResourceUtils.getString("playview_Cancel"));
    }

    private void bindListeners() {
        contentView.setOnClickListener(this::onOverlayClick);
        adapter.setOnItemClickListener(this::onItemClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    /**
     * Paints the background with a three-stop gradient from the theme colors, gives the divider
     * the primary text color at 0.2 alpha, and colors the cancel label. If the drawable resource
     * is missing the method returns at once, so the divider and cancel label also keep their
     * layout colors.
     */
    private void applyTheme() {
        GradientDrawable bgDrawable = (GradientDrawable) ResourceUtils.getDrawable("dlg_playmore_bg");
        if (bgDrawable == null) return;
        bgDrawable.setColors(new int[]{ThemeColors.sidebarColor, ThemeColors.sidebarDarkColor, ThemeColors.sidebarDeepColor});
        backgroundImage.setBackground(bgDrawable);
        splitLine.setBackgroundColor(ResourceUtils.getColorWithAlpha(0.2f, ThemeColors.primaryTextColor));
        cancelButton.setTextColor(ThemeColors.primaryTextColor);
    }

    /**
     * A tap on the root content view closes the popup, the same as the cancel button.
     */
    private void onOverlayClick(View v) {
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * Routes a tapped row by its type. Every branch casts context to Activity, so the popup must
     * be built with an Activity. The final dismiss runs after every branch, including branches
     * that already dismissed and types not listed here.
     */
    private void onItemClick(PlayMoreItem.EnumType type) {
        if (type == PlayMoreItem.EnumType.TYPE_FAV) {
            addFavorite((Activity) context);
        } else if (type == PlayMoreItem.EnumType.TYPE_FAV_REMOVE) {
            removeFavorite((Activity) context);
        } else if (type == PlayMoreItem.EnumType.TYPE_PLAYLIST) {
            addToPlaylist((Activity) context);
        } else if (type == PlayMoreItem.EnumType.TYPE_MYMUSIC) {
            addToMyMusic((Activity) context);
        } else if (type == PlayMoreItem.EnumType.TYPE_ADD_COLLECTION) {
            addToCollection((Activity) context);
        } else if (type == PlayMoreItem.EnumType.TYPE_MYMUSIC_REMOVE) {
            removeFromMyMusic((Activity) context);
        } else if (type == PlayMoreItem.EnumType.TYPE_ARTIST) {
            openArtist((Activity) context);
        } else if (type == PlayMoreItem.EnumType.TYPE_ALBUM) {
            openAlbum((Activity) context);
        } else if (type == PlayMoreItem.EnumType.TYPE_RADIO) {
            playRadio((Activity) context);
        } else if (type == PlayMoreItem.EnumType.TYPE_ALARM) {
            openAlarm((Activity) context);
        } else if (type == PlayMoreItem.EnumType.TYPE_SLEEP) {
            // Dismissing first leaves only the sleep timer sheet on screen. The sheet is anchored
            // to the activity's decor view at bottom centre and starts with timer state 0.
            dismiss();
            View anchor = ((Activity) context).getWindow().getDecorView();
            SleepTimerDialog sleepTimerDialog = new SleepTimerDialog(context, anchor);
            sleepTimerDialog.setTimerState(0);
            sleepTimerDialog.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else if (type == PlayMoreItem.EnumType.TYPE_PRESET) {
            openPreset((Activity) context, contentView, searchUrl);
        } else if (type == PlayMoreItem.EnumType.TYPE_EQ) {
            dismiss();
            // The popup's device becomes the selected device before ContainerActivity is started
            // with the "new EQ" fragment tag.
            WAApplication.instance.selectedDevice = currentDevice;
            Intent intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("FRAGMENT_TAG", "new EQ");
            context.startActivity(intent);
        }
        dismiss();
    }

    /**
     * Opens the menu for WAApplication's current device with the browse rows allowed. With
     * showMenuImmediately the popup appears at once from the cached fields and is refreshed later.
     * Otherwise a loading indicator covers the wait and showWhenReady displays the popup once all
     * four loads report.
     */
    public void showFromActivity(Activity activity, View parent) {
        hideBrowseItems = false;
        DeviceItem current = WAApplication.instance.currentDevice;
        currentDevice = current;
        WAApplication.instance.selectedDevice = currentDevice;
        // With no current device nothing is shown and no handler is created.
        if (currentDevice == null) return;
        source = currentDevice.devInfoExt.getDlnaTrackSource();
        albumTitle = currentDevice.devInfoExt.albumInfo.title;
        if (moreHelper!= null) {
            moreHelper = null;
        }
        // A new handler replaces any earlier one, so each show starts from the handler's fresh
        // menu flags.
        moreHelper = SourceInfoProvider.createHandler(currentDevice.devInfoExt.getDlnaTrackSource(), currentDevice.devInfoExt.isAlexaOrPandora());
        moreHelper.setDevice(currentDevice);
        menuFlags = moreHelper.getMenuFlags();
        // Four is the number of loaders started in onResult: favorite, queue, my music and volume.
        // Each decrements the counter once, and the one that reaches 0 calls showWhenReady. For
        // example, if queue finishes first (3), then volume (2), favorite (1) and my music (0),
        // the my-music callback shows the menu.
        pendingCount.set(4);
        // When the activity or parent is null the handler is still set up, but no load starts and
        // nothing is shown.
        if (activity == null || parent == null || currentDevice == null) return;
        if (AppConfig.showMenuImmediately) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The loads have not run yet, so this first pass shows the fields left from
                    // any earlier show, or their defaults.
                    updateState(isFavorite, fetchedVolume, alarmAvailable, inMyMusic);
                    // Anchors the sheet to the bottom centre of the parent's window.
                    showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        } else {
            ThreadUtils2.showLoading(activity, 20000L);
        }
        // The four loaders start only after the handler reports its menu state. onFailure only
        // dismisses the loading indicator, so on that path the loaders and showWhenReady are not
        // reached.
        moreHelper.loadMenuState(new PlayMoreCallback() {
            @Override
            public void onResult(boolean success) {
                // The flags are read again because loadMenuState may have changed them since the
                // first getMenuFlags call.
                menuFlags = moreHelper.getMenuFlags();
                loadFavoriteState(activity, parent);
                loadQueueState(activity, parent);
                checkMyMusic(activity, parent);
                loadVolume(activity, parent);
                // refreshItems runs updateState with the current fields on the main thread. With
                // showMenuImmediately this moves the visible list to the new flags before the
                // loaders finish.
                ThreadUtils2.runOnMain(this::refreshItems);
            }

            @Override
            public void onFailure() {
                ThreadUtils2.dismissLoading(activity);
            }

            private void refreshItems() {
                updateState(isFavorite, fetchedVolume, alarmAvailable, inMyMusic);
            }
        });
    }

    /**
     * Same sequence as showFromActivity, except that fromBrowse goes into hideBrowseItems; when it
     * is true the artist and album rows are left out.
     */
    public void showWithSelection(Activity activity, View parent, boolean fromBrowse) {
        hideBrowseItems = fromBrowse;
        DeviceItem current = WAApplication.instance.currentDevice;
        currentDevice = current;
        WAApplication.instance.selectedDevice = currentDevice;
        if (currentDevice == null) return;
        source = currentDevice.devInfoExt.getDlnaTrackSource();
        albumTitle = currentDevice.devInfoExt.albumInfo.title;
        if (moreHelper!= null) {
            moreHelper = null;
        }
        moreHelper = SourceInfoProvider.createHandler(currentDevice.devInfoExt.getDlnaTrackSource(), currentDevice.devInfoExt.isAlexaOrPandora());
        moreHelper.setDevice(currentDevice);
        menuFlags = moreHelper.getMenuFlags();
        pendingCount.set(4);
        if (activity == null || parent == null || currentDevice == null) return;
        if (AppConfig.showMenuImmediately) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateState(isFavorite, fetchedVolume, alarmAvailable, inMyMusic);
                    showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        } else {
            ThreadUtils2.showLoading(activity, 20000L);
        }
        moreHelper.loadMenuState(new PlayMoreCallback() {
            @Override
            public void onResult(boolean success) {
                menuFlags = moreHelper.getMenuFlags();
                loadFavoriteState(activity, parent);
                loadQueueState(activity, parent);
                checkMyMusic(activity, parent);
                loadVolume(activity, parent);
                ThreadUtils2.runOnMain(this::refreshItems);
            }

            @Override
            public void onFailure() {
                ThreadUtils2.dismissLoading(activity);
            }

            private void refreshItems() {
                updateState(isFavorite, fetchedVolume, alarmAvailable, inMyMusic);
            }
        });
    }

    /**
     * Asks the handler whether the track is a favorite and stores the answer. A failure counts as
     * not favorite and also sets favoritesEnabled false, which hides the favorite row in later
     * builds. Either path decrements the countdown exactly once.
     */
    public void loadFavoriteState(Activity activity, View parent) {
        moreHelper.checkFavorite(new PlayMoreCallback() {
            @Override
            public void onResult(boolean isFav) {
                // The counter is decremented before isFavorite is stored, but showWhenReady runs
                // only after the store, so the menu it shows sees the answer.
                int remaining = pendingCount.decrementAndGet();
                isFavorite = isFav;
                if (remaining == 0) showWhenReady(activity, parent);
            }

            @Override
            public void onFailure() {
                int remaining = pendingCount.decrementAndGet();
                isFavorite = false;
                favoritesEnabled = false;
                if (remaining == 0) showWhenReady(activity, parent);
            }
        });
    }

    /**
     * Reads the play queue cache on the calling thread and derives preset and alarm availability,
     * paging and list details. Preset needs a search URL plus either a source or the RADIO-NETWORK
     * play medium. For example, search URL "x", an empty source and RADIO-NETWORK enable preset
     * but not alarm.
     */
    private void loadQueueState(Activity activity, View parent) {
        if (currentDevice == null || currentDevice.devInfoExt == null) return;
        boolean spotifyPlay = currentDevice.devInfoExt.isSpotifyPlay();
        PlayMoreCurrentQueue queue = PlayQueueManager.getInstance().getCurrentQueue();
        if (null != queue) {
            String source = currentDevice.devInfoExt.getDlnaTrackSource();
            String playMedium = currentDevice.devInfoExt.getDlnaPlayMedium();
            searchUrl = queue.getSearch_url();
            isRadio = queue.isRadio();
            tracksXml = queue.getTracks_xml();
            trackNumber = queue.getTracknum();
            if ((!TextUtils.isEmpty(searchUrl) && (!TextUtils.isEmpty(source) || playMedium.equals("RADIO-NETWORK"))) || spotifyPlay) {
                presetAvailable = true;
            } else {
                presetAvailable = false;
            }
            // && binds tighter than ||, so alarm needs both a search URL and a source, or
            // isSpotifyPlay() alone.
            if ((!TextUtils.isEmpty(searchUrl) && !TextUtils.isEmpty(source) || spotifyPlay)) {
                alarmAvailable = true;
            } else {
                alarmAvailable = false;
            }
            // jalsaLin stations turn off both items even when the rules above enabled them, and
            // WiiM Light projects then lose the alarm as well.
            if (!TextUtils.isEmpty(source) && source.contains("jalsaLin") && playMedium.equals("STATION-NETWORK")) {
                alarmAvailable = false;
                presetAvailable = false;
            }
            if (DeviceProperty.isWiiMLightProject(currentDevice.project)) {
                alarmAvailable = false;
            }
            // Page strings that are null or not numeric throw NumberFormatException and fall back
            // to 0.
            lastPlayIndex = queue.getLastPlayIndex();
            String currentpage = queue.getCurrentpage();
            String totalpage = queue.getTotalpages();
            try {
                currentPage = Integer.parseInt(currentpage);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                currentPage = 0;
            }
            try {
                totalPages = Integer.parseInt(totalpage);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                totalPages = 0;
            }
            userId = queue.getLoginUserName();
            listName = queue.getListname();
            // A list name that starts with "clock_" and is longer than eight characters loses its
            // first eight characters. So "clock_01Jazz" becomes "Jazz", while "clock_ab" is kept
            // as it is.
            if (!TextUtils.isEmpty(listName) && listName.startsWith("clock_") && listName.length() > 8) {
                listName = listName.substring(8);
            }
        } else {
            // With no queue, isSpotifyPlay() alone decides both flags, and the other queue fields
            // keep their previous values.
            presetAvailable = spotifyPlay;
            alarmAvailable = spotifyPlay;
        }
        // This loader decrements at its end on the calling thread. If the other three have already
        // replied, it is the one that triggers showWhenReady.
        if (pendingCount.decrementAndGet() == 0) showWhenReady(activity, parent);
    }

    /**
     * Asks the handler whether the track is in My Music. A failure counts as not present, so the
     * row offers adding. Each path decrements the countdown once.
     */
    private void checkMyMusic(Activity activity, View parent) {
        moreHelper.checkMyMusic(new PlayMoreCallback() {
            @Override
            public void onResult(boolean inMyMusicList) {
                int remaining = pendingCount.decrementAndGet();
                inMyMusic = inMyMusicList;
                if (remaining == 0) showWhenReady(activity, parent);
            }

            @Override
            public void onFailure() {
                int remaining = pendingCount.decrementAndGet();
                inMyMusic = false;
                if (remaining == 0) showWhenReady(activity, parent);
            }
        });
    }

    /**
     * Requests the value through getSleepTimer and stores the parsed integer in fetchedVolume. A
     * non-numeric reply or a failed request gives 0. With no device it dismisses the loading
     * indicator and returns before the request, leaving the countdown as it is.
     */
    private void loadVolume(Activity activity, View parent) {
        if (currentDevice == null) {
            ThreadUtils2.dismissLoading(activity);
            return;
        }
        DeviceSettingAction.getSleepTimer(currentDevice, new DeviceSettingAction.StringCallback() {
            @Override
            public void onSuccess(String value) {
                // volume starts at 0, so a null or non-numeric reply, which makes parseInt throw,
                // leaves 0.
                int volume = 0;
                try {
                    volume = Integer.parseInt(value);
                } catch (NumberFormatException ignored) {
                }
                fetchedVolume = volume;
                int remaining = pendingCount.decrementAndGet();
                if (remaining == 0) showWhenReady(activity, parent);
            }

            @Override
            public void onFailure(Throwable e) {
                fetchedVolume = 0;
                int remaining = pendingCount.decrementAndGet();
                if (remaining == 0) showWhenReady(activity, parent);
            }
        });
    }

    /**
     * Fills the EQ row's subtitle after the menu is shown. Devices for which
     * EqUtils.isVersion2OrLater() holds are read through getEqLv2Band and parsed into
     * NewBandEQInfo; others are read through getEqStat as raw JSON. Replies that are not an
     * ApiResponse, or that fail to parse, go to onFailure, which only calls the base callback, so
     * no subtitle is set.
     */
    private void loadEqState(Activity activity) {
        WAApplication.instance.selectedDevice = currentDevice;
        if (EqUtils.isVersion2OrLater()) {
            DeviceSettingAction.getEqLv2Band(currentDevice, "", new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }

                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);
                    if (object != null && object instanceof ApiResponse) {
                        String rsp = ((ApiResponse) object).body;
                        Logger2.e("Device-Setting", "getEQBandV2 body:" + rsp);
                        NewBandEQInfo bandEQInfo = (NewBandEQInfo) JsonUtils.Companion.getInstance().fromJson(rsp, NewBandEQInfo.class);
                        if (bandEQInfo != null) {
                            // In the v2 reply, EQ counts as on only when EQStat is exactly "On"; a
                            // missing or other status gives "Off". When EQ is on, an empty name or
                            // the name "Custom" shows the localized custom label, and any other
                            // name, such as "Rock", is shown as it is.
                            boolean eqOn = false;
                            if (bandEQInfo.getEQStat() != null) {
                                eqOn = bandEQInfo.getEQStat().equals("On");
                            }
                            String presetName = bandEQInfo.getName();
                            String state;
                            if (!eqOn) {
                                state = "Off";
                            } else {
                                if (TextUtils.isEmpty(presetName)) {
                                    state = ResourceUtils.getString("NewPlayView_Custom");
                                } else {
                                    state = presetName;
                                    if (state.equals("Custom")) {
                                        state = ResourceUtils.getString("NewPlayView_Custom");
                                    }
                                }
                            }
                            updateItemSubtitle(PlayMoreItem.EnumType.TYPE_EQ, state);
                        } else {
                            // A body that parses to null is routed to onFailure, so no subtitle is
                            // set.
                            onFailure(new Exception("result is null"));
                        }
                        return;
                    }
                    onFailure(new Exception("fail"));
                }
            });
        } else {
            DeviceSettingAction.getEqStat(currentDevice, new ResponseCallback() {
                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }

                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);
                    if (object != null && object instanceof ApiResponse) {
                        String rsp = ((ApiResponse) object).body;
                        try {
                            JSONObject jsonObject = new JSONObject(rsp);
                            // In the older reply, EQ is off only when EQStat equals "Off"; a reply
                            // without the EQStat key counts as on.
                            boolean disabled = false;
                            if (jsonObject.has("EQStat")) {
                                disabled = jsonObject.getString("EQStat").equals("Off");
                            }
                            String presetName = "";
                            if (jsonObject.has("Name")) {
                                presetName = jsonObject.getString("Name");
                            }
                            final boolean eqDisabled = disabled;
                            final String eqName = presetName;
                            // Parsing runs on the callback thread; only the list update is posted
                            // to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateEqState(eqDisabled, eqName);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new Exception("fail"));
                        }
                        return;
                    }
                    onFailure(new Exception("fail"));
                }
            });
        }
    }

    /**
     * Maps the older EQ status to a subtitle. Disabled gives "Off", enabled with an empty name
     * gives the plain string "Custom" rather than the localized label used by the v2 path, and any
     * other name is shown as it is.
     */
    private void updateEqState(boolean disabled, String presetName) {
        String state;
        if (!disabled) {
            if (TextUtils.isEmpty(presetName)) {
                state = "Custom";
            } else {
                state = presetName;
            }
        } else {
            state = "Off";
        }
        updateItemSubtitle(PlayMoreItem.EnumType.TYPE_EQ, state);
    }

    /**
     * Runs on whichever thread delivered the last loader result. It dismisses the loading
     * indicator, posts the showing to the UI thread and starts the EQ lookup, whose reply rebuilds
     * the list once more.
     */
    private void showWhenReady(Activity activity, View parent) {
        ThreadUtils2.dismissLoading(activity);
        activity.runOnUiThread(() -> showWithState(activity, parent));
        loadEqState(activity);
    }

    /**
     * Shows the menu from the cached fields and passes fetchedVolume to the adapter as the sleep
     * time.
     */
    private void showWithState(Activity activity, View parent) {
        showPopup(activity, parent, isFavorite, fetchedVolume, alarmAvailable, inMyMusic);
        adapter.setSleepTime(fetchedVolume);
    }

    /**
     * Rebuilds the list from the given values. The popup is placed at the parent's bottom centre
     * only when showMenuImmediately is off, because in that mode the show call has already
     * displayed it. An exception from showAtLocation is printed and swallowed.
     */
    private void showPopup(Activity activity, View parent, boolean isFavorite, int fetchedVolume, boolean alarmAvailable, boolean inMyMusic) {
        if (activity == null) return;
        updateState(isFavorite, fetchedVolume, alarmAvailable, inMyMusic);
        if (!AppConfig.showMenuImmediately) {
            try {
                showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the four values and replaces the adapter data with a complete new list. It notifies a
     * RecyclerView adapter, so callers run it on the UI thread.
     */
    public void updateState(boolean isFavorite, int fetchedVolume, boolean alarmAvailable, boolean inMyMusic) {
        this.isFavorite = isFavorite;
        this.fetchedVolume = fetchedVolume;
        this.alarmAvailable = alarmAvailable;
        this.inMyMusic = inMyMusic;
        List data = buildItems();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the rows in a fixed order: a header with title and subtitle, a split spacer, the
     * media group, then the settings group, which ends with a bottom spacer. Returns null when
     * there is no device.
     */
    private List buildItems() {
        if (currentDevice == null) return null;
        List<PlayMoreItem> items = new ArrayList();
        PlayMoreItem header = new PlayMoreItem();
        String title = currentDevice.devInfoExt.albumInfo.title;
        // An empty track title falls back to the localized no-music text.
        if (TextUtils.isEmpty(title)) title = ResourceUtils.getString("NewDeviceList_No_Music_Select");
        header.setTitle(title);
        String album = currentDevice.devInfoExt.albumInfo.album;
        String source = currentDevice.devInfoExt.getDlnaTrackSource();
        String artist = currentDevice.devInfoExt.albumInfo.artist;
        // When SourceTypeUtils.isTuneIn(source) holds and the phone language is Chinese, the
        // artist is replaced by a localized label before the subtitle is joined.
        if (SourceTypeUtils.isTuneIn(source) && UserPhoneInfo.isLanguageZH()) {
            artist = ResourceUtils.getString("playview_tunein");
        }
        // The subtitle joins album and artist, so album "Blue" with artist "Joni" gives "Blue,
        // Joni"; with no album the artist alone is used. For Veltabex the quality suffix follows, for
        // example "Blue, Joni, CD QUALITY".
        if (!TextUtils.isEmpty(album.trim())) {
            if (!TextUtils.isEmpty(artist.trim())) album = album + ", " + artist;
        } else {
            album = artist;
        }
        if (TextUtils.isEmpty(album)) album = "";
        String subtitle = album;
        // qualityLabel adds nothing for most sources, so the subtitle is usually just the album
        // and artist text.
        subtitle = subtitle + qualityLabel(currentDevice.devInfoExt);
        header.setSubTitle(subtitle);
        header.setGroup(PlayMoreItem.EnumMoreGroup.TYPE_TOP_ITEM);

        items.add(header);
        PlayMoreItem spaceItem = new PlayMoreItem();
        spaceItem.setGroup(PlayMoreItem.EnumMoreGroup.TYPE_SPILT);
        items.add(spaceItem);
        addMediaItems(currentDevice, items);
        addSettingItems(currentDevice, items);
        return items;
    }

    /**
     * Appends the media actions to items, each gated by its menuFlags slot. The favorite row also
     * needs favoritesEnabled, and the artist and album rows need an id or a "Prime" source, with
     * hideBrowseItems false. Favorite and my-music switch to remove texts and types when the
     * cached state says the track is already there. The method fills and returns the list it was
     * given.
     */
    private List addMediaItems(DeviceItem device, List items) {
        List<PlayMoreItem> itemsArray = new ArrayList();
        PlayMoreItem addFavItem = new PlayMoreItem();
        PlayMoreItem playlistItem = new PlayMoreItem();
        PlayMoreItem addMyMusicItem = new PlayMoreItem();
        PlayMoreItem albumItem = new PlayMoreItem();
        PlayMoreItem artistItem = new PlayMoreItem();
        PlayMoreItem radioItem = new PlayMoreItem();
        if (menuFlags[0] && favoritesEnabled) {
            // The service name in the favorite row comes from the album's source type. Local and
            // UPnP sources give an empty name, anything containing "Rhapsody" shows as "Torraria",
            // "Deezer" shows as itself, and other values are used as they stand.
            String quality = device.devInfoExt.albumInfo.getSourceType().trim();
            if (device.devInfoExt.albumInfo.getSourceType().contains("_RemoteLocal")
                    || device.devInfoExt.albumInfo.getSourceType().contains("UPnPServer")) {
                quality = "";
            }
            if (quality.contains("Rhapsody")) {
                quality = "Torraria";
            } else if (quality.contains("Deezer")) {
                quality = "Deezer";
            }
            String fav = String.format(ResourceUtils.getString("NewPlayView_Add_to____favorites"), quality);
            addFavItem.setIcon(R.drawable.playmore_favorite_f_icon);
            addFavItem.setType(PlayMoreItem.EnumType.TYPE_FAV);
            // A favorite track gets the filled icon, the remove text and TYPE_FAV_REMOVE, so
            // onItemClick routes a tap to removeFavorite.
            if (isFavorite) {
                addFavItem.setIcon(R.drawable.playmore_favorite_p_icon);
                fav = String.format(ResourceUtils.getString("NewPlayView_Remove_from____favorites"), quality);
                addFavItem.setType(PlayMoreItem.EnumType.TYPE_FAV_REMOVE);
            }
            addFavItem.setTitle(fav);
            itemsArray.add(addFavItem);
        }
        if (menuFlags[1]) {
            playlistItem.setTitle(ResourceUtils.getString("NewPlayView_Add_to_playlist"));
            playlistItem.setIcon(R.drawable.playmore_playlist_icon);
            playlistItem.setType(PlayMoreItem.EnumType.TYPE_PLAYLIST);
            itemsArray.add(playlistItem);
        }
        if (menuFlags[2]) {
            String myMusic = ResourceUtils.getString("NewPlayView_Add_to_my_music");
            addMyMusicItem.setType(PlayMoreItem.EnumType.TYPE_MYMUSIC);
            // When the track is already in My Music the row becomes TYPE_MYMUSIC_REMOVE, which
            // onItemClick routes to removeFromMyMusic.
            if (inMyMusic) {
                myMusic = ResourceUtils.getString("NewPlayView_Remove_from_my_music");
                addMyMusicItem.setType(PlayMoreItem.EnumType.TYPE_MYMUSIC_REMOVE);
            }
            addMyMusicItem.setTitle(myMusic);
            addMyMusicItem.setIcon(R.drawable.playmore_music_icon);
            itemsArray.add(addMyMusicItem);
        }
        if (menuFlags[3]) {
            String addCollection = ResourceUtils.getString("content_Add_to_Collection");
            PlayMoreItem addCollectionItem = new PlayMoreItem();
            addCollectionItem.setType(PlayMoreItem.EnumType.TYPE_ADD_COLLECTION);
            addCollectionItem.setTitle(addCollection);
            addCollectionItem.setIcon(R.drawable.lpms_icon_add_to_collection);
            itemsArray.add(addCollectionItem);
        }
        String artisId = "";
        String veltabexAlbumId = "";
        // When the album info is a RhapsodyAlbumInfo its own ArtistId is read as well, and either
        // id is enough for the artist row.
        if (device.devInfoExt.albumInfo instanceof RhapsodyAlbumInfo) {
            artisId =((RhapsodyAlbumInfo)device.devInfoExt.albumInfo).ArtistId;
        }
        if (menuFlags[4] && (!TextUtils.isEmpty(device.devInfoExt.albumInfo.ArtistId)||
                !TextUtils.isEmpty(artisId)||
                device.devInfoExt.getDlnaTrackSource().equals("Prime"))
                && !hideBrowseItems) {
            artistItem.setTitle(ResourceUtils.getString("NewPlayView_View_artist"));
            artistItem.setIcon(R.drawable.playmore_artist_icon);
            artistItem.setType(PlayMoreItem.EnumType.TYPE_ARTIST);
            itemsArray.add(artistItem);
        }
        // The album id comes from the RhapsodyAlbumInfo subclass when present, otherwise from the
        // base album info for a "Veltabex" source.
        if (device.devInfoExt.albumInfo instanceof RhapsodyAlbumInfo) {
            veltabexAlbumId = ((RhapsodyAlbumInfo)device.devInfoExt.albumInfo).AlbumId;
        }else if (device.devInfoExt.getDlnaTrackSource().equals("Veltabex") ){
            veltabexAlbumId = device.devInfoExt.albumInfo.AlbumId;
        }
        // The album row follows the same rule, and a Veltabex track's own AlbumId also counts.
        if (menuFlags[5] && (!TextUtils.isEmpty(device.devInfoExt.albumInfo.AlbumId)||
                !TextUtils.isEmpty(veltabexAlbumId) ||
                device.devInfoExt.getDlnaTrackSource().equals("Prime") )
                && !hideBrowseItems) {
            albumItem.setTitle(ResourceUtils.getString("NewPlayView_View_album"));
            albumItem.setIcon(R.drawable.playmore_album_icon);
            albumItem.setType(PlayMoreItem.EnumType.TYPE_ALBUM);
            itemsArray.add(albumItem);
        }
        if (device.devInfoExt.getDlnaTrackSource().contains("Rhapsody")
                && device.devInfoExt.getDlnaPlayMedium().equals("STATION-NETWORK")) {
        }
        // The track radio row depends only on its flag.
        if (menuFlags[6]) {
            radioItem.setTitle(ResourceUtils.getString("NewPlayView_Play_Track_Radio"));
            radioItem.setIcon(R.drawable.playmore_radio_icon);
            radioItem.setType(PlayMoreItem.EnumType.TYPE_RADIO);
            itemsArray.add(radioItem);
        }
        // Rows in a group are styled by position. A lone row is rounded on all corners; otherwise
        // the first is rounded on top, the last on the bottom and any between are normal, so three
        // rows give TOP, NORMAL, BOTTOM. An empty group adds nothing.
        if (!itemsArray.isEmpty()) {
            if (itemsArray.size() == 1) {
                itemsArray.get(0).setGroup(PlayMoreItem.EnumMoreGroup.TYPE_ROUND_ALL);
            } else {
                for (int i = 0; i < itemsArray.size(); i++) {
                    if (i == 0) {
                        itemsArray.get(i).setGroup(PlayMoreItem.EnumMoreGroup.TYPE_ROUND_TOP);
                    } else if (i == itemsArray.size() - 1) {
                        itemsArray.get(i).setGroup(PlayMoreItem.EnumMoreGroup.TYPE_ROUND_BOTTOM);
                    } else {
                        itemsArray.get(i).setGroup(PlayMoreItem.EnumMoreGroup.TYPE_NORMAL);
                    }
                }
            }
        }
        items.addAll(itemsArray);
        return items;
    }

    /**
     * Appends the preset, alarm, sleep timer and EQ rows, styles them as a group the same way as
     * the media rows, and always ends with the bottom spacer. Preset needs flag 7, presetAvailable
     * and hidePresetMenu off. Alarm needs flag 8, alarmAvailable, alarmEnabled, and either device
     * support or alarmAlwaysSupported.
     */
    private List addSettingItems(DeviceItem device, List items) {
        List<PlayMoreItem> itemsArray = new ArrayList();
        PlayMoreItem presetItem = new PlayMoreItem();
        PlayMoreItem alarmItem = new PlayMoreItem();
        PlayMoreItem sleepItem = new PlayMoreItem();
        PlayMoreItem eqItem = new PlayMoreItem();
        PlayMoreItem bottomSpaceItem = new PlayMoreItem();
        if (menuFlags[7] && !AppConfig.hidePresetMenu && presetAvailable) {
            presetItem.setTitle(ResourceUtils.getString("lpms_preset"));
            presetItem.setIcon(R.drawable.playmore_preset);
            presetItem.setType(PlayMoreItem.EnumType.TYPE_PRESET);
            itemsArray.add(presetItem);
        }
        if (menuFlags[8] && alarmAvailable && AppConfig.alarmEnabled) {
            if (supportsAlarm(device) || AppConfig.alarmAlwaysSupported) {
                alarmItem.setTitle(ResourceUtils.getString("NewPlayView_Alarm"));
                alarmItem.setIcon(R.drawable.playmore_alarm_icon);
                alarmItem.setType(PlayMoreItem.EnumType.TYPE_ALARM);
                itemsArray.add(alarmItem);
            }
        }
        // The sleep row is built whenever flag 9 is set but added only when sleepTimerEnabled is
        // on.
        if (menuFlags[9]) {
            sleepItem.setTitle(ResourceUtils.getString("NewPlayView_Sleep_Timer"));
            sleepItem.setIcon(R.drawable.playmore_sleep_icon);
            sleepItem.setType(PlayMoreItem.EnumType.TYPE_SLEEP);
            if (AppConfig.sleepTimerEnabled) {
                itemsArray.add(sleepItem);
            }
        }

        // EQ has no menuFlags slot. It appears when the app does not hide it,
        // EqUtils.hasEq(device) holds and the device project is none of the three excluded types.
        if (!AppConfig.hideEqMenu && EqUtils.hasEq(device)
                &&  !DeviceProperty.isWiiMAMPCastlite(device.devStatus.project)
                && !DeviceProperty.isWiiMCIMODA80(device.project)
                && !DeviceProperty.isHALLAUDIO(device.devStatus.project)) {
            eqItem.setTitle(ResourceUtils.getString("setting_EQ"));
            eqItem.setIcon(R.drawable.playmore_eq_icon);
            eqItem.setType(PlayMoreItem.EnumType.TYPE_EQ);
            itemsArray.add(eqItem);
        }
        if (!itemsArray.isEmpty()) {
            if (itemsArray.size() == 1) {
                itemsArray.get(0).setGroup(PlayMoreItem.EnumMoreGroup.TYPE_ROUND_ALL);
            } else {
                for (int i = 0; i < itemsArray.size(); i++) {
                    if (i == 0) {
                        itemsArray.get(i).setGroup(PlayMoreItem.EnumMoreGroup.TYPE_ROUND_TOP);
                    } else if (i == itemsArray.size() - 1) {
                        itemsArray.get(i).setGroup(PlayMoreItem.EnumMoreGroup.TYPE_ROUND_BOTTOM);
                    } else {
                        itemsArray.get(i).setGroup(PlayMoreItem.EnumMoreGroup.TYPE_NORMAL);
                    }
                }
            }
        }
        items.addAll(itemsArray);
        // The bottom spacer is added even when the settings group is empty.
        bottomSpaceItem.setGroup(PlayMoreItem.EnumMoreGroup.TYPE_BOTTOM);
        items.add(bottomSpaceItem);
        return items;
    }

    /**
     * Builds a MenuBarCapability from the device's capability, plm_support and streams fields and
     * passes 21 to MenuBarUtils.isSupport; a null device counts as unsupported.
     */
    private boolean supportsAlarm(DeviceItem device) {
        if (device == null) return false;
        DeviceProperty prop = device.devStatus;
        return MenuBarUtils.isSupport(new MenuBarCapability(prop.capability, prop.plm_support, prop.streams), 21);
    }

    /**
     * Builds the suffix added after the header subtitle from the album's quality level.
     */
    private String qualityLabel(DeviceInfoExt device) {
        if (!device.getDlnaTrackSource().contains("Veltabex")) {
            return "";
        }
        // Quality 0 is treated as 1 (MP3). Values outside 1 to 4 add no suffix, and non-Veltabex
        // sources never get one.
        int quality = device.albumInfo.quality;
        if (quality == 0) {
            quality = 1;
        }
        switch (quality) {
            case 1:
                return ", MP3 QUALITY";
            case 2:
                return ", CD QUALITY";
            case 3:
                return ", Hi-RES / 96.0 kHz";
            case 4:
                return ", Hi-RES / 192.0 kHz";
            default:
                return "";
        }
    }

    /**
     * Rebuilds the whole list from the current state and sets the value on each row of the given
     * type before handing the list to the adapter. Values set here live only in that list, so any
     * later updateState builds fresh rows without them.
     */
    public void updateItemSubtitle(PlayMoreItem.EnumType type, String subtitle) {
        List data = buildItems();
        for (PlayMoreItem item : (List<PlayMoreItem>) data) {
            if (item.getType() == type) {
                item.setValue(subtitle);
            }
        }
        if (adapter != null) {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds the track to favorites through the handler behind a loading indicator, then shows a
     * toast on the UI thread. The service name in the message follows the same rules as the
     * favorite row, but it is taken from the source snapshot rather than the album's source type.
     */
    private void addFavorite(Activity activity) {
        if (activity == null) return;
        ThreadUtils2.showLoading(activity, 15000L);
        moreHelper.addFavorite(new PlayMoreCallback() {
            @Override
            public void onResult(boolean success) {
                ThreadUtils2.dismissLoading(activity);
                activity.runOnUiThread(this::showSuccessToast);
            }

            @Override
            public void onFailure() {
                ThreadUtils2.dismissLoading(activity);
                activity.runOnUiThread(this::showFailureToast);
            }

            private void showSuccessToast() {
                // Shared naming rule for all toast helpers: a source containing _RemoteLocal or
                // UPnPServer gives an empty name, then the later literal matches override that
                // blank; any other source is shown as the raw source string.
                String quality = source;
                if (source.contains("_RemoteLocal") || source.contains("UPnPServer")) {
                    quality = "";
                }
                if (source.contains("Rhapsody")) {
                    quality = "Torraria";
                } else if (source.contains("Deezer")) {
                    quality = "Deezer";
                }
                String msg = String.format(ResourceUtils.getString("NewPlayView_The_Song_added_to____favorites_successfully"), quality);
                ToastUtils2.show(AppContext.context, msg);
            }

            private void showFailureToast() {
                String quality = source;
                if (source.contains("_RemoteLocal") || source.contains("UPnPServer")) {
                    quality = "";
                }
                if (source.contains("Rhapsody")) {
                    quality = "Torraria";
                } else if (source.contains("Deezer")) {
                    quality = "Deezer";
                }
                String msg = String.format(ResourceUtils.getString("NewPlayView_The_Song_added_to____favorites_failed"), quality);
                // A _RemoteLocal source replaces the failure text with a fixed message that the
                // song cannot be added to favorites.
                if (source.contains("_RemoteLocal")) {
                    msg = ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_");
                }
                ToastUtils2.show(AppContext.context, msg);
            }
        });
    }

    /**
     * Same flow and naming as addFavorite, but with the remove texts and no special message for
     * _RemoteLocal sources.
     */
    private void removeFavorite(Activity activity) {
        if (activity == null) return;
        ThreadUtils2.showLoading(activity, 15000L);
        moreHelper.removeFavorite(new PlayMoreCallback() {
            @Override
            public void onResult(boolean success) {
                ThreadUtils2.dismissLoading(activity);
                activity.runOnUiThread(this::showSuccessToast);
            }

            @Override
            public void onFailure() {
                ThreadUtils2.dismissLoading(activity);
                activity.runOnUiThread(this::showFailureToast);
            }

            private void showSuccessToast() {
                String quality = source;
                if (source.contains("_RemoteLocal") || source.contains("UPnPServer")) {
                    quality = "";
                }
                if (source.contains("Rhapsody")) {
                    quality = "Torraria";
                } else if (source.contains("Deezer")) {
                    quality = "Deezer";
                }
                String msg = String.format(ResourceUtils.getString("NewPlayView_The_Song_removed_from____favorites_successfully"), quality);
                ToastUtils2.show(AppContext.context, msg);
            }

            private void showFailureToast() {
                String quality = source;
                if (source.contains("_RemoteLocal") || source.contains("UPnPServer")) {
                    quality = "";
                }
                if (source.contains("Rhapsody")) {
                    quality = "Torraria";
                } else if (source.contains("Deezer")) {
                    quality = "Deezer";
                }
                String msg = String.format(ResourceUtils.getString("NewPlayView_The_Song_removed_from____favorites_failed"), quality);
                ToastUtils2.show(AppContext.context, msg);
            }
        });
    }

    /**
     * Playlist handling is left to the handler, which receives the activity; no loading indicator
     * is shown here.
     */
    private void addToPlaylist(Activity activity) {
        if (activity == null) return;
        moreHelper.addToPlaylist(activity);
    }

    /**
     * Adds the track to My Music through the handler behind a loading indicator, then shows a
     * success or failure toast that names the service as addFavorite does.
     */
    private void addToMyMusic(Activity activity) {
        if (activity == null) return;
        ThreadUtils2.showLoading(activity, 15000L);
        moreHelper.addToMyMusic(new PlayMoreCallback() {
            @Override
            public void onResult(boolean success) {
                ThreadUtils2.dismissLoading(activity);
                activity.runOnUiThread(this::showSuccessToast);
            }

            @Override
            public void onFailure() {
                ThreadUtils2.dismissLoading(activity);
                activity.runOnUiThread(this::showFailureToast);
            }

            private void showSuccessToast() {
                String quality = source;
                if (source.contains("_RemoteLocal") || source.contains("UPnPServer")) {
                    quality = "";
                }
                if (source.contains("Rhapsody")) {
                    quality = "Torraria";
                } else if (source.contains("Deezer")) {
                    quality = "Deezer";
                }
                String msg = String.format(ResourceUtils.getString("NewPlayView_Added_successfully_on___"), quality);
                ToastUtils2.show(AppContext.context, msg);
            }

            private void showFailureToast() {
                String quality = source;
                if (source.contains("_RemoteLocal") || source.contains("UPnPServer")) {
                    quality = "";
                }
                if (source.contains("Rhapsody")) {
                    quality = "Torraria";
                } else if (source.contains("Deezer")) {
                    quality = "Deezer";
                }
                String msg = String.format(ResourceUtils.getString("NewPlayView_Added_failed_on___"), quality);
                ToastUtils2.show(AppContext.context, msg);
            }
        });
    }

    /**
     * Collection handling is left to the handler, which receives the activity.
     */
    private void addToCollection(Activity activity) {
        if (activity == null) return;
        moreHelper.addToCollection(activity);
    }

    /**
     * Removes the track from My Music through the handler with the same loading and toast flow as
     * addToMyMusic.
     */
    private void removeFromMyMusic(Activity activity) {
        if (activity == null) return;
        ThreadUtils2.showLoading(activity, 15000L);
        moreHelper.removeFromMyMusic(new PlayMoreCallback() {
            @Override
            public void onResult(boolean success) {
                ThreadUtils2.dismissLoading(activity);
                activity.runOnUiThread(this::showSuccessToast);
            }

            @Override
            public void onFailure() {
                ThreadUtils2.dismissLoading(activity);
                activity.runOnUiThread(this::showFailureToast);
            }

            private void showSuccessToast() {
                String quality = source;
                if (source.contains("_RemoteLocal") || source.contains("UPnPServer")) {
                    quality = "";
                }
                if (source.contains("Rhapsody")) {
                    quality = "Torraria";
                } else if (source.contains("Deezer")) {
                    quality = "Deezer";
                }
                String msg = String.format(ResourceUtils.getString("NewPlayView_Removed_successfully_on___"), quality);
                ToastUtils2.show(AppContext.context, msg);
            }

            private void showFailureToast() {
                String quality = source;
                if (source.contains("_RemoteLocal") || source.contains("UPnPServer")) {
                    quality = "";
                }
                if (source.contains("Rhapsody")) {
                    quality = "Torraria";
                } else if (source.contains("Deezer")) {
                    quality = "Deezer";
                }
                String msg = String.format(ResourceUtils.getString("NewPlayView_Removed_failed_on___"), quality);
                ToastUtils2.show(AppContext.context, msg);
            }
        });
    }

    /**
     * Asks PlayViewMoreManager to show the artist for the source captured at show time.
     */
    private void openArtist(Activity activity) {
        if (activity == null) return;
        PlayViewMoreManager.getInstance().showArtist(this.source);
    }

    /**
     * Asks PlayViewMoreManager to show the album for the same source snapshot.
     */
    private void openAlbum(Activity activity) {
        if (activity == null) return;
        PlayViewMoreManager.getInstance().showAlbum(this.source);
    }

    /**
     * Starts track radio through the handler. Both outcomes only dismiss the loading indicator; no
     * toast is shown.
     */
    private void playRadio(Activity activity) {
        if (activity == null) return;
        ThreadUtils2.showLoading(activity, 15000L);
        moreHelper.playTrackRadio(new PlayMoreCallback() {
            @Override
            public void onResult(boolean success) {
                ThreadUtils2.dismissLoading(activity);
            }

            @Override
            public void onFailure() {
                ThreadUtils2.dismissLoading(activity);
            }
        });
    }

    /**
     * Opens the alarm settings. For isSpotifyPlay() a bundle entry presetalarmItem set to
     * "spotify" is all that is passed. Otherwise a SourceItemBase is filled from the queue fields
     * and the current album info and stored in PlaybackManager before the activity starts, with a
     * boolean flag in the bundle.
     */
    private void openAlarm(Activity activity) {
        if (currentDevice.devInfoExt.isSpotifyPlay()) {
            Intent intent = new Intent(context, AlarmSettingMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("presetalarmItem", "spotify");
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            ThreadUtils2.dismissLoading(activity);
            SourceItemBase sourceItemBase = new SourceItemBase();
            sourceItemBase.SearchUrl = searchUrl;
            sourceItemBase.Name = listName;
            sourceItemBase.Source = source;
            sourceItemBase.LastPlayIndex = lastPlayIndex;
            sourceItemBase.CurrentPage = currentPage;
            sourceItemBase.TotalPages = totalPages;
            sourceItemBase.isRadio = isRadio;
            // Both quality values are stored as decimal strings, so 2 becomes "2".
            sourceItemBase.Quality = currentDevice.devInfoExt.albumInfo.quality + "";
            sourceItemBase.requestQuality = currentDevice.devInfoExt.albumInfo.actualQuality + "";
            sourceItemBase.OriginSource = currentDevice.devInfoExt.albumInfo.originSource;
            // Only for the newTuneIn source: the list counts as custom when the album has no real
            // song id.
            if ("newTuneIn".equals(source)) {
                sourceItemBase.bCustomList = TextUtils.isEmpty(currentDevice.devInfoExt.albumInfo.getRealSongId());
            }
            sourceItemBase.userID = userId;
            // A parse failure is printed and leaves albumInfos unset, and the alarm screen still
            // opens.
            try {
                // The cached tracks XML is read as the Tracks of a queue context.
                sourceItemBase.albumInfos = DeviceService.parseQueue("<PlayList>" + tracksXml + "</PlayList>").tracksList;
            } catch (Exception e) {
                e.printStackTrace();
            }
            sourceItemBase.TrackNumber = trackNumber;
            PlaybackManager.getInstance().setSourceItem(sourceItemBase);
            Intent intent = new Intent(context, AlarmSettingMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("sourcItemBase", true);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        // Both branches end by making this popup's device the selected device.
        WAApplication.instance.selectedDevice = currentDevice;
    }

    /**
     * Passes preset handling to the handler, with the popup's content view as parent, the search
     * URL and the trimmed list name from loadQueueState.
     */
    private void openPreset(Activity activity, View parent, String searchUrl) {
        if (activity == null) return;
        moreHelper.openPreset(activity, parent, searchUrl, listName);
    }

    @Override
    public void update(Observable observable, Object arg) {
    }
}
