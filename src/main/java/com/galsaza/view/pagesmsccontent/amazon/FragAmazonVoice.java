/*
 * Fragment screen where the user presses and holds a record button to capture a voice message and
 * stream it to the selected speaker through the IntercomRecorder and IntercomManager singletons,
 * with a countdown, a volume wave and status text shown while it runs. The touch handler, the
 * recorder callbacks, the RecordCountDownTimer and onDestroy share three flags: recording, idle
 * and messageReady. These flags decide whether a release sends the message, discards it or cancels
 * it. Every view update from these paths goes through the main-looper handler, keyed by message
 * what codes 2 (volume), 3 (status text) and 4 (wave animation). The screen also offers sign-out,
 * back navigation and a settings shortcut, and it reacts to EventBus status events for its device.
 * Callers must call setDataInfo before the view is created, because initView reads it to fill the
 * device name and to build the single-entry device list.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zentalia.baseui.LoadingBaseFragment;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.custom_view.VolumeWaveView;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pageintercomview.IntercomCallback;
import com.galsaza.view.pageintercomview.IntercomDevice;
import com.galsaza.view.pageintercomview.IntercomManager;
import com.galsaza.view.pageintercomview.IntercomRecorder;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.RUDY_ViewPagerCompat;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectSwitchNetwork_Android_O;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import alexa.AlexaAccountCallback;
import alexa.AlexaAccountService;
import config.AppConfig;
import config.ThemeColors;
import app.dialog.DialogHelper;
import app.network2.KeyValue;
import logging.Logger2;
import app.resources3.ResourceUtils;
import app.resources3.ViewUtils;
import app.statusbar.StatusBarUtils;

/**
 * Registered as the IntercomManager audio listener in the onFreeRecord callback and unregistered
 * in onDestroy, so onAudioData only receives data while a send is running.
 */
public class FragAmazonVoice extends LoadingBaseFragment implements IntercomManager.AudioListener
{
    View animView;
    VolumeWaveView volumeWaveView;
    private View rootView = null;
    private TextView deviceNameText = null;
    private TextView hintText = null;
    private Button nextButton = null;
    private Button prevButton = null;
    private ImageView settingIcon = null;
    /**
     * Holds the target device and the frame id used for fragment replacement; the device name,
     * device list, settings shortcut, sign-out and status-event filtering all read it, and each of
     * them does nothing when it is null.
     */
    private DataInfo dataInfo = null;
    private boolean fromEzlink = false;
    private String backText = ResourceUtils.getString("alexa_Back");
    /**
     * Picks the goBack behaviour when the screen was not opened from ezlink: 1 refreshes the left
     * page, 2 shows the no-device page or finishes the activity, 0 pops the top fragment; any
     * other value does nothing.
     */
    private int sourceType = 1;
    private TextView statusText = null;
    /**
     * The same list instance is kept for the fragment's lifetime: refreshDeviceList clears and
     * refills it rather than replacing it, and ACTION_DOWN hands it to intercomRecorder.setDevices
     * before each recording.
     */
    private List<IntercomDevice> deviceList = null;
    private Resources resources = null;
    private IntercomManager intercomManager = null;
    private IntercomRecorder intercomRecorder = null;
    /**
     * recording is true while the finger is down on a record button; idle is false from a valid
     * press until release or cancel; messageReady becomes true once the recorder reports a busy,
     * no-memory or free device, and only then does a release count as a sent message.
     */
    private boolean recording = false;
    private boolean idle = true;
    private boolean messageReady = false;
    private RecordCountDownTimer countDownTimer = null;
    /**
     * Updated on each countdown tick, so it holds the milliseconds left as of the latest tick;
     * ACTION_UP subtracts it from 30000 to estimate how long the user spoke.
     */
    private long remainingMillis = 0;
    /**
     * 0 for the btnlayout1 button and 1 for btnlayout2 (recordLayout); only type 0 runs the
     * 30-second countdown and the too-short discard check.
     */
    private int sendType = 0;
    /**
     * Bound to the main looper so that the recorder callbacks, the timer and worker threads can
     * post view updates safely; messages with other what values, such as the empty message 1 sent
     * elsewhere, match no case and change nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Volume level from setVolumeLevel, already limited there to the range 0 to 100.
                case 2:
                {
                    Bundle bundle = msg.getData();
                    int volume = bundle.getInt("volume");
                    volumeWaveView.setVolume(volume);
                    break;
                }
                // Status text from sendStatusMessage; an empty string is posted about a second
                // after each send or cancel to clear the line.
                case 3:
                {
                    if (sendType == 1)
                    {
                        Bundle bundle = msg.getData();
                        String txt = bundle.getString("txt");
                        ViewUtils.setText(statusText, txt, Typeface.NORMAL);
                    }
                    else
                    {
                        Bundle bundle = msg.getData();
                        String txt = bundle.getString("txt");
                        ViewUtils.setText(statusText, txt, Typeface.NORMAL);
                    }

                    break;
                }
                // true is sent on press and false after a successful send; the value is passed
                // straight to VolumeWaveView.updateAnim.
                case 4:
                {
                    Bundle bundle = msg.getData();
                    boolean stop = bundle.getBoolean("stop");
                    volumeWaveView.updateAnim(stop);
                }
            }

        }
    };
    /**
     * Compares the clicked view with each field by reference: the sign-out button asks for
     * confirmation, the back button navigates away, and the settings icon passes the device to
     * AlexaSettingsActivity and opens it with the device IP as an extra.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == prevButton)
            {
                showSignOutDialog();
            }
            else if (v == nextButton)
            {
                goBack();
            }
            else if (v == settingIcon)
            {
                if (dataInfo != null)
                {
                    AlexaSettingsActivity.setDevice(dataInfo.deviceItem);
                    startActivity(new Intent(getActivity(), AlexaSettingsActivity.class).putExtra("ip",
                            dataInfo.deviceItem.IP));
                }

            }

        }
    };

    RelativeLayout layoutButton1;
    RelativeLayout recordLayout;
    private ImageView speakBgImage;
    private ImageView microphoneImage;
    boolean permissionGranted = false;
    /**
     * requestRecordPermission sets permissionGranted synchronously only when permission is already
     * held; otherwise it only asks, so this touch returns false and recording starts on a later
     * touch after permission has been granted.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if(!permissionGranted){
                requestRecordPermission(v,event);
            }
            if(permissionGranted){
                return handleRecordTouch(v,event);
            }
            return false;
        }
    };

    /**
     * Handles press, move and release on the record buttons.
     *
     * @return whether the touch event was consumed.
     */
    private boolean handleRecordTouch(View view, MotionEvent event){
        final int action = event.getAction();
        final int viewId = view.getId();
        // Derives the button type from the touched view's id: btnlayout2 maps to 1 and any other
        // id, such as btnlayout1, stays 0; the result is also stored in sendType for the callbacks
        // and timer.
        int type = 0;
        switch (viewId)
        {
            case R.id.btnlayout2:
                type = 1;
                break;

        }
        sendType = type;
        switch (action)
        {
            // On press, the static bScrollLeftRight flag is cleared and stays cleared until
            // ACTION_UP or ACTION_CANCEL sets it back; the wave animation is told to stop before
            // any other check runs.
            case MotionEvent.ACTION_DOWN:
                RUDY_ViewPagerCompat.bScrollLeftRight = false;
                Logger2.log("AMAZON-ALEXA", "ACTION_DOWN: " + System.currentTimeMillis());
                sendStopMessage(true);
                // Without a selected device the press is consumed but the recording flags are left
                // untouched, so a later release finds idle still true and messageReady still false
                // and sends nothing.
                boolean valid = hasSelectedDevice();
                if (!valid)
                {
                    return true;
                }
                // Type 0 disables recordLayout and shows plain mic icons; type 1 keeps it enabled
                // and highlights the icons.
                switch (sendType)
                {
                    case 0:

                        setRecordEnabled(true, false);
                        break;
                    case 1:

                        setRecordEnabled(false, true);
                        break;
                }

                recording = true;
                idle = false;
                // If the recorder singleton is missing, the flags are already set but no callback
                // or timer is started; the release then sees messageReady false and only resets
                // state.
                if (intercomRecorder == null)
                {
                    return true;
                }
                intercomRecorder.setDevices(deviceList);
                Logger2.log("AMAZON-ALEXA", "sendType: " + sendType);
                intercomRecorder.setSendType(sendType);
                // A new callback is set on each press, so it always reads the sendType of the
                // current press; all three outcomes set messageReady so that the release is
                // treated as a send.
                intercomRecorder.setCallback(new IntercomCallback()
                {

                    // A busy or out-of-memory device stores its status and pauses recording;
                    // updateDeviceStatus cancels the countdown when no device status contains
                    // FREE.
                    @Override
                    public void onBusy(IntercomDevice device)
                    {
                        Logger2.log("AMAZON-ALEXA", " onBusy...");
                        messageReady = true;
                        updateDeviceStatus(device);
                        handler.sendEmptyMessage(1);
                        intercomRecorder.pauseRecording();
                    }

                    @Override
                    public void onNoMemory(IntercomDevice device)
                    {
                        Logger2.log("AMAZON-ALEXA", " onNoMemory...");
                        messageReady = true;
                        updateDeviceStatus(device);
                        handler.sendEmptyMessage(1);
                        intercomRecorder.pauseRecording();
                    }

                    // A free device starts the manager with this fragment as audio listener and
                    // the current recording flag, then starts streaming to that device; both
                    // sendType branches make the same call.
                    @Override
                    public void onFreeRecord(IntercomDevice device)
                    {
                        Logger2.log("AMAZON-ALEXA", "onFree record");
                        messageReady = true;
                        updateDeviceStatus(device);
                        intercomManager.setSendType(sendType);
                        intercomManager.setListener(FragAmazonVoice.this);
                        intercomManager.setRecording(recording);
                        intercomManager.start();
                        if (sendType == 1)
                        {
                            intercomRecorder.startSending(device);
                        }
                        else
                        {
                            intercomRecorder.startSending(device);
                        }
                    }
                });

                // Only type 0 presses get a countdown, so type 1 presses have no time limit from
                // this screen.
                boolean updateTime = sendType == 1 ? false : true;
                if (updateTime)
                {
                    handler.sendEmptyMessage(1);
                    // The timer is created on the UI thread and any previous instance is cancelled
                    // first, so at most one countdown is running; both branches use a limit of
                    // 30000 ms with a tick every 1000 ms.
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (countDownTimer != null)
                            {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }

                            int millisInFuture;
                            if (sendType == 0)
                            {
                                millisInFuture = 30000;
                            }
                            else
                            {
                                millisInFuture = 30000;
                            }
                            countDownTimer = new RecordCountDownTimer(millisInFuture, 1000);
                            countDownTimer.start();
                        }
                    });
                }
                break;
            // On release, the button and device states are reset and the manager is stopped before
            // the send decision, so the manager never sees recording true after the finger is
            // lifted.
            case MotionEvent.ACTION_UP:
                RUDY_ViewPagerCompat.bScrollLeftRight = true;
                Logger2.log("AMAZON-ALEXA", "updateTimeUI ACTION_UP...");
                recording = false;
                enableRecordButton();
                clearDeviceStates();
                handler.sendEmptyMessage(1);
                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                intercomManager.setRecording(recording);
                intercomManager.stop();


                // A message counts as sent only if the press was valid and a recorder callback has
                // fired; otherwise the flags are reset below without any success text.
                if (!idle && messageReady)
                {
                    if (sendType == 0)
                    {
                        // Too little was recorded: discard instead of sending.
                        if (30000 - remainingMillis <= 1000)
                        {
                            // Example: released 0.8 s after the press, remainingMillis is near
                            // 29200, so 30000 minus 29200 is 800, which is at most 1000, and the
                            // recording is cancelled; released after 5 s, the value is near 25000,
                            // giving 5000, so the message is reported as sent.
                            Logger2.log("AMAZON-ALEXA", "updateTimeUI AudioInfoItem.count_down_time - mRecordTimeCount <= AudioInfoItem.count_pre_time...");
                            intercomManager.setRecording(recording);
                            intercomManager.reset();
                            // The volume reset is posted after 10 ms so that it lands after any
                            // level queued by onAudioData; this branch returns early, so it skips
                            // the stopRecording path below.
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setVolumeLevel(0);
                                }
                            }, 10);
                            try
                            {
                                Thread.sleep(10);
                                if (intercomRecorder != null)
                                {
                                    intercomRecorder.cancelRecording();
                                }

                                handler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        sendStatusMessage("");
                                    }
                                }, 1000);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            return true;
                        }
                        else
                        {
                            Logger2.log("AMAZON-ALEXA", "updateTimeUI Message Sent...");
                            setVolumeLevel(0);
                            sendStopMessage(false);
                            sendStatusMessage(ResourceUtils.getString("alexa_Send_success"));
                        }
                    }
                    else
                    {
                        Logger2.log("AMAZON-ALEXA", "updateTimeUI Message Sent...");
                        setVolumeLevel(0);
                        sendStopMessage(false);
                        sendStatusMessage(ResourceUtils.getString("alexa_Send_success"));
                    }
                }

                // Reset here so that the next press starts clean even when the send branch did not
                // run.
                idle = true;
                messageReady = false;
                try
                {
                    Thread.sleep(10);
                    if (intercomRecorder != null)
                    {
                        // stopRecording runs on a separate thread, so the UI thread does not wait
                        // for the recorder to finish.
                        new Thread()
                        {
                            @Override
                            public void run()
                            {
                                intercomRecorder.stopRecording();
                            }
                        }.start();
                    }
                    if (handler == null)
                    {
                        return true;
                    }
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sendStatusMessage("");
                        }
                    }, 1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            // Dragging the finger outside a circle centred on recordLayout cancels a type 0
            // recording; the touch coordinates are relative to the touched view, while the circle
            // is sized from recordLayout.
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int width = recordLayout.getWidth();
                int height = recordLayout.getHeight();
                int radius = width / 2;
                int radius2 = height / 2;
                boolean isWithinRange;
                // The radius is half the layout height. Example: a 200 by 160 layout gives centre
                // (100, 80) and radius 80; a move to (100, 170) is 90 away, so it counts as
                // outside.
                radius = radius2;

                isWithinRange = isWithinRadius(x, y, width / 2, height / 2, radius);
                if (!isWithinRange)
                {
                    // Type 1 recordings ignore leaving the circle and keep going; only type 0
                    // falls through to the cancel steps.
                    switch (sendType)
                    {
                        case 0:
                            break;
                        case 1:
                            return true;
                    }
                    recording = false;
                    idle = true;
                    setVolumeLevel(0);
                    if (countDownTimer != null)
                    {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    sendStatusMessage(ResourceUtils.getString("alexa_Cancel"));
                    intercomManager.setRecording(recording);
                    intercomManager.reset();
                    try
                    {
                        Thread.sleep(10);
                        if (intercomRecorder != null)
                        {
                            intercomRecorder.cancelRecording();
                        }


                        handler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                sendStatusMessage("");
                            }
                        }, 1000);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            // A system cancel on an active press is handled like a user cancel: the timer stops,
            // the manager resets and the recorder discards the recording.
            case MotionEvent.ACTION_CANCEL:
                RUDY_ViewPagerCompat.bScrollLeftRight = true;
                // A cancel event on the type 1 button is ignored only when no recording is in progress.
                if (type == 1 && idle)
                {
                    return true;
                }
                enableRecordButton();
                recording = false;
                if (countDownTimer != null)
                {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // The cancel text is shown only when a press had actually started; in both cases
                // the status line is cleared a second later.
                if (!idle)
                {
                    sendStatusMessage(ResourceUtils.getString("alexa_Cancel"));
                }
                idle = true;
                messageReady = false;
                intercomManager.setRecording(recording);
                intercomManager.reset();
                try
                {
                    if (intercomRecorder != null)
                    {
                        intercomRecorder.cancelRecording();
                    }

                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sendStatusMessage("");
                        }
                    }, 1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                break;
            // Only the button look is restored; the recording state is left unchanged.
            case MotionEvent.ACTION_OUTSIDE:
                enableRecordButton();
                break;
        }
        return true;
    }

    /**
     * Posts message 4 so that the wave animation change runs on the main thread whatever thread
     * calls this.
     */
    private void sendStopMessage(boolean flag)
    {
        Message message = new Message();
        message.what = 4;
        Bundle bundle = new Bundle();
        bundle.putBoolean("stop", flag);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Posts message 3; callers pass an empty string to clear the status line.
     */
    private void sendStatusMessage(String s)
    {
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putString("txt", s);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Request code 1 matches the case handled in onRequestPermissionsResult; when permission is
     * already held, the flag is set right away and no request is made.
     */
    private void requestRecordPermission(View v, MotionEvent event){
        Logger2.log("AMAZON-ALEXA", "Build.VERSION.SDK_INT >= Build.VERSION_CODES.M");
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Logger2.log("AMAZON-ALEXA", "!= PackageManager.PERMISSION_GRANTED");
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    1);
        }else{
            permissionGranted = true;
            Logger2.log("AMAZON-ALEXA", "== PackageManager.PERMISSION_GRANTED");
        }
    }

    /**
     * Only request code 1 is examined, and only its first result; an empty result array leaves
     * permissionGranted unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = true;
                        Logger2.log("AMAZON-ALEXA", "Permission Granted ");
                    } else {
                        permissionGranted = false;
                        Logger2.log("AMAZON-ALEXA", "Permission Denied ");
                    }
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns true as soon as one device is marked selected; a null or empty list gives false.
     */
    private boolean hasSelectedDevice()
    {
        if (deviceList != null && deviceList.size() > 0)
        {
            int size = deviceList.size();
            for (int i = 0; i < size; i++)
            {
                IntercomDevice device = deviceList.get(i);
                if (device.selected)
                {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Both are shared singletons, so any state set on them here, such as the callback or listener,
     * is visible to other users of the same instances.
     */
    private void initIntercom()
    {
        intercomManager = IntercomManager.getInstance();
        intercomRecorder = IntercomRecorder.getInstance();
    }

    /**
     * Nothing happens when the fragment is detached. From ezlink inside LinkDeviceAddActivity, it
     * finishes when there is no network and otherwise shows the switch-network fragment; from
     * ezlink inside any other activity, it does nothing.
     */
    private void goBack(){
        if(getActivity()==null){
            return;
        }
        if(isFromEzlink()){
            if(getActivity() instanceof LinkDeviceAddActivity){
                if(WAApplication.instance.isNoNetwork){
                    getActivity().finish();
                }else{
                    FragDirectSwitchNetwork_Android_O fragDirectSwitchNetworkAndroidO = new FragDirectSwitchNetwork_Android_O();
                    ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragDirectSwitchNetworkAndroidO,false);
                }
            }
        }else{
            // sourceType values not equal to 0, 1 or 2 leave the screen in place.
            if (sourceType == 1)
            {
                if (getActivity() instanceof MusicContentPagersActivity)
                {
                    ((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
                }
            }
            else if (sourceType == 2)
            {
                if (getActivity() instanceof MusicContentPagersActivity)
                {
                    ((MusicContentPagersActivity) getActivity()).showNoDevicePage(true);
                }
                else
                {
                    this.getActivity().finish();
                }
            }
            else if (sourceType == 0)
            {
                FragmentNavigator.popTopFragment(getActivity());
            }
        }
    }

    /**
     * Non-highlighted state: background tinted with the accent colour and microphone with the
     * title colour. Highlighted state: background tinted with color_a0147ED9 and microphone with
     * the hint colour; a null tint result leaves the previous image.
     */
    private void updateMicIcons(boolean highlight){
        int fontColor = ThemeColors.titleTextColor;
        int circleColor = ThemeColors.hintTextColor;
        int imgColor = ThemeColors.accentColor;
        int hlTextColor = resources.getColor(R.color.color_a0147ED9);

        if(highlight){
            fontColor = circleColor;
            imgColor = hlTextColor;
        }

        Drawable speakBg = resources.getDrawable(R.drawable.sourcemanage_alexa_speak_bg);
        Drawable bgDrawable = ResourceUtils.tintDrawableColor(WAApplication.instance,speakBg,imgColor);
       if(bgDrawable!=null){
            speakBgImage.setImageDrawable(bgDrawable);
       }

        Drawable speakImg = resources.getDrawable(R.drawable.sourcemanage_alexa_speak_microphone);
        Drawable imgDrawable = ResourceUtils.tintDrawableColor(WAApplication.instance,speakImg,fontColor);
        if(imgDrawable!=null){
            microphoneImage.setImageDrawable(imgDrawable);
        }
    }

    /**
     * Builds a one-entry list from dataInfo.deviceItem, marked selected so that hasSelectedDevice
     * passes; without a device item the list ends up empty and presses are ignored.
     */
    private void refreshDeviceList(){
        if(dataInfo==null){
            return;
        }
        if(deviceList==null){
            deviceList = new ArrayList<>();
        }
        List<IntercomDevice> list = new ArrayList<>();
        DeviceItem deviceItem = dataInfo.deviceItem;
        if(deviceItem!=null){
            IntercomDevice device = new IntercomDevice(deviceItem.IP);
            device.name = deviceItem.Name;
            device.uuid = deviceItem.uuid;
            device.selected = true;
            list.add(device);
        }
        // clear and addAll keep the same list object, which the recorder may already hold through
        // setDevices.
        if(deviceList!=null){
            deviceList.clear();
            deviceList.addAll(list);
        }

    }

    /**
     * Scans for a status containing FREE and cancels the countdown when none is found; each status
     * must be non-null, which clearDeviceStates keeps by writing an empty string.
     */
    private boolean updateFreeStatus()
    {
        boolean free = false;
        if (deviceList == null || deviceList.size() <= 0)
        {
            return free;
        }
        for (int i = 0; i < deviceList.size(); i++)
        {
            IntercomDevice device = deviceList.get(i);
            if (device.status.contains("FREE"))
            {
                free = true;
                break;
            }
        }
        if (!free)
        {
            if (countDownTimer != null)
            {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
        return free;
    }

    /**
     * Same teardown as a normal release but without the send decision; the timer's onFinish posts
     * it to the main thread once the 30 seconds run out.
     */
    private void resetRecording()
    {
        recording = false;
        enableRecordButton();
        clearDeviceStates();
        handler.sendEmptyMessage(1);
        setVolumeLevel(0);
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        intercomManager.setRecording(recording);
        intercomManager.stop();
        idle = true;
        messageReady = false;
        try
        {
            if (intercomRecorder != null)
            {
                new Thread()
                {
                    @Override
                    public void run()
                {
                    intercomRecorder.stopRecording();
                }
                }.start();
            }
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    sendStatusMessage("");
                }
            }, 1000);
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
    }

    /**
     * Empties each device status so that the next updateFreeStatus scan starts without an old FREE
     * value.
     */
    private void clearDeviceStates()
    {
        if (deviceList == null || deviceList.size() <= 0)
        {
            return;
        }
        for (int i = 0; i < deviceList.size(); i++)
        {
            IntercomDevice device = deviceList.get(i);
            if (device != null)
            {
                device.status = "";
                deviceList.set(i, device);
            }
        }
    }

    private void enableRecordButton(){
        recordLayout.setEnabled(true);
        updateMicIcons(false);
    }

    /**
     * Shows the dialog first and then sets its texts; the single button only dismisses it.
     */
    private void showUploadFailureDialog(){
        if(getActivity()==null){
            return;
        }
        String title, message;
        MessageDialog uploadFailureDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        uploadFailureDialog.show();
        title = ResourceUtils.getText(WAApplication.instance,0,"audiopro_upload_failure_data");
        message = ResourceUtils.getText(WAApplication.instance,0,"audiopro_please_check_that_microphone_permissions_is_allowed_on_your_phone");
        uploadFailureDialog.setTitleText(title);
        uploadFailureDialog.setMessageText(message);
        uploadFailureDialog.setSingleButtonTextWithColor(ResourceUtils.getText(WAApplication.instance,0,"audiopro_i_got_it"),ThemeColors.accentColor);
        uploadFailureDialog.setTwoButtonMode(false);
        uploadFailureDialog.setCanceledOnTouchOutside(false);
        uploadFailureDialog.setMessageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadFailureDialog.dismiss();
            }
        });
    }

    /**
     * The loading view is shown before the checks, and the sign-out request is sent only when both
     * the handler and the device item exist.
     */
    private void onLogout(){
        String msg = ResourceUtils.getString("alexa_Logging_out___");
        showLoadingView(msg);
        if(handler == null){
            return;
        }
        if(dataInfo==null||dataInfo.deviceItem==null){
            return;
        }
        // onSignedOut opens the ready-info fragment and onProfileLoaded opens the splash fragment
        // with the loaded profile; both navigate through the handler and skip when the fragment is
        // detached, and a failure only shows a tip.
        AlexaAccountService.signOut(dataInfo.deviceItem,new AlexaAccountCallback(){
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(Exception error) {
                WAApplication.instance.showDialogTip(getActivity(),true,"Code = -1004");
                dismissLoadingView();
            }

            @Override
            public void onSignedOut() {
                dismissLoadingView();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity()==null){
                            return;
                        }
                        FragAmazonAlexaReadyInfo fragAmazonAlexaReadyInfo = new FragAmazonAlexaReadyInfo();
                        fragAmazonAlexaReadyInfo.setDataInfo(dataInfo);
                        fragAmazonAlexaReadyInfo.setFromEzlink(isFromEzlink());
                        FragmentNavigator.replaceFragment(getActivity(),dataInfo.frameId,fragAmazonAlexaReadyInfo,false);
                    }
                });
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo profileInfo) {
                dismissLoadingView();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity()==null){
                            return;
                        }
                        FragAlexaSplash fragAlexaSplash = new FragAlexaSplash();
                        fragAlexaSplash.setDataInfo(dataInfo);
                        fragAlexaSplash.setProfileInfo(profileInfo);
                        fragAlexaSplash.setFromEzlink(isFromEzlink());
                        FragmentNavigator.replaceFragment(getActivity(),dataInfo.frameId,fragAlexaSplash,false);
                    }
                });

            }
        });
    }

    /**
     * Values outside 0 to 100 are dropped rather than clamped, so an average above 100 from
     * onAudioData leaves the wave unchanged.
     */
    private void setVolumeLevel(int volumeLevel){
        if(volumeLevel<0 || volumeLevel>100){
            return;
        }
        Message msg = new Message();
        msg.what = 2;
        Bundle data = new Bundle();
        data.putInt("volume",volumeLevel);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Only the second flag is applied: it sets recordLayout enabled and chooses highlighted or
     * plain mic icons.
     */
    private void setRecordEnabled(boolean isEnabled1,boolean isEnabled2){
        recordLayout.setEnabled(isEnabled2);
        updateMicIcons(isEnabled2);
    }

    /**
     * Copies the status reported by the recorder onto the selected list entry with the same IP,
     * stopping at the first match, then rechecks the free status; deviceList must be non-null
     * here.
     */
    private void updateDeviceStatus(IntercomDevice intercomDevice)
    {
        if (intercomDevice == null)
        {
            return;
        }
        for (int i = 0; i < deviceList.size(); i++)
        {
            IntercomDevice device = deviceList.get(i);
            if (device != null && device.selected && device.ip.equals(intercomDevice.ip))
            {
                device.status = intercomDevice.status;
                deviceList.set(i, device);
                break;
            }
        }
        updateFreeStatus();

    }

    /**
     * Applies theme colours to text, buttons and the root background; the accent-based tints set
     * near the end replace the backgrounds set earlier under AppConfig.themeButtons, so the later
     * ones are what appears. Each drawable is mutated before tinting so that the tint does not
     * apply to other users of the same resource.
     */
    private void updateTheme(){
        if(statusText!=null){
            statusText.setTextColor(ThemeColors.titleTextColor);
        }
        if(hintText!=null){
            hintText.setTextColor(ThemeColors.titleTextColor);
            hintText.setText(ResourceUtils.getString("alexa_Press_and_hold_the_Alexa_icon_to_say_a_command__Release_the_button_once_you_have_finished_spea"));
        }

        Drawable drawablePrev = WAApplication.instance.getResources()
                .getDrawable(R.drawable.alexa_button1);
        drawablePrev = ResourceUtils.mutateDrawable(drawablePrev);

        ColorStateList cs1 = ResourceUtils.colorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable tintDrawable = ResourceUtils.tintDrawable(drawablePrev, cs1);

        if(prevButton!=null){
            if(AppConfig.themeButtons) prevButton.setBackground(tintDrawable);
        }

        Drawable drawableNext = WAApplication.instance.getResources()
                .getDrawable(R.drawable.alexa_button2);
        drawableNext = ResourceUtils.mutateDrawable(drawableNext);

        ColorStateList cs2 = ResourceUtils.colorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
        Drawable tintDrawable2 = ResourceUtils.tintDrawable(drawableNext, cs2);

        if(nextButton!=null&&tintDrawable2!=null){
            if(AppConfig.themeButtons) nextButton.setBackground(tintDrawable2);
            nextButton.setTextColor(ThemeColors.progressColor);
        }

        if(AppConfig.solidBackground){
            rootView.setBackgroundColor(ThemeColors.backgroundColor);
        }else{
            rootView.setBackgroundResource(R.drawable.launchflow_launchimage_001_an);
        }

        if(deviceNameText!=null){
            deviceNameText.setTextColor(ThemeColors.surfaceColor);
        }

        // prevButton, nextButton and resources must already be set by initView, because these
        // lines do not check for null.
        nextButton.setBackground(getResources().getDrawable(R.drawable.alexa_button2));

        Drawable drawablePrev1 = WAApplication.instance.getResources()
                .getDrawable(R.drawable.alexa_button1);
        drawablePrev1 = ResourceUtils.mutateDrawable(drawablePrev1);

        int hlColor = resources.getColor(R.color.color_a0147ED9);
        ColorStateList cs3 = ResourceUtils.colorStateList(ThemeColors.accentColor, hlColor);
        Drawable tintDrawable3 = ResourceUtils.tintDrawable(drawablePrev1, cs3);

        prevButton.setBackground(tintDrawable3);
        prevButton.setTextColor(ThemeColors.titleTextColor);

        Drawable drawableNext1 = WAApplication.instance.getResources()
                .getDrawable(R.drawable.alexa_button2);
        drawableNext1 = ResourceUtils.mutateDrawable(drawableNext1);

        ColorStateList cs4 = ResourceUtils.colorStateList(ThemeColors.accentColor, hlColor);
        Drawable tintDrawable4 = ResourceUtils.tintDrawable(drawableNext1, cs4);

        nextButton.setBackground(tintDrawable4);
        nextButton.setTextColor(ThemeColors.menuTextColor);


    }

    /**
     * 0x000000 is an ARGB value with zero alpha, so clearing the animation also makes the view
     * transparent; stopListeningAnim does the same.
     */
    private void stopIdleAnim(){
        animView.setBackgroundColor(0x000000);
        animView.clearAnimation();
    }

    private void stopListeningAnim(){
        animView.setBackgroundColor(0x000000);
        animView.clearAnimation();
    }

    /**
     * Fades the cyan view in and out every 500 ms without end until one of the stop methods clears
     * it.
     */
    private void startSpeakingAnim(){
        animView.setBackgroundColor(Color.CYAN);
        AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animView.startAnimation(animation);
    }

    private void onThinking(){

    }

    /**
     * Choosing sign-out starts onLogout and then closes the dialog; cancel only closes it.
     */
    private void showSignOutDialog(){
        DialogHelper.showConfirmDialog(getActivity(), ResourceUtils.getString("alexa_Sign_Out"), ResourceUtils.getString("alexa_Would_you_like_to_Sign_Out_"), ResourceUtils.getString("alexa_Cancel"), ResourceUtils
                .getString("alexa_Sign_Out"), new MessageDialog.MessageDialogCallback()
        {
            @Override
            public void onOptionClick()
            {
                onLogout();
                DialogHelper.dismissDialog();
            }

            @Override
            public void onCancelClick()
            {
                DialogHelper.dismissDialog();
            }
        });
    }

    /**
     * Delivered on the main thread, and only between onResume and onPause, when this fragment is
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlexaStatusMessage(KeyValue keyValue){
        Logger2.log("AMAZON-ALEXA", keyValue.getKey());
        if(getActivity() == null){
            return;
        }
        // Only events whose value equals this device's uuid are handled; the key selects the
        // animation change, and unknown keys are ignored.
        if(dataInfo!=null && dataInfo.deviceItem!=null&&dataInfo.deviceItem.uuid.equals(keyValue.value)){
            if(keyValue.getKey().equals("AXX+VIS+TTS")){
                startSpeakingAnim();
            }else if(keyValue.getKey().equals("AXX+VIS+IDL")){
                stopIdleAnim();
            }else if(keyValue.getKey().equals("AXX+VIS+THK")){
                onThinking();
            }else if (keyValue.getKey().equals("AXX+VIS+LSN")) {
                stopListeningAnim();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: initView finds the views and reads dataInfo, bindSlots attaches listeners
     * to those views, and initUtils themes them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_amazon_voice,null);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    /**
     * Both record layouts share one touch listener; handleRecordTouch tells them apart by view id.
     */
    public void bindSlots(){
        layoutButton1.setClickable(true);
        layoutButton1.setOnTouchListener(touchListener);
        recordLayout.setClickable(true);
        recordLayout.setOnTouchListener(touchListener);

        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        if(settingIcon!=null){
            settingIcon.setOnClickListener(clickListener);
        }
    }

    public void initUtils()
    {
        StatusBarUtils.setStatusBarPadding(rootView,true);
        updateTheme();
    }

    /**
     * Requires the layout to provide every id looked up here except the optional settings icon,
     * device name and status text, which are null-checked where they are used.
     */
    public void initView()
    {
        resources = WAApplication.instance.getResources();
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        hintText = (TextView) rootView.findViewById(R.id.vtxt2);
        settingIcon = (ImageView)rootView.findViewById(R.id.alexa_setting);
        animView = rootView.findViewById(R.id.view_anim);
        volumeWaveView = (VolumeWaveView)rootView.findViewById(R.id.vwave);
        prevButton.setText(ResourceUtils.getString("alexa_Sign_Out"));
        layoutButton1 = rootView.findViewById(R.id.btnlayout1);
        recordLayout = rootView.findViewById(R.id.btnlayout2);
        speakBgImage = rootView.findViewById(R.id.vimg2_1);
        microphoneImage = rootView.findViewById(R.id.vimg2_2);
        statusText = (TextView) rootView.findViewById(R.id.vtxt1);
        volumeWaveView.setPaintColor(resources.getColor(R.color.color_33fffe));
        // Falls back to the SSID name when the device name is blank; dataInfo.deviceItem must be
        // non-null whenever dataInfo is set.
        if (dataInfo != null)
        {
            String deviceName = dataInfo.deviceItem.Name;

            if(StringUtils.isBlank(deviceName)){
                deviceName = dataInfo.deviceItem.ssidName;
            }
            if (deviceNameText != null)
            {
                ViewUtils.setText(deviceNameText, deviceName, Typeface.NORMAL);
            }
        }


        ViewUtils.setTextStyle(nextButton, backText, Typeface.NORMAL);

        updateMicIcons(false);
        refreshDeviceList();
        initIntercom();
    }

    /**
     * Removing all handler messages also drops the pending one-second status clears and any queued
     * volume or status updates.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Registering here pairs with the unregister in onPause, so the subscription never outlives
     * the resumed state.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * If the fragment is destroyed mid-recording, the manager is reset and the recording cancelled
     * so that nothing is sent; the listener is always cleared so that audio data stops reaching
     * this fragment.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        recording = false;
        if (intercomManager != null)
        {
            if (!idle)
            {
                intercomManager.setRecording(recording);
                intercomManager.reset();
            }
            intercomManager.setListener(null);
        }
        if (intercomRecorder != null)
        {
            if (!idle)
            {
                intercomRecorder.cancelRecording();
            }
        }
        idle = true;
        messageReady = false;
    }

    /**
     * Synchronized on the fragment, as is onAudioData, so the two never run at the same time; data
     * is passed to the recorder unchanged.
     */
    public synchronized void feedAudio(byte[] data, int offset, int size)
    {
        if (intercomRecorder != null)
        {
            intercomRecorder.feed(data, offset, size);
        }
    }

    /**
     * The level is the mean absolute byte value of the first size bytes. Example: bytes 10, -20,
     * 30 and -40 give 100 / 4 = 25, which is posted to the wave view.
     */
    public synchronized void onAudioData(byte[] data, int size, int offset)
    {
        int total = 0;
        for (int i = 0; i < size; ++i)
        {
            total += Math.abs(data[i]);
        }
        setVolumeLevel(total / size);
    }

    public void setSourceType(int sourceType)
    {
        this.sourceType = sourceType;
    }

    public void setDataInfo(DataInfo dataInfo)
    {
        this.dataInfo = dataInfo;
    }

    public boolean isFromEzlink()
    {
        return fromEzlink;
    }

    public void setFromEzlink(boolean fromEzlink)
    {
        this.fromEzlink = fromEzlink;
    }

    /**
     * Euclidean distance test with a strict less-than, so a point exactly on the circle counts as
     * outside. Example: centre (100, 80), radius 80 and point (148, 144) give dx 48 and dy 64, a
     * distance of 80, so the result is false.
     */
    public boolean isWithinRadius(double x, double y, int centerX, int centerY, int radius)
    {
        double dx = x > centerX ? x - centerX : centerX - x;
        double dy = y > centerY ? y - centerY : centerY - y;
        return Math.sqrt(dx * dx + dy * dy) < radius;
    }

    public void setBackText(String backText){
        this.backText = backText;
    }

    /**
     * Posts to the main-thread handler so that callers on any thread can show the dialog.
     */
    public void postUploadFailure(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                showUploadFailureDialog();
            }
        });
    }

    /**
     * Drives the 30-second limit for type 0 recordings, updating remainingMillis and the status
     * text each second.
     */
    class RecordCountDownTimer extends CountDownTimer
    {
        public RecordCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }


        /**
         * Reports a send only when the user is still holding the button; the reset is posted to
         * the handler so that it runs on the main thread.
         */
        @Override
        public void onFinish()
        {
            if (recording)
            {
                sendStatusMessage(ResourceUtils.getString("alexa_Send_success"));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    resetRecording();
                }
            });
        }

        /**
         * When recording has already stopped, the timer cancels itself, but this tick still
         * updates remainingMillis and the text. Example: 25400 ms left gives 25400 / 1000 = 25
         * seconds in the formatted status.
         */
        @Override
        public void onTick(long millisUntilFinished)
        {
            if (!recording)
            {
                cancel();
            }
            remainingMillis = millisUntilFinished;
            String str = String.format(ResourceUtils.getString("alexa_Listening_____seconds_remaining"), millisUntilFinished / 1000);
            sendStatusMessage(str);
        }
    }
}
