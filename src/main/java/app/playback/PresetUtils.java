/*
 * Saves the current browse selection, which is a music list, an album list or a radio station,
 * into one of the device's preset slots. presetMusicList and presetAlbums turn their input into a
 * PresetModeItem and, for queue presets, a serialized queue, while presetMusicList sends station
 * sources to presetStations instead. Both paths create a PresetKeyDialog, fetch the existing
 * preset list through PlaybackQueueHelper, and show the dialog once that list arrives. When the
 * user picks a slot, the slot is filled in at once and a save call runs. Its result is posted to
 * the main thread, where the dialog is updated or the slot is cleared again, and the outcome goes
 * to TrackReporter.
 */
package app.playback;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.zentalia.linkplayradio.bean.ZentaliaRadioPlayItem;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMediaData;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.adapter.PresetListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.view.dlg.PresetKeyDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

import utils.AppUtils2;
import playlist.PlaylistPlayer;
import strings.PlayMediaBuilder;
import app.resources3.ResourceUtils;
import app.analytics.TrackReporter;
import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.AlbumInfo;
import radio.DeviceSourceChecker;
import audio.SourceTypeUtils;
import audio.RadioSourceBuilder;
import logging.Logger2;
import p9.ThreadUtils2;
import callback.ResultCallback;
import presets.PresetItem;
import config.HttpSettings;

/**
 * Holds one preset flow at a time in static fields. Starting another flow replaces currentItem and
 * presetDialog, while save callbacks still pending from the earlier flow keep the item and dialog
 * of their own flow.
 */
public abstract class PresetUtils {
    /**
     * Dialog of the newest flow; showPresetDialog reads it when the preset list arrives, not when
     * the query starts.
     */
    private static PresetKeyDialog presetDialog;
    /**
     * Bound to the main looper, so every save and query result is handed on to the UI thread; its
     * single queue is shared by all flows.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Item of the newest flow; normalizeQueueName and both onSelect listeners read it when a slot
     * is picked, not when the dialog was created.
     */
    private static PresetModeItem currentItem;

    /**
     * Refreshes the time suffix of currentItem.queueName in place. If "_#~" splits the name into
     * exactly two parts and the second part is 19 characters holding both '-' and ':', that part
     * is replaced by a fresh local time and the separator is dropped. Otherwise, unless sourceType
     * is empty, Pandora or Douban, the time is appended when the name lacks '-' or ':'. split
     * drops trailing empty parts, so "Jazz_#~" counts as one part and takes the second branch.
     */
    private static void normalizeQueueName() {
        if (TextUtils.isEmpty(currentItem.queueName)) {
            return;
        }
        String[] split = currentItem.queueName.split("_#~");
        if (split.length == 2) {
            if (split[1].length() == 19 && split[1].indexOf("-") != -1 && split[1].indexOf(":") != -1) {
                currentItem.queueName = split[0] + PresetModeItem.getLocalFormatTime();
            }
        } else {
            if (!TextUtils.isEmpty(currentItem.sourceType)
                    && !currentItem.sourceType.equals("Pandora")
                    && !currentItem.sourceType.equals("Douban")
                    && (currentItem.queueName.indexOf("-") == -1
                    || currentItem.queueName.indexOf(":") == -1)) {
                currentItem.queueName += PresetModeItem.getLocalFormatTime();
            }
        }
    }

    /**
     * Entry point for a browsed music list. It returns without action when the fragment, the list
     * or its header is null, or when the re-parsed play data is empty. ElmeTec, Pandora2 and
     * Zentalia Radio replace the serialized play data with their own queue. Radio sources, and
     * TuneIn lists whose first item lacks a track id, go to presetStations with Url and Metadata
     * set. Everything else, including a list without an account, is saved as a queue of the
     * serialized list.
     */
    public static void presetMusicList(final Fragment fragment, LPPlayMusicList musicList) {
        Logger2.info("MUZO-UI", "musicList = " + JsonUtils.toJson(musicList));
        if (fragment == null || musicList == null || musicList.getHeader() == null) {
            return;
        }
        // searchUrl keeps the original so the header can be restored below; requestUrl is the URL
        // the preset stores.
        String searchUrl = musicList.getHeader().getSearchUrl();
        String requestUrl = searchUrl;
        // With forced HTTP, newTuneIn search URLs switch to http. Only the scheme is changed; the
        // rest of the URL is kept.
        if (musicList.getAccount() != null
                && "newTuneIn".equalsIgnoreCase(musicList.getAccount().getSource())
                && HttpSettings.instance.isHttpForced() && !TextUtils.isEmpty(searchUrl) && searchUrl.startsWith("https")) {
            requestUrl = "http" + searchUrl.substring("https".length());
            musicList.getHeader().setSearchUrl(requestUrl);
        }
        // TuneIn entries whose first item has no track id are preset as stations
        LPAccount account = musicList.getAccount();
        boolean isCommonRadioStation = account != null
                && "newTuneIn".equalsIgnoreCase(musicList.getAccount().getSource())
                && musicList.getList() != null && !musicList.getList().isEmpty()
                && musicList.getList().get(0) != null
                && (musicList.getList().get(0).getTrackId() == null
                || musicList.getList().get(0).getTrackId().isEmpty());
        String headTitle = musicList.getHeader().getHeadTitle();
        // A head title of "Jazz" becomes "Jazz" followed by the local time string, and this one
        // string serves as both preset title and queue name.
        String presetTitle = headTitle + PresetModeItem.getLocalFormatTime();
        // Serialize with the timestamped title, then restore the original header
        musicList.getHeader().setHeadTitle(presetTitle);
        String musicListToJson = PlayMediaBuilder.getInstance().toJson(musicList);
        musicList.getHeader().setHeadTitle(headTitle);
        // This also undoes the scheme rewrite, so the caller's list ends unchanged; only the JSON
        // and item.searchUrl carry the http URL.
        musicList.getHeader().setSearchUrl(searchUrl);
        // The JSON is parsed back as LPPlayMediaData to get its play data string, which is the
        // default queue payload.
        LPPlayMediaData data = JsonUtils.fromJson(musicListToJson, LPPlayMediaData.class);
        if (data == null || data.getPlayData() == null || data.getPlayData().isEmpty()) {
            return;
        }
        // Page fields start at zero; onSelect passes search_page and page_count to
        // AlarmSourceInfo.setPage.
        final PresetModeItem item = new PresetModeItem();
        item.activity = fragment.getActivity();
        item.parent = fragment.getView();
        item.search_id = 0L;
        item.searchUrl = requestUrl;
        item.title = presetTitle;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = musicList.getHeader().getImageUrl();
        item.albumlist = null;
        item.queueName = presetTitle;
        String payData = data.getPlayData();

        // Without an account, sourceType, loginUserName and isRadio keep their defaults, and the
        // serialized list is saved as a queue.
        if (musicList.getAccount() != null) {
            item.sourceType = musicList.getAccount().getSource();
            item.loginUserName = musicList.getAccount().getUserId();
            // ElmeTec and Pandora2 are not flagged as radio, although they get their own queues
            // below.
            item.isRadio = ("Zentalia Radio".equalsIgnoreCase(item.sourceType)
                    || "newTuneIn".equalsIgnoreCase(item.sourceType)
                    || "Pandora".equalsIgnoreCase(item.sourceType)
                    || "CustomRadio".equalsIgnoreCase(item.sourceType)
                    || "RadioParadise".equalsIgnoreCase(item.sourceType));
            if ("ElmeTec".equalsIgnoreCase(item.sourceType)) {
                // For ElmeTec and Pandora2, the serialized play data is replaced by a queue
                // built from the header URL, quality and user id.
                SourceItemBase source = new SourceItemBase();
                source.Name = presetTitle;
                source.Source = "ElmeTec";
                source.SearchUrl = requestUrl;
                source.Quality = musicList.getHeader().getQuality();
                source.userID = musicList.getAccount().getUserId();
                payData = PlaylistPlayer.buildQueue(source, -1);
            } else if ("Pandora2".equalsIgnoreCase(item.sourceType)) {
                SourceItemBase source2 = new SourceItemBase();
                source2.Name = presetTitle;
                source2.Source = "Pandora2";
                source2.SearchUrl = requestUrl;
                // Pandora2 takes the quality through requestQuality, and ElmeTec through
                // Quality.
                source2.requestQuality = musicList.getHeader().getQuality();
                source2.userID = musicList.getAccount().getUserId();
                payData = RadioSourceBuilder.build(source2, presetTitle, false);
            } else if ("Zentalia Radio".equalsIgnoreCase(item.sourceType)) {
                ZentaliaRadioPlayItem radioPlayItem = DeviceSourceChecker.instance.getRadioPlayItem(musicList);
                // Without a usable radio item, or with the source inactive on the current device,
                // Zentalia Radio falls back to a station preset of the list's search URL.
                if (radioPlayItem == null || TextUtils.isEmpty(radioPlayItem.getSearchUrl())
                        || !DeviceSourceChecker.instance.isSourceActive(WAApplication.instance.currentDevice)) {
                    // searchUrl is still requestUrl here, the list URL after any http rewrite.
                    item.Url = item.searchUrl;
                    item.Metadata = buildMetadata(musicList, item.sourceType);
                    presetStations(fragment, item);
                    return;
                }
                // The radio item's own search URL replaces the list URL in the preset.
                item.searchUrl = radioPlayItem.getSearchUrl();
                payData = PlaylistPlayer.buildRadioQueue(radioPlayItem, presetTitle);
            } else if ("Pandora".equalsIgnoreCase(item.sourceType)
                    || "CustomRadio".equalsIgnoreCase(item.sourceType)
                    || "RadioParadise".equalsIgnoreCase(item.sourceType)
                    || isCommonRadioStation) {
                // TuneIn stations reach this branch through isCommonRadioStation, even though
                // their sourceType is newTuneIn.
                item.Url = item.searchUrl;
                item.Metadata = buildMetadata(musicList, item.sourceType);
                presetStations(fragment, item);
                return;
            }
        }
        // Reached for ElmeTec, for Pandora2, for Zentalia Radio with a usable item, and for all
        // remaining sources, including TuneIn lists whose first item has a track id.
        presetWithQueue(fragment, item, payData);
    }

    /**
     * Saves an album list as a queue preset and changes the passed item in place: its title gains
     * the local time and also becomes the queue name, and its activity and parent come from the
     * fragment. The queue context is built from that title, the item's sourceType and searchUrl,
     * and albumList. A null fragment returns before the item is touched.
     */
    public static void presetAlbums(Fragment fragment, PresetModeItem item, List albumList) {
        if (fragment == null) {
            return;
        }
        item.activity = fragment.getActivity();
        item.parent = fragment.getView();
        item.title += PresetModeItem.getLocalFormatTime();
        item.queueName = item.title;
        String queueContext = PlaylistPlayer.buildQueueContext(new AlarmSourceInfo(item.title, item.sourceType, item.searchUrl), albumList);
        presetWithQueue(fragment, item, queueContext);
    }

    /**
     * Starts a queue preset flow. It stores the item and a new dialog in the static fields, then
     * has showPresetDialog load and show the slots. flowItem and flowDialog pin this flow's item
     * and dialog for the save callbacks, while onSelect builds its request from currentItem as it
     * stands when the slot is picked. A null item stops before any dialog is made.
     */
    private static void presetWithQueue(final Fragment fragment, PresetModeItem item, final String queueContext) {
        currentItem = item;
        if (currentItem == null) {
            return;
        }
        AppUtils2.logDebug("LPMSPresetUtils.doPresetAlbums.queueContext = " + queueContext);
        presetDialog = new PresetKeyDialog(currentItem.activity);
        final PresetModeItem flowItem = currentItem;
        final PresetKeyDialog flowDialog = presetDialog;
        presetDialog.showPresetInfo(currentItem.title);
        presetDialog.setPresetSelectListener(new PresetListAdapter.PresetSelectListener() {
            @Override
            public void onSelect(final int position, final List<PresetItem> list) {
                AlarmSourceInfo alarmSourceInfo = new AlarmSourceInfo(currentItem.queueName, currentItem.sourceType, currentItem.searchUrl);
                alarmSourceInfo.loginUserName = currentItem.loginUserName;
                alarmSourceInfo.setPage(currentItem.search_page, currentItem.page_count);
                // The slot's previous name and image are kept before the slot is overwritten, for
                // resolveSourceName after a successful save.
                final String queueName = list.get(position).name;
                final String imageUrl = list.get(position).imageUrl;
                // Special sources get an empty album id; any other slot passes its previous name
                // as the album id.
                if (SourceTypeUtils.isSpecialSource(list.get(position).sourceType)) {
                    alarmSourceInfo.setAlbumId("");
                } else {
                    alarmSourceInfo.setAlbumId(queueName);
                }
                // The slot is filled before the save, so the list sent to the device already holds
                // the new preset; onFailure blanks these fields again.
                list.get(position).name = currentItem.queueName;
                list.get(position).sourceType = currentItem.sourceType;
                list.get(position).imageUrl = currentItem.strImgUrl;
                list.get(position).isRadio = currentItem.isRadio;
                showLoading(currentItem.activity);
                // position is zero-based in the list, while the save call gets the one-based position.
                savePresetsWithContext(alarmSourceInfo, queueContext, list, position + 1, new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map info) {
                        // flowItem and flowDialog are used here instead of the static fields, so a
                        // result lands in the dialog of the flow that started it.
                        ThreadUtils2.hideLoading(flowItem.activity);
                        WAApplication.instance.showDialogTip(flowItem.activity, true, ResourceUtils.getString("preset_Preset_OK"));
                        flowDialog.resolveSourceName(queueName, imageUrl);
                        flowDialog.updatePreset(list.get(position));
                        TrackReporter.getInstance().reportPresetAdd(flowItem.sourceType, 0, "browse", "");
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ThreadUtils2.hideLoading(flowItem.activity);
                        WAApplication.instance.showDialogTip(flowItem.activity, true, ResourceUtils.getString("preset_Fail"));
                        // Failure resets the slot's name, image, source type and radio flag, then
                        // redraws that zero-based position in the dialog.
                        list.get(position).name = "";
                        list.get(position).imageUrl = "";
                        list.get(position).sourceType = "";
                        list.get(position).isRadio = false;
                        flowDialog.updatePresetAt(list.get(position), position);
                        // The reported code stays "500" unless the exception message is JSON with
                        // a positive errorCode. A message of {"errorCode":42} reports "42", while
                        // {"errorCode":0}, a message without the key, or any parse exception keeps
                        // "500".
                        String str = "500";
                        try {
                            JSONObject jsonObject = new JSONObject(t.getMessage());
                            if (jsonObject.has("errorCode")) {
                                int errorCode = jsonObject.getInt("errorCode");
                                if (errorCode > 0) {
                                    str = String.valueOf(errorCode);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // -1 marks a failure, where the success path reports 0.
                        TrackReporter.getInstance().reportPresetAdd(flowItem.sourceType, -1, "browse", str);
                    }
                });
            }
        });
        showPresetDialog(fragment);
    }

    /**
     * Runs the same flow as presetWithQueue for a station preset, which has no queue context. On
     * selection it first adjusts the queue name's time suffix, and the slot also gets the station
     * URL and the XML metadata. loginUserName is not passed to the source info, and the save goes
     * through savePresetsRemaining.
     */
    private static void presetStations(final Fragment fragment, PresetModeItem item) {
        currentItem = item;
        if (currentItem == null) {
            return;
        }
        presetDialog = new PresetKeyDialog(currentItem.activity);
        final PresetModeItem flowItem = currentItem;
        final PresetKeyDialog flowDialog = presetDialog;
        presetDialog.showPresetInfo(currentItem.title);
        presetDialog.setPresetSelectListener(new PresetListAdapter.PresetSelectListener() {
            @Override
            public void onSelect(final int position, final List<PresetItem> list) {
                // Runs before the source info is built, so the saved name and the slot name both
                // carry the adjusted value.
                normalizeQueueName();
                AlarmSourceInfo alarmSourceInfo = new AlarmSourceInfo(currentItem.queueName, currentItem.sourceType, currentItem.searchUrl);
                alarmSourceInfo.setPage(currentItem.search_page, currentItem.page_count);
                final String queueName = list.get(position).name;
                final String imageUrl = list.get(position).imageUrl;
                if (SourceTypeUtils.isSpecialSource(list.get(position).sourceType)) {
                    alarmSourceInfo.setAlbumId("");
                } else {
                    alarmSourceInfo.setAlbumId(queueName);
                }
                // url and metadata come from presetMusicList: the list's search URL and the first
                // item's album info as XML.
                list.get(position).url = currentItem.Url;
                list.get(position).name = currentItem.queueName;
                list.get(position).sourceType = currentItem.sourceType;
                list.get(position).imageUrl = currentItem.strImgUrl;
                list.get(position).isRadio = currentItem.isRadio;
                list.get(position).metadata = currentItem.Metadata;
                showLoading(currentItem.activity);
                savePresetsRemaining(alarmSourceInfo, list, position + 1, new ResultCallback<Map>() {
                    @Override
                    public void onSuccess(Map info) {
                        ThreadUtils2.hideLoading(flowItem.activity);
                        WAApplication.instance.showDialogTip(flowItem.activity, true, ResourceUtils.getString("preset_Preset_OK"));
                        flowDialog.resolveSourceName(queueName, imageUrl);
                        flowDialog.updatePreset(list.get(position));
                        TrackReporter.getInstance().reportPresetAdd(flowItem.sourceType, 0, "browse", "");
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ThreadUtils2.hideLoading(flowItem.activity);
                        WAApplication.instance.showDialogTip(flowItem.activity, true, ResourceUtils.getString("preset_Fail"));
                        list.get(position).name = "";
                        list.get(position).imageUrl = "";
                        list.get(position).sourceType = "";
                        list.get(position).isRadio = false;
                        flowDialog.updatePresetAt(list.get(position), position);
                        String str = "500";
                        try {
                            JSONObject jsonObject = new JSONObject(t.getMessage());
                            if (jsonObject.has("errorCode")) {
                                int errorCode = jsonObject.getInt("errorCode");
                                if (errorCode > 0) {
                                    str = String.valueOf(errorCode);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        TrackReporter.getInstance().reportPresetAdd(flowItem.sourceType, -1, "browse", str);
                    }
                });
            }
        });
        showPresetDialog(fragment);
    }

    /**
     * Converts the list's first entry to album info XML. An empty or null list, or a null first
     * entry, yields an empty string.
     */
    private static String buildMetadata(LPPlayMusicList musicList, String sourceType) {
        if (musicList.getList() == null || musicList.getList().isEmpty()) {
            return "";
        }
        LPPlayItem item = musicList.getList().get(0);
        if (item == null) {
            return "";
        }
        String convert2Xml = XmlAlbumInfo.convert2Xml(AlbumInfo.convertFromItem(item));
        return convert2Xml;
    }

    /**
     * Loading indicator for a slot save; both the success and the failure callback hide it through
     * flowItem.activity.
     */
    private static void showLoading(final Activity activity) {
        ThreadUtils2.showLoading(activity, 5000L);
    }

    /**
     * Saves station presets through PlaybackQueueHelper.playPresetRadio with the one-based slot
     * index, and hands the result to callback on the main thread. Before posting, every pending
     * runnable and message on mainHandler is removed, including a preset-list display still queued
     * by showPresetDialog. With a null callback the result is dropped, and the failure stack trace
     * is not printed either.
     */
    private static void savePresetsRemaining(AlarmSourceInfo sourceInfo, List<PresetItem> list, int index, ResultCallback callback) {
        final ResultCallback resultCallback = callback;
        PlaybackQueueHelper.playPresetRadio(sourceInfo, list, index, new ResultCallback<Map>() {
            @Override
            public void onFailure(final Throwable t) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            t.printStackTrace();
                            resultCallback.onFailure(t);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final Map map) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            resultCallback.onSuccess(map);
                        }
                    }
                });
            }
        });
    }

    /**
     * Does the same main-thread hand-off as savePresetsRemaining, but saves through
     * playPresetMusics, which also receives the serialized queue context.
     */
    private static void savePresetsWithContext(AlarmSourceInfo sourceInfo, String context, List<PresetItem> list, int index, ResultCallback callback) {
        final ResultCallback resultCallback = callback;
        PlaybackQueueHelper.playPresetMusics(sourceInfo, context, list, index, new ResultCallback<Map>() {
            @Override
            public void onFailure(final Throwable t) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            t.printStackTrace();
                            resultCallback.onFailure(t);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final Map map) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            resultCallback.onSuccess(map);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows a loading indicator and queries the device's preset list. On success it posts a
     * main-thread task that fills presetDialog and shows it centered on currentItem.parent. The
     * task reads the static fields when it runs, so it shows the newest flow's dialog, and it does
     * nothing if that dialog is null or already showing or the parent is null. A failed query only
     * hides the indicator and clears mainHandler, so no dialog appears.
     */
    private static void showPresetDialog(final Fragment fragment) {
        ThreadUtils2.showLoading(currentItem.activity, 10000L);
        PlaybackQueueHelper.queryQueueListDefault(new PlaybackQueueHelper.QueueListCallback() {
            @Override
            public void onFailure(Throwable t) {
                ThreadUtils2.hideLoading(currentItem.activity);
                mainHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onSuccess(List list) {
                ThreadUtils2.hideLoading(currentItem.activity);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (presetDialog == null || presetDialog.isShowing()) {
                            return;
                        }
                        if (currentItem.parent == null) {
                            return;
                        }
                        // The fragment is registered with FragmentNavigator before the popup
                        // opens, and onDismiss clears the back stack again.
                        FragmentNavigator.onFragmentAttached(fragment.getActivity(), fragment);
                        presetDialog.loadPresets(list);
                        // Centers the popup over the parent view.
                        presetDialog.showAtLocation(currentItem.parent, Gravity.CENTER, 0, 0);
                    }
                });
            }
        });
        // Attached to the dialog held in presetDialog at the time of this call.
        presetDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragmentNavigator.onBackStackCleared(fragment.getActivity());
            }
        });
    }
}
