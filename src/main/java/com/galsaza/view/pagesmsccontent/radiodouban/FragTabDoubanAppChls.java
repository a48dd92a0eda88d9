/*
 * Lists the channels of a device's Douban queue as grouped rows and starts playback on tap.
 * initView titles the page from the source item it was given, wires the adapter and calls
 * loadChannels. loadChannels fetches the queue for the alarm's selected device or the current
 * device, then fills both the flat channels list and the adapter's groups on the main thread. A
 * tap maps the group and row indices back to the channel's position in that flat list. playChannel
 * then either hands the channel to the alarm picker or asks the device to play that queue
 * position.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmSourceInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.service.DeviceService;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

import app.resources3.ResourceUtils;
import app.source.SourceGroup;
import douban.ui.DoubanGroupAdapter;
import douban.ui.DoubanQueueFetcher;

/**
 * The Douban channels of the signed-in account, as the device lists them in its Douban queue,
 * grouped by their group name. A tapped channel plays from the device's Douban queue; in alarm
 * mode it becomes the alarm's music instead.
 */
public class FragTabDoubanAppChls extends FragTabBackBase {

    /**
     * Fetcher callbacks are posted here, so view and list updates run on the main looper whatever
     * thread the fetcher answers on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SourceItemDouban sourceItem;
    private DoubanGroupAdapter adapter;
    /**
     * Flat copy of the queue in device order. playChannel's index into this list, plus one, is the
     * queue position sent to the device.
     */
    private final List channels = new ArrayList();

    public void setSourceItem(SourceItemDouban sourceItem) {
        this.sourceItem = sourceItem;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_douban_chls;
    }

    @Override
    public void initView() {
        TextView titleView = cview.findViewById(R.id.vtitle);
        // Falls back to the localized Douban title when no source item was set or its name is
        // empty.
        titleView.setText(sourceItem != null && !TextUtils.isEmpty(sourceItem.Name) ? sourceItem.Name : ResourceUtils.getString("content_DOUBAN"));
        adapter = new DoubanGroupAdapter(getActivity());
        adapter.setHidePreset(true);
        adapter.setGroupClickListener((groupIdx, albumIdx, items) -> {
            SourceItemDouban channel = (SourceItemDouban) ((SourceGroup) items.get(groupIdx)).items.get(albumIdx);
            // The groups and this list hold the same channel instances, so indexOf finds the
            // tapped one. A miss gives -1, which playChannel ignores.
            playChannel(channels.indexOf(channel));
        });
        ((ListView) cview.findViewById(R.id.vlist)).setAdapter(adapter);
        loadChannels();
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> FragmentNavigator.popTopFragment(getActivity()));
    }

    private void loadChannels() {
        // In alarm mode the queue comes from the device chosen for the alarm. Otherwise it comes
        // from the current device, or null is passed when there is none.
        String uuid = bAlarmMode ? selectedUUID : (WAApplication.instance.currentDevice == null ? null : WAApplication.instance.currentDevice.uuid);
        showLoadingView();
        new DoubanQueueFetcher().fetchQueue(uuid, new DoubanQueueFetcher.QueueCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                handler.post(() -> {
                    dismissLoadingView();
                    WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("content_Fail"));
                });
            }

            @Override
            public void onQueueLoaded(String total, SourceGroup source) {
                // One group per group name, in the order the names first appear.
                Map<String, SourceGroup> groups = new LinkedHashMap<>();
                // Example: channels A in g1, B in g2 and C in g1 give two groups, g1 = [A, C] then
                // g2 = [B]. Every queue item is cast to SourceItemDouban.
                for (Object item : source.items) {
                    SourceItemDouban channel = (SourceItemDouban) item;
                    SourceGroup group = groups.get(channel.Group_name);
                    if (group == null) {
                        group = new SourceGroup();
                        groups.put(channel.Group_name, group);
                    }
                    group.items.add(channel);
                }
                handler.post(() -> {
                    dismissLoadingView();
                    // The flat list is cleared and refilled in the same post as the adapter, so
                    // tap indices match the latest load.
                    channels.clear();
                    channels.addAll(source.items);
                    adapter.setItems(new ArrayList<>(groups.values()));
                });
            }
        });
    }

    /** Plays the channel at this index of the device's Douban queue (1-based on the device). */
    private void playChannel(int index) {
        // -1 from indexOf means the tapped channel is not in the current list, so the tap does
        // nothing.
        if (index < 0) {
            return;
        }
        SourceItemDouban channel = (SourceItemDouban) channels.get(index);
        if (bAlarmMode) {
            // Only AlarmMusicSelectActivity can receive the choice. Under any other activity the
            // tap is dropped.
            if (!(getActivity() instanceof AlarmMusicSelectActivity)) {
                return;
            }
            AlarmContextItem contextItem = new AlarmContextItem("Douban", new AlarmSourceInfo(channel, new ArrayList()));
            contextItem.setName(channel.Name);
            ((AlarmMusicSelectActivity) getActivity()).onContextSelected(contextItem);
            return;
        }
        DeviceService service = WAApplication.instance.getServerProvider();
        // No play request is made when there is no device service.
        if (service != null) {
            // Example: the third channel in the list, index 2, is sent as queue position 3.
            service.playQueue("Douban", index + 1);
        }
    }
}
