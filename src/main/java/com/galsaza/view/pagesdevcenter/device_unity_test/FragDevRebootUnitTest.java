/*
 * Runs reboot rounds until stopped. start calls reboot, which sends the command and records
 * sentAt. A round ends when a status 4 event arrives, or when the send fails; either one posts
 * nextRound after NEXT_ROUND_MS. running gates the sends, the events and the failure path. stop
 * cancels any pending round and clears the static isRebooting flag, which the device list also
 * reads and clears.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.device.command.DeviceCommands;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;

/**
 * Developer page: reboots the device round after round and logs when it goes (status 5) and how long it takes to
 * come back (status 4), from the EventRebootMessage the device list posts. The next round starts a while after the
 * device is back.
 */
public class FragDevRebootUnitTest extends Fragment {
    /** Set when a reboot is sent; the device list clears it when the first device comes back. */
    public static boolean isRebooting;
    /**
     * Pause of 10 s between the device coming back, or a failed send, and the next reboot.
     */
    private static final long NEXT_ROUND_MS = 10000;

    private DeviceItem deviceItem;
    private TextView tvMsg;
    private ScrollView scMsg;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks in stop cancels exactly the posted round.
     */
    private final Runnable nextRound = this::reboot;
    private boolean running;
    private int rounds;
    private long sentAt;

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_dev_unit_test, container, false);
        tvMsg = view.findViewById(R.id.tv_msg);
        scMsg = view.findViewById(R.id.sc_msg);
        view.findViewById(R.id.btn_start).setOnClickListener(v -> {
            // A second press during a run is ignored, and without a device nothing starts.
            if (running || deviceItem == null) return;
            running = true;
            rounds = 0;
            log("start: " + deviceItem.Name + " " + deviceItem.IP);
            reboot();
        });
        view.findViewById(R.id.btn_stop).setOnClickListener(v -> stop());
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stopped before unregistering, so no queued round fires after the view is gone.
        stop();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void stop() {
        // Pending rounds are removed before the running check, so even a second stop clears them.
        handler.removeCallbacks(nextRound);
        if (!running) return;
        running = false;
        isRebooting = false;
        log("stop after " + rounds + " rounds");
    }

    private void reboot() {
        // A round posted just before stop ends here without sending.
        if (!running) return;
        DeviceInfoParam param = new DeviceInfoParam();
        param.IP = deviceItem.IP;
        param.security = deviceItem.devStatus.security;
        isRebooting = true;
        sentAt = SystemClock.elapsedRealtime();
        log("round " + (rounds + 1) + ": reboot");
        // Only failure is handled here; after a successful send the loop waits for the status 4
        // event.
        HttpApiBase.forItem(deviceItem).getAsync(DeviceCommands.reboot(param), new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                if (!running) return;
                isRebooting = false;
                log("reboot not sent: " + e);
                // A failed send is retried after the same pause, and the round count does not
                // change.
                handler.postDelayed(nextRound, NEXT_ROUND_MS);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventRebootMessage message) {
        if (!running) return;
        // Whole seconds since the last send, by integer division: 12,500 ms gives 12 s.
        long seconds = (SystemClock.elapsedRealtime() - sentAt) / 1000;
        // Offline is logged only for this device's uuid, but a status 4 event counts with no uuid
        // check.
        if (message.getStatus() == 5 && TextUtils.equals(deviceItem.uuid, message.getUpnp_uuid())) {
            log("offline after " + seconds + " s");
        } else if (message.getStatus() == 4) {
            rounds++;
            log("round " + rounds + ": back after " + seconds + " s at " + message.getIp());
            handler.postDelayed(nextRound, NEXT_ROUND_MS);
        }
    }

    private void log(String msg) {
        if (tvMsg == null) return;
        tvMsg.append(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date()) + "  " + msg + "\n");
        scMsg.post(() -> scMsg.fullScroll(ScrollView.FOCUS_DOWN));
    }
}
