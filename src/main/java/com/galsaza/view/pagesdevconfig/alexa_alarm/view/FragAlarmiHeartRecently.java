/*
 * Shows the selected device's recently played jalsaLin items and lets the user pick one as the
 * alarm source. initView requests the list through JalsaLinRequestAction. RecentListCallback
 * stores the list, fills blank names synchronously and marks the row whose name appears in
 * TimeFormatter.sourceItem.Name. For results not from cache, it also starts per-item lookups whose
 * callbacks rewrite fields and re-mark. A tap runs playItem, which either stops or saves a
 * SourceItemBase as preset slot 6 through DeviceService. On success, message 1 on updateHandler
 * makes updateSelection move the check mark from playingIndex to selectedIndex.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.JalsaLinRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.PresetKeyDialog;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import app.alarm.TimeFormatter;
import callback.ResultCallback;
import app.playitem.RecentItem;
import app.resources3.ResourceUtils;
import audio.SourceTypeUtils;
import settings.ExplicitContentSetting;
import api.ApiUrls;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Lists recently played jalsaLin items for the alarm page. Tapping one saves it to the selected
 * device as preset slot 6 and moves the check mark to it.
 */
public class FragAlarmiHeartRecently extends FragAlexaAlarmBase {
    EmptyRecyclerView recyclerView;
    adapters.RecentAdapter adapter;
    List<RecentItem> items = new ArrayList<>();
    StationInfoCallback stationCallback;
    /**
     * Row currently drawn with the check mark, or -1 when none; updateSelection clears this row
     * before marking the new one.
     */
    private int playingIndex = -1;
    /**
     * Row to be marked next, set either by a tap before the save or by refreshPlayingState to the
     * first name match; while it is -1, updateSelection does nothing.
     */
    private int selectedIndex = -1;
    /**
     * Message 1 runs updateSelection on the thread whose Looper this handler was created with,
     * which is how a successful save in savePreset reaches the list; other codes are ignored.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    updateSelection();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Kept so showExplicitDialog can dismiss a still-open dialog before opening a new one, leaving
     * at most one on screen.
     */
    MessageDialog explicitDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused, so setup and the list request run only
        // on the first call; bindSlots must follow initView because the adapter is created there.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_iheart_recently, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(updateHandler != null){
            // Drops any pending message 1, so a save that succeeds just before pausing does not
            // move the mark; setUserVisibleHint later recomputes it from
            // TimeFormatter.sourceItem.Name.
            updateHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Marks the first item whose name matches the current alarm source.
    private void refreshPlayingState(){
        // Both indices are reset first, so when no item matches, both stay -1.
        this.selectedIndex = -1;
        this.playingIndex = -1;
        if(items != null && items.size() > 0){
            int count = items.size();
            for (int i = 0; i < count; i++) {
                RecentItem item = items.get(i);
                // Items with a blank sourceType are skipped entirely and keep their previous
                // pinned value.
                if (StringUtils.isBlank(item.sourceType)) {
                    continue;
                }

                item.pinned = false;
                String presetName = PresetKeyDialog.toDisplayName(TimeFormatter.sourceItem.Name);
                // Only the first match is taken, and the test is containment: with a display name
                // of "Rock Hits Live", an item named "Rock Hits" matches.
                if (this.selectedIndex < 0 && item.trackName != null && presetName.contains(item.trackName)) {
                    item.pinned = true;
                    this.selectedIndex = i;
                    this.playingIndex = i;
                }
            }
        }
    }

    private void savePreset(SourceItemBase item){
        // The slot key is toneid as text, which is "6" for every item built in playItem.
        DeviceService.saveItem(WAApplication.instance.selectedDevice, item.toneid + "", item, new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable e) {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Fail"));
                Logger2.e("APP-UI", "preset iheart recently failure: " + e.getMessage());
            }

            @Override
            public void onSuccess(Map result) {
                // The shared source name is updated before posting, so later calls to
                // refreshPlayingState match the saved item; the message then moves the check mark
                // to selectedIndex.
                TimeFormatter.sourceItem.Name = item.Name;
                Message m = Message.obtain();
                m.what = 1;
                updateHandler.sendMessage(m);
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("Success"));
                Logger2.e("APP-UI", "preset iheart recently success.");
            }
        });
    }

    private void playItem(RecentItem item) {
        int explicitContent = ExplicitContentSetting.getSetting();
        // With the setting at 0, any item whose searchType lacks "LIVE" in any letter case is
        // blocked and nothing is saved; the dialog offers a way to the explicit-content settings.
        if (explicitContent == 0 && !item.searchType.toUpperCase().contains("LIVE")) {
            showExplicitDialog(
                    WAApplication.instance.getString(R.string.explicit_content_restricted),
                    WAApplication.instance.getString(R.string.explicit_content_restricted_detaile),
                    WAApplication.instance.getString(R.string.cancel),
                    WAApplication.instance.getString(R.string.settings_item_002));
            return;
        }
        boolean playing = false;
        // CT items skip the device check, and they also match neither branch below, so tapping one
        // saves nothing.
        if (item.searchType.contains("CT")) {
            playing = false;
        } else {
            // LR items compare by libraryId and CR items by stationId; an item of neither kind
            // compares an empty key.
            String key = "";
            if (item.searchType.contains("LR")) {
                key = item.libraryId;
            } else if (item.searchType.contains("CR")) {
                key = item.stationId;
            }
            playing = isCurrentStation(key);
            // If the device already plays this station, nothing is saved and the check mark stays
            // where it was.
            if (playing) {
                return;
            }
        }

        // Both branches build the same preset for slot 6 and differ only in URL and isRadio: LR
        // uses the library URL filled with libraryId and is not radio, while CR uses the station
        // URL filled with stationId and is radio.
        if (item.searchType.contains("LR")) {
            SourceItemBase toneItem = new SourceItemBase();
            toneItem.Name = item.trackName;
            toneItem.Source = "jalsaLin";
            toneItem.SearchUrl = String.format(ApiUrls.getLibraryUrl(), item.libraryId);
            toneItem.isRadio = false;
            toneItem.Quality = "0";
            toneItem.hasMedia = false;
            toneItem.toneid = 6;
            savePreset(toneItem);
        } else if (item.searchType.contains("CR")) {
            SourceItemBase toneItem = new SourceItemBase();
            toneItem.Name = item.trackName;
            toneItem.Source = "jalsaLin";
            toneItem.SearchUrl = String.format(ApiUrls.getStationUrl(), item.stationId);
            toneItem.isRadio = true;
            toneItem.Quality = "0";
            toneItem.hasMedia = false;
            toneItem.toneid = 6;
            savePreset(toneItem);
        }
    }

    /**
     * Starts asynchronous lookups for fields still blank after fillMissingFields. LR items missing
     * a name or trackArtist go through fetchStationInfo to applyStationInfo. CR items whose
     * sourceType has ARTIST or TRACK but not MOOD, and whose trackArtist is blank, go through
     * fetchDescription to applyDescription; a sourceType of "MOOD_TRACK" is therefore excluded.
     * One callback of each kind is created lazily and shared by all requests, and the id passed
     * back as key picks the item to update.
     */
    private void fetchMissingInfo() {
        if (this.items == null || this.items.size() == 0)
            return;

        for(int i = 0; i < this.items.size(); i++){
            RecentItem item = this.items.get(i);
            if (item == null)
                continue;

            if (item.searchType.contains("LR")) {
                if (StringUtils.isBlank(item.trackName) || StringUtils.isBlank(item.trackArtist)) {
                    if (stationCallback == null) {
                        stationCallback = new StationInfoCallback();
                    }
                    JalsaLinRequestAction.fetchStationInfo(item.libraryId, false, stationCallback);
                }
            } else if (item.searchType.contains("CR")) {
                if (!item.sourceType.contains("MOOD") &&
                        (item.sourceType.contains("ARTIST") || item.sourceType.contains("TRACK"))) {
                    if (StringUtils.isBlank(item.trackArtist)) {
                        if (textCallback == null)
                            textCallback = new TextResultCallback();

                        JalsaLinRequestAction.fetchDescription(item.stationId, false, textCallback);
                    }
                }
            }
        }
    }

    /**
     * Fills blank fields from values JalsaLinRequestAction returns directly. A null or empty
     * result leaves the field as it was. CT items are handled here but never in fetchMissingInfo.
     */
    private void fillMissingFields() {
        if (this.items == null || this.items.size() == 0)
            return;

        for(int i = 0; i < this.items.size(); i++){
            RecentItem item = this.items.get(i);
            if (item == null)
                continue;

            if (item.searchType.contains("LR")) {
                if (StringUtils.isBlank(item.trackName)) {
                    String text = JalsaLinRequestAction.fetchStationName(item.libraryId);
                    if (text != null && text.length() > 0) {
                        item.trackName = text;
                    }
                }
                if (StringUtils.isBlank(item.trackArtist)) {
                    String text = JalsaLinRequestAction.fetchStationDescription(item.libraryId);
                    if (text != null && text.length() > 0) {
                        item.trackArtist = text;
                    }
                }
                this.items.set(i, item);
            } else if (item.searchType.contains("CR")) {
                if (!item.sourceType.contains("MOOD") &&
                        (item.sourceType.contains("ARTIST") || item.sourceType.contains("TRACK"))) {
                    String artistTrackDesc = item.trackArtist;
                    if (artistTrackDesc == null || artistTrackDesc.length() <= 0) {
                        String text = JalsaLinRequestAction.fetchArtistName(item.stationId);
                        if (!StringUtils.isBlank(text)) {
                            item.trackArtist = text;
                            this.items.set(i, item);
                        }
                    }
                }
            } else if (item.searchType.contains("CT")) {
                String artistTrackDesc = item.trackArtist;
                if (artistTrackDesc == null || artistTrackDesc.length() <= 0) {
                    String text = JalsaLinRequestAction.fetchTrackDescription(item.stationId);
                    if (!StringUtils.isBlank(text)) {
                        item.trackArtist = text;
                        this.items.set(i, item);
                    }
                }
            }
        }
    }

    /**
     * Writes an async station result into every LR item with that libraryId. Both fields are taken
     * from the map as is, so a map holding only "name" sets trackArtist to null. Rows are then
     * re-marked and the list is handed to the adapter, because the new name may now match the
     * alarm source.
     */
    private void applyStationInfo(String libraryId, Map<String, String> map) {
        if(items == null
                || items.size() == 0
                || map == null
                || map.size() == 0) {
            return;
        }
        for(int i = 0; i < items.size(); i++){
            RecentItem item = items.get(i);
            if (item.searchType.contains("LR")) {
                if(item.libraryId.equals(libraryId)) {
                    String name = map.get("name");
                    String desc = map.get("description");
                    item.trackName = name;
                    item.trackArtist = desc;
                    items.set(i, item);
                }
            }
        }
        refreshPlayingState();
        adapter.setItems(items);
    }

    /**
     * Unlike fetchMissingInfo, this ignores searchType and MOOD: any item whose sourceType has
     * ARTIST or TRACK and whose stationId equals the key gets desc. A blank desc changes nothing.
     */
    private void applyDescription(String stationId, String desc) {
        if(items == null
                || items.size() == 0
                || StringUtils.isBlank(desc)) {
            return;
        }
        for(int i = 0; i < items.size(); i++){
            RecentItem item = items.get(i);

            if (item.sourceType.contains("ARTIST")
                    || item.sourceType.contains("TRACK")) {
                if(item.stationId.equals(stationId)) {
                    item.trackArtist = desc;
                    items.set(i, item);
                }
            }
        }
        refreshPlayingState();
        adapter.setItems(items);
    }

    /**
     * Touches only the two affected rows. For example, with playingIndex 2 and selectedIndex 5,
     * row 2 loses pinned and its check, and row 5 gains both. A row on screen has its check view
     * toggled directly; otherwise notifyItemChanged has it redrawn when it is next bound.
     */
    private void updateSelection() {
        if (selectedIndex < 0)
            return;

        // With no previous mark, only the new item is marked and redrawn.
        if (playingIndex < 0)
        {
            playingIndex = selectedIndex;
            items.get(playingIndex).pinned = true;
            adapter.notifyItemChanged(playingIndex);
            return;
        }

        adapters.RecentAdapter.ItemHolder holder;
        holder = (adapters.RecentAdapter.ItemHolder)recyclerView.findViewHolderForLayoutPosition(playingIndex);
        if(holder != null) {
            holder.checkView.setVisibility(View.GONE);
        } else {
            adapter.notifyItemChanged(playingIndex);
        }

        RecentItem lastItem = items.get(playingIndex);
        lastItem.pinned = false;

        playingIndex = selectedIndex;
        RecentItem curItem = items.get(playingIndex);
        curItem.pinned = true;

        holder = (adapters.RecentAdapter.ItemHolder)recyclerView.findViewHolderForLayoutPosition(playingIndex);
        if(holder != null) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            adapter.notifyItemChanged(playingIndex);
        }
    }

    class TextResultCallback implements JalsaLinRequestAction.MapCallback {
        @Override
        public void onSuccess(String key, Object value, boolean fromCache) {
            // The value is cast to String, and the key is the stationId given to fetchDescription;
            // errors are ignored, leaving the field blank.
            String text = (String) value;
            handleText(key, text, fromCache);
        }

        @Override
        public void onError(Throwable e, String key) {

        }

        public void handleText(String stationId, String text, boolean fromCache) {
            applyDescription(stationId, text);
        }
    }

    FragAlarmiHeartRecently.TextResultCallback textCallback = null;

    class RecentListCallback implements JalsaLinRequestAction.ListCallback {

        @Override
        public void onSuccess(List list, boolean fromCache) {
            // An empty or null result clears the adapter and sets items to null;
            // refreshPlayingState runs first, on the previous list.
            if (list == null || list.size() == 0) {
                refreshPlayingState();
                adapter.setItems(null);
                items = null;
                return;
            }

            items = list;
            // fillMissingFields runs before refreshPlayingState so that the names it fills take
            // part in matching.
            fillMissingFields();
            refreshPlayingState();
            adapter.setItems(items);
            if (!fromCache)
                fetchMissingInfo();

            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Throwable e) {
            Logger2.e("APP-UI", "获取iheart最近播放失败 : "+e.getMessage());
            // On failure, items keep their previous value and only a tip is shown.
            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("iheart_radio_loadfail"));
        }
    }


    class StationInfoCallback implements JalsaLinRequestAction.MapCallback {
        @Override
        public void onSuccess(String key, Object value, boolean fromCache) {
            // The key is the libraryId given to fetchStationInfo; errors are ignored.
            Map<String, String> text = (Map<String, String>) value;
            handleStationInfo(key, text, fromCache);
        }

        @Override
        public void onError(Throwable e, String key) {

        }

        public void handleStationInfo(String libraryId, Map<String, String> map, boolean fromCache) {
            applyStationInfo(libraryId, map);
        }
    }

    /**
     * Created once in initView and reused for later requests.
     */
    RecentListCallback listCallback = null;

    /**
     * Returns true only when a device is selected, its DLNA track source is supported, and its
     * album info is jalsaLin with the same StationID.
     */
    protected boolean isCurrentStation(String stationId) {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            return false;
        }

        DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
        boolean isPlayingLink = SourceTypeUtils.isSupportedSource(devInfoExt.getDlnaTrackSource());
        if (isPlayingLink) {
            AlbumInfo albumInfo = devInfoExt.albumInfo;

            JalsaLinAlbumInfo iheartAlbum = null;
            if (albumInfo instanceof JalsaLinAlbumInfo) {
                iheartAlbum = (JalsaLinAlbumInfo) albumInfo;
            }
            if (iheartAlbum != null && iheartAlbum.StationID.equals(stationId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initUtils() {

    }

    @Override
    public void bindSlots() {
        if (adapter == null) {
            return;
        }
        adapter.setOnItemClickListener(new adapters.RecentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // selectedIndex is set before playItem so that a later successful save marks this
                // row; it stays set even when playItem stops early.
                selectedIndex = position;
                RecentItem item = items.get(position);
                playItem(item);
            }
        });
    }

    protected void showExplicitDialog(String title, String message, String leftButtonText, String needSettingText) {
        if (explicitDialog != null && explicitDialog.isShowing()) {
            explicitDialog.dismiss();
            explicitDialog = null;
        }

        explicitDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        explicitDialog.show();
        explicitDialog.setTitleText(title);
        explicitDialog.setMessageText(message);
        explicitDialog.setCancelButtonText(leftButtonText);
        explicitDialog.setOptionText(needSettingText);
        explicitDialog.setTwoButtonMode(true);
        // Touching outside does not close the dialog, so the user must pick cancel or the settings
        // option.
        explicitDialog.setCanceledOnTouchOutside(false);
        explicitDialog.setCallback(new MessageDialog.MessageDialogCallback() {
            @Override
            public void onOptionClick() {
                // The option opens the explicit-content settings page in the R.id.vfrag container.
                NFragExplicitContent fragEContent = new NFragExplicitContent();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragEContent, true);
                explicitDialog.dismiss();
            }

            @Override
            public void onCancelClick() {
                explicitDialog.dismiss();
            }
        });
    }

    @Override
    public void initView() {
        recyclerView = (EmptyRecyclerView)rootView.findViewById(R.id.recycle_view);
        DeviceItem device = WAApplication.instance.selectedDevice;
        // Without a selected device, no adapter is created and no request is made; bindSlots then
        // returns early and the list stays empty.
        if(device == null) {
            return;
        }
        this.selectedUUID = device.uuid;

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new adapters.RecentAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        if(listCallback == null) {
            listCallback = new RecentListCallback();
        }
        // The result arrives in RecentListCallback.
        JalsaLinRequestAction.fetchRecentlyPlayed(selectedUUID, true, listCallback);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The alarm source name is shared and may have changed while the page was hidden, so the
        // mark is recomputed on showing; refreshPlayingState tolerates null items.
        if(isVisibleToUser) {
            refreshPlayingState();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
