/*
 * Standby-mode screen for the selected device, built on a seek bar from 0 to 12. Releasing the bar
 * sends a "MCU+PAS+W" command with a two-digit value. The bar is updated from McuResult events
 * with the same key and the selected device's uuid. Each onResume registers with EventBus and, if
 * none is held, starts a RequestThread that sends one "MCU+PAS+GET&" query, whose reply comes back
 * as such an event. onPause unregisters and drops the thread so the next resume queries again,
 * while the inflated view is kept and reused.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.presenter.mcu.McuResult;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

import logging.Logger2;

public class FragAudioproStandbyMode extends Fragment
{
    private View rootView                   = null;


    private final int defaultValue          = 20;
    private final int maxValue              = 12;


    private LinearLayout standbyModeLayout;
    private TextView standbyModeText;
    private SeekBar standbySeekBar;

    private TextView hintText1;
    private TextView hintText2;
    private TextView hintText3;


    RequestThread pollThread;

    private final int threshold             = 10;

    /**
     * Returns silently when there is no selected device, no DeviceService for its uuid, or no
     * command sender. The answer never comes back here; it arrives later through
     * onMCUInfoParamEvent.
     */
    private void requestStandbyMode()
    {
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if(currentDevice == null)
        {
            return;
        }
        String comand = "MCU+PAS+GET&";
        DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(currentDevice.uuid);
        if(deviceService == null)
        {
            return;
        }
        if(deviceService.getCommandSender() == null)
        {
            return;
        }
        deviceService.getCommandSender().send(comand);

    }

    private void sendStandbyMode(int value)
    {
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if(currentDevice == null)
        {
            return;
        }
        // %02d zero-pads, so 5 becomes "MCU+PAS+W05&" and 12 becomes "MCU+PAS+W12&". Values come
        // from the seek bar, whose max is 12.
        String command = String.format(Locale.ROOT, "MCU+PAS+W%02d&", value);
        Logger2.error("MUZO-UI", "set standby mode command: " + command);
        DeviceService deviceService = DlnaServiceProviderPool.getInstance().getDlnaHelper(currentDevice.uuid);
        if(deviceService == null)
        {
            return;
        }
        if(deviceService.getCommandSender() == null)
        {
            return;
        }

        deviceService.getCommandSender().send(command);
    }


    private void updateStandbyProgress(int value)
    {
        Logger2.debug("MUZO-UI", "get standbyMode: " + value);
        // Negative values are shown as 0; SeekBar.setProgress itself clamps values above the max
        // of 12.
        if(value <= 0){
            value = 0;
        }

        standbySeekBar.setProgress(value);
    }


    Button backButton;
    /**
     * Must run after initView, because it dereferences backButton and standbySeekBar. The back
     * button clears keep-screen-on and finishes the whole host activity, not just this fragment.
     */
    public void bindSlots()
    {
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (getActivity() != null)
                {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().finish();
                }
            }
        });

        standbySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            // Sends only when the touch is released, so one drag sends a single command instead of
            // one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                int progress = seekBar.getProgress();
                if(progress == 0) {
                    progress = 0;
                }
                sendStandbyMode(progress);

            }
        });
    }

    TextView titleView;
    public void initView()
    {
        backButton = rootView.findViewById(R.id.vback);
        titleView = rootView.findViewById(R.id.vtitle);

        standbyModeLayout = rootView.findViewById(R.id.rl_standbymode);
        standbyModeText = rootView.findViewById(R.id.tv_standbymode);
        standbySeekBar = rootView.findViewById(R.id.sb_standbymode);

        hintText1 = rootView.findViewById(R.id.vtxt1);
        hintText2 = rootView.findViewById(R.id.vtxt2);
        hintText3 = rootView.findViewById(R.id.vtxt3);

        standbyModeLayout.setVisibility(View.VISIBLE);
        standbyModeText.setText("Standby Mode");
        standbyModeText.setVisibility(View.GONE);
        titleView.setText("Standby Mode");

        // The placeholder progress of 2 stays until the device's reply event arrives.
        standbySeekBar.setMax(maxValue);
        updateStandbyProgress(2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is built and wired only once per fragment instance. Later onCreateView calls
        // return the same cached view, inflated without a parent.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_standby_mode, null);
            initView();
            bindSlots();
            initUtils();
        }

        return rootView;
    };

    // Requests the current standby mode once from the device
    class RequestThread extends Thread
    {
        private boolean running = true;
        public void setRunning(boolean running)
        {
            this.running = running;
        }
        @Override
        public void run()
        {
            try
            {
                // Any exception is printed, so a failed send ends the thread quietly instead of
                // crashing the app.
                requestStandbyMode();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void initUtils(){}

    /**
     * Delivered on the main thread so it can touch the seek bar, and received only between
     * onResume and onPause while registered. Events for any other device uuid are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMCUInfoParamEvent(McuResult result){
        DeviceItem currentDevice = WAApplication.instance.selectedDevice;
        if(currentDevice == null)
        {
            return;
        }

        if (!currentDevice.uuid.equals(result.getUuid())) {
            return;
        }

        Logger2.debug("MCU", "FragAudioproStandbyMode:onMCUInfoParamEvent:" + result.getMcuKey() + ", message:" +result.getDeviceId());

        if(result.getMcuKey().equals("MCU+PAS+W")){
            // For this key the payload from getDeviceId is cast straight to Integer as the standby
            // value.
            int value = (Integer) result.getDeviceId();

            updateStandbyProgress(value);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        // Clearing the reference lets the next onResume start a fresh thread, which queries the
        // device again.
        if(pollThread != null)
        {
            pollThread.setRunning(false);
            pollThread = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // The null check prevents a second query when onResume runs without an onPause in between.
        if(pollThread == null)
        {
            pollThread = new RequestThread();
            pollThread.start();
        }
    }

}
