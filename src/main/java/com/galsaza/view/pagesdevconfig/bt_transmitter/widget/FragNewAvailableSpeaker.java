/*
 * Runs a Bluetooth discovery on the selected speaker and lists the Audio Sink devices it finds.
 * startSearch clears the old result and starts the scan. Once the start succeeds, pollTask runs
 * readResult every POLL_MS on uihd, and each result replaces the rows until scanStatus comes back
 * 0 or searching is cleared. The searching flag is shared by all these paths: stopSearch clears
 * it, cancels the waiting poll and stops the scan, and back, destroy and picking a device each go
 * through it.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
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
 * Searches for Bluetooth speakers from the selected speaker: starts its discovery and reads the
 * result every 2 s while it still scans (scanStatus not 0). Tapping a found speaker connects it and
 * closes the page. Leaving the page stops the discovery.
 */
public class FragNewAvailableSpeaker extends FragTabBackBase {
    /**
     * This is the gap after a successful start or a read before the next read; the first result is
     * read 2 s after the scan starts.
     */
    private static final long POLL_MS = 2000;

    /**
     * Holds only the Audio Sink devices of the last result, in row order, so a tapped position
     * picks its device here.
     */
    private final List<BTDeviceItem> found = new ArrayList<>();
    private final BTTransmitterModelImpl model = new BTTransmitterModelImpl();
    private ArrayAdapter<String> adapter;
    private TextView tipsView;
    /**
     * True from startSearch until the scan ends, fails to start or is stopped; readResult checks
     * it before each request and before posting the next poll.
     */
    private boolean searching;

    /**
     * A single Runnable instance, so that removeCallbacks in stopSearch can cancel the poll that
     * is waiting.
     */
    private final Runnable pollTask = this::readResult;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_bt_speakers;
    }

    @Override
    public void initView() {
        ((TextView) cview.findViewById(R.id.vtitle)).setText(ResourceUtils.getString("devicelist_Bluetooth"));
        tipsView = cview.findViewById(R.id.tv_tips);
        ((Button) cview.findViewById(R.id.btn_next)).setText(ResourceUtils.getString("devicelist_Search_again"));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ((ListView) cview.findViewById(R.id.bt_list)).setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        cview.findViewById(R.id.vback).setOnClickListener(v -> onBackKeyDown());
        cview.findViewById(R.id.btn_next).setOnClickListener(v -> startSearch());
        ((ListView) cview.findViewById(R.id.bt_list)).setOnItemClickListener((parent, view, position, id) -> connect(found.get(position)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the page starts a new scan unless one is still marked running; the first
        // resume starts the first scan.
        if (!searching) startSearch();
    }

    @Override
    public void onDestroy() {
        // Cancels a waiting poll and stops the scan before the page goes.
        stopSearch();
        super.onDestroy();
    }

    @Override
    public void onBackKeyDown() {
        stopSearch();
        // Pops this page when the back stack holds one; otherwise it closes the activity.
        if (FragmentNavigator.hasBackStack(getActivity())) {
            FragmentNavigator.popTopFragment(getActivity());
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Read at each call, so every request goes to whichever speaker is selected at that moment.
     */
    private DeviceItem device() {
        return WAApplication.instance.selectedDevice;
    }

    private void startSearch() {
        searching = true;
        tipsView.setText(ResourceUtils.getString("devicelist_Searching___"));
        // Sent with no callback, so the start request does not wait for it.
        model.clear_bt_discovery_result(device(), null, null);
        model.start_bt_discovery(device(), null, new BTCallback() {
            @Override
            public void onSuccess(Object data) {
                uihd.postDelayed(pollTask, POLL_MS);
            }

            @Override
            public void onFailure(Object data, Exception error) {
                Logger2.e(BTLogTags.TAG, "FragNewAvailableSpeaker start_bt_discovery onFailure");
                // A failed start ends the search: no poll is scheduled, and the tip shows the
                // failure.
                searching = false;
                uihd.post(() -> tipsView.setText(ResourceUtils.getString("devicelist_Search_failed")));
            }
        });
    }

    private void readResult() {
        // A poll that fires after stopSearch has cleared the flag does nothing.
        if (!searching) return;
        model.get_bt_discovery_result(device(), null, new BTCallback() {
            @Override
            public void onSuccess(Object data) {
                BTDiscoveryResultItem result = (BTDiscoveryResultItem) data;
                uihd.post(() -> {
                    showFound(result.list);
                    // A non-zero scanStatus means the scan goes on, so the next read follows in 2
                    // s. For example, statuses 1, 1, 0 give three reads and then the Available
                    // speakers tip. searching is checked again because stopSearch may have run
                    // while the request was out.
                    if (result.scanStatus != 0 && searching) {
                        uihd.postDelayed(pollTask, POLL_MS);
                    } else {
                        searching = false;
                        tipsView.setText(ResourceUtils.getString("devicelist_Available_speakers"));
                    }
                });
            }

            @Override
            public void onFailure(Object data, Exception error) {
                Logger2.e(BTLogTags.TAG, "FragNewAvailableSpeaker get_bt_discovery_result onFailure");
                // A failed read keeps polling at the same pace while searching, so a single error
                // does not end the search.
                if (searching) uihd.postDelayed(pollTask, POLL_MS);
            }
        });
    }

    private void showFound(List<BTDeviceItem> list) {
        // The rows and found are rebuilt together from each result, replacing what the last read
        // showed.
        found.clear();
        adapter.clear();
        for (BTDeviceItem item : list) {
            // Only speakers (audio sinks) can take the audio.
            if (!"Audio Sink".equals(item.role)) continue;
            found.add(item);
            adapter.add(item.name);
        }
        adapter.notifyDataSetChanged();
    }

    private void stopSearch() {
        uihd.removeCallbacks(pollTask);
        // stop_bt_discovery is sent only while a scan is marked running; a second call only
        // cancels the poll.
        if (searching) {
            searching = false;
            model.stop_bt_discovery(device(), null, null);
        }
    }

    private void connect(BTDeviceItem item) {
        // The scan is stopped before connecting, so no poll redraws the rows meanwhile.
        stopSearch();
        model.connect_bt_a2dpsynk(device(), item, new BTCallback() {
            @Override
            public void onSuccess(Object data) {
                // On success the page closes the same way as the back key.
                uihd.post(() -> onBackKeyDown());
            }

            @Override
            public void onFailure(Object data, Exception error) {
                Logger2.e(BTLogTags.TAG, "FragNewAvailableSpeaker connect_bt_a2dpsynk onFailure");
                // On failure the page stays, showing the failure in the tip, and another device
                // can be tapped.
                uihd.post(() -> tipsView.setText(ResourceUtils.getString("devicelist_Connection_failed")));
            }
        });
    }
}
