/*
 * Counts one device's online and offline changes while a run is active. setDeviceItem must be
 * called first, or no event matches. The start button clears the counts and sets running, which
 * every event checks. Events arrive only between onCreateView and onDestroyView, where the
 * EventBus registration begins and ends.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Developer page: while started, logs each time the device goes offline (status 5) or comes back online (status 4),
 * as the device list posts them in EventDevOnlineMessage, with the counts so far.
 */
public class FragDevOnOffUnitTest extends Fragment {
    private DeviceItem deviceItem;
    private TextView tvMsg;
    private ScrollView scMsg;
    private boolean running;
    private int online, offline;

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dev_unit_test, container, false);
        tvMsg = view.findViewById(R.id.tv_msg);
        scMsg = view.findViewById(R.id.sc_msg);
        view.findViewById(R.id.btn_start).setOnClickListener(v -> {
            running = true;
            // The counts reset on each start, so stop reports only the latest run.
            online = offline = 0;
            log("start: " + (deviceItem == null ? "" : deviceItem.Name + " " + deviceItem.IP));
        });
        view.findViewById(R.id.btn_stop).setOnClickListener(v -> {
            running = false;
            log("stop: online " + online + ", offline " + offline);
        });
        // Registered with the view and unregistered in onDestroyView, so no event reaches a page
        // without views.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventDevOnlineMessage message) {
        // Events are dropped when no run is active, when there is no device, or when the uuid
        // differs; TextUtils.equals also accepts a null uuid.
        if (!running || deviceItem == null || !TextUtils.equals(deviceItem.uuid, message.getUuid())) return;
        if (message.getStatus() == 4) {
            online++;
            log("online " + message.getDevIP() + " (online " + online + ", offline " + offline + ")");
        } else if (message.getStatus() == 5) {
            offline++;
            log("offline (online " + online + ", offline " + offline + ")");
        }
    }

    private void log(String msg) {
        // A line logged before the view exists is dropped.
        if (tvMsg == null) return;
        tvMsg.append(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + "  " + msg + "\n");
        // The scroll is posted so it runs after the appended text has been laid out.
        scMsg.post(() -> scMsg.fullScroll(ScrollView.FOCUS_DOWN));
    }
}
