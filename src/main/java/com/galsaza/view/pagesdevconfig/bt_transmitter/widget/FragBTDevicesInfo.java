/*
 * Lists the Bluetooth speakers that the selected speaker has paired with, and lets the user
 * connect or disconnect one. The caller hands in the first list through setBTHistoryList, and
 * initView shows it. Each row tap goes through BTTransmitterModelImpl; afterwards loadHistory
 * reads the history again, keeps only the Audio Sink entries and redraws. The history list and the
 * adapter rows are built in the same order, so a tapped row position indexes history directly.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTLogTags;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.BTCallback;
import app.bluetooth.BTTransmitterModelImpl;
import app.resources3.ResourceUtils;
import logging.Logger2;

/**
 * The Bluetooth speakers the selected speaker has paired with (its "Audio Sink" history). Tapping a
 * row connects it, or disconnects it when it is the connected one (ct 1); the list is then read
 * again. The button opens the search for new speakers.
 */
public class FragBTDevicesInfo extends FragTabBackBase {
    /**
     * showHistory adds one row per entry, in order, so a row position picks its entry here.
     */
    private final List<BTDeviceItem> history = new ArrayList<>();
    private final BTTransmitterModelImpl model = new BTTransmitterModelImpl();
    private ArrayAdapter<String> adapter;

    /**
     * Replaces the history with the BTDeviceItem entries of list and skips any other objects; a
     * null list gives an empty history. It does not redraw, so the rows change only at the next
     * showHistory, which initView runs.
     */
    public void setBTHistoryList(ArrayList list) {
        history.clear();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof BTDeviceItem) history.add((BTDeviceItem) o);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_bt_speakers;
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("devicelist_Bluetooth"));
        ((TextView) cview.findViewById(R.id.tv_tips)).setText(ResourceUtils.getString("devicelist_Paired_Devices"));
        ((Button) cview.findViewById(R.id.btn_next)).setText(ResourceUtils.getString("devicelist_Search_for_new_speakers"));
        // Starts empty; showHistory fills it from history.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) cview.findViewById(R.id.bt_list)).setAdapter(adapter);
        showHistory();
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> onBackKeyDown());
        cview.findViewById(R.id.btn_next).setOnClickListener(v ->
                FragmentNavigator.addFragment(getActivity(), R.id.frmlayout_bt, new FragNewAvailableSpeaker(), true));
        ((ListView) cview.findViewById(R.id.bt_list)).setOnItemClickListener((parent, view, position, id) -> onRowClick(history.get(position)));
    }

    @Override
    public void onBackKeyDown() {
        // Back closes the whole activity instead of popping a fragment.
        if (getActivity() != null) getActivity().finish();
    }

    private void showHistory() {
        // There is nothing to draw into until initView has built the adapter.
        if (adapter == null) return;
        adapter.clear();
        for (BTDeviceItem item : history) {
            // Only ct 1 reads as connected; any other value shows as not connected.
            String state = item.ct == 1 ? ResourceUtils.getString("devicelist_Connected") : ResourceUtils.getString("devicelist_Not_connected");
            adapter.add(item.name + "\n" + state);
        }
        adapter.notifyDataSetChanged();
    }

    private void onRowClick(BTDeviceItem item) {
        // The speaker is read once, at tap time, and both reload callbacks keep using this same
        // device.
        DeviceItem device = WAApplication.instance.selectedDevice;
        BTCallback reload = new BTCallback() {
            @Override
            public void onSuccess(Object data) {
                loadHistory(device);
            }

            @Override
            public void onFailure(Object data, Exception error) {
                // A failed connect or disconnect still reloads, so the rows show what the speaker
                // reports now.
                Logger2.e(BTLogTags.TAG, "FragBTDevicesInfo connect/disconnect onFailure");
                loadHistory(device);
            }
        };
        // A connected row is disconnected; any other row is connected.
        if (item.ct == 1) {
            model.disconnect_bt_a2dpsynk(device, item, reload);
        } else {
            model.connect_bt_a2dpsynk(device, item, reload);
        }
    }

    private void loadHistory(DeviceItem device) {
        // On failure only a log line is written, and the shown rows stay as they were.
        model.get_bt_history(device, null, new BTCallback() {
            @Override
            public void onSuccess(Object data) {
                List<BTDeviceItem> list = new ArrayList<>();
                for (Object o : (List<?>) data) {
                    BTDeviceItem item = (BTDeviceItem) o;
                    // Only entries whose role is exactly Audio Sink are kept; for example, 3
                    // entries of which 1 has another role give 2 rows.
                    if ("Audio Sink".equals(item.role)) list.add(item);
                }
                // history and the adapter are changed together inside the posted runnable, so the
                // click listener's position lookup matches the rows.
                uihd.post(() -> {
                    history.clear();
                    history.addAll(list);
                    showHistory();
                });
            }

            @Override
            public void onFailure(Object data, Exception error) {
                Logger2.e(BTLogTags.TAG, "FragBTDevicesInfo get_bt_history onFailure");
            }
        });
    }
}
