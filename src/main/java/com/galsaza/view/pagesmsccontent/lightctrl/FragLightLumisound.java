/*
 * Controls a light on the current device. A circular seek bar sets the brightness, which is sent
 * through a SocketCommThread and recorded in a static map of per-device LightState keyed by uuid,
 * so the values outlive the fragment. initView creates the map entry and the thread and restores
 * the saved brightness, and bindSlots wires the buttons and the seek bar. Status messages with
 * CMD_LIGHT that arrive through the observer move the ring. Every view change that comes from a
 * brightness update is posted to handler.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.views.view.seekbar.MapCircleSeekBar;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.app.ActivityStack;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.utils.mcu.lumisound.SocketCommThread;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandIDEnum;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;

import java.util.HashMap;
import java.util.Observable;

import app.resources3.DrawableStateFactory;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

public class FragLightLumisound extends FragLightControllerBase {
    private Button onOffButton = null;
    private Button minButton = null;
    private Button maxButton = null;
    private Button musicButton = null;
    private Button warmButton = null;
    private Button nightButton = null;
    private Button brightButton = null;

    private ImageView bulbBackground = null;
    private ImageView bulbForeground = null;
    private MapCircleSeekBar circleSeekBar = null;


    /**
     * Both UI update helpers post their work to this handler and do nothing if it is null.
     */
    private Handler handler = new Handler();
    /**
     * Drag throttle state: lastSentTime is when a value was last sent during a drag and
     * lastProgress is that value. Both are read again when the touch ends.
     */
    private int lastProgress = 0;
    private long lastSentTime = 0;
    private long currentTime = 0;


    private SocketCommThread commThread = null;

    @Override
    public int getLayoutId() {
        return R.layout.frag_lightctrl_lumisound;
    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        // Back closes the hosting LightCtrlActivity by class through ActivityStack instead of
        // popping the fragment.
        View back = (Button) rootView.findViewById(R.id.vback);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityStack.getInstance().finishActivityByClass(LightCtrlActivity.class);
                }
            });
        }

        onOffButton.setOnClickListener(clickListener);
        minButton.setOnClickListener(clickListener);
        musicButton.setOnClickListener(clickListener);
        maxButton.setOnClickListener(clickListener);
        warmButton.setOnClickListener(clickListener);
        this.nightButton.setOnClickListener(clickListener);
        brightButton.setOnClickListener(clickListener);

        // Placeholder label. When a device is present, the update posted from initView runs after
        // this line and replaces the label with the stored brightness.
        musicButton.setText("" + 0);

        circleSeekBar.setOnSeekBarChangeListener(new MapCircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(MapCircleSeekBar bar, int progress) {
                // lastSentTime starts at 0, so the first change always passes. With changes at
                // 1000, 1200 and 1600 ms, the first is sent, the second is dropped (200 < 500) and
                // the third is sent. Each sent value is also stored and drawn.
                currentTime = System.currentTimeMillis();
                // While dragging, send at most one update every 500 ms
                if ((currentTime - lastSentTime) < 500) {
                    return;
                }

                if (commThread != null) {
                    commThread.sendBrightness(progress);
                }
                saveBrightness(progress);
                updateProgressUi(progress);
                lastProgress = progress;
                lastSentTime = currentTime;
            }

            @Override
            public void onStopTrackingTouch(MapCircleSeekBar bar, int progress) {
                // Sends the final position on release unless it equals the last value sent during
                // the drag, so a value dropped by the throttle still reaches the device.
                // lastProgress and lastSentTime are not updated here.
                if (lastProgress == progress) return;

                if (commThread != null) {
                    commThread.sendBrightness(progress);
                }
                saveBrightness(progress);
                updateProgressUi(progress);
            }

            @Override
            public void onStartTrackingTouch(MapCircleSeekBar bar) {

            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
        updateTheme();

    }

    @Override
    public void initView() {
        TextView title = (TextView) rootView.findViewById(R.id.vtitle);
        if (title != null) {
            title.setText(ResourceUtils.getString("devicelist_Light_Control").toUpperCase());
        }

        onOffButton = (Button) rootView.findViewById(R.id.vbulb_btn_onoff);
        minButton = (Button) rootView.findViewById(R.id.vbulb_btn_min);
        musicButton = (Button) rootView.findViewById(R.id.vbulb_btn_music);
        maxButton = (Button) rootView.findViewById(R.id.vbulb_btn_max);
        warmButton = (Button) rootView.findViewById(R.id.vbtn_warm);
        nightButton = (Button) rootView.findViewById(R.id.vbtn_night);
        brightButton = (Button) rootView.findViewById(R.id.vbtn_bright);

        bulbBackground = (ImageView) rootView.findViewById(R.id.vbulb_bg);
        bulbForeground = (ImageView) rootView.findViewById(R.id.vbulb_bow);

        warmButton.setText(ResourceUtils.getString("warm"));
        brightButton.setText(ResourceUtils.getString("bright"));
        circleSeekBar = (MapCircleSeekBar) rootView.findViewById(R.id.vlightctrl_circle);
        circleSeekBar.setLineVisible(false);
        circleSeekBar.setBGRotate(false);
        circleSeekBar.setProgressMapped(0);

        DeviceItem item = WAApplication.instance.currentDevice;
        if (item != null) {
            // The entry must exist before anything is saved, because saveBrightness and saveOn do
            // nothing for a uuid that has no entry. A new device starts at brightness 0 with the
            // flag set to true.
            if (states.get(item.uuid) == null) {
                states.put(item.uuid, new LightState(0, true));
            }
            // Connects to the device's UART pass-through port at its IP. A previous thread is
            // released here when the view is recreated; the current one is released in onDestroy.
            if (commThread != null) {
                commThread.release();
            }
            commThread = new SocketCommThread(item.uuid, item.IP, item.devStatus.uart_pass_port);
            commThread.start();
            // Restores the stored value for this uuid, so reopening the screen shows the last
            // brightness set from the seek bar.
            int progress = states.get(item.uuid).brightness;
            circleSeekBar.setProgressMapped(progress);
            updateBrightnessUi(progress);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the thread of the latest view. The base class then stops observing
        // MenuSlideModel.
        if (commThread != null) {
            commThread.release();
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Handles only MessageMenuObject payloads that carry an MCUYZHCommandStatus with
        // CMD_LIGHT. Their progress moves the ring and the on/off image but is not saved as
        // brightness and not sent back.
        if (data != null) {
            if (data instanceof MessageMenuObject) {
                MessageMenuObject obj = (MessageMenuObject) data;
                if (obj.getMessage() != null && obj.getMessage() instanceof MCUYZHCommandStatus) {
                    MCUYZHCommandStatus mcuyzhCommandStatus = (MCUYZHCommandStatus) obj.getMessage();
                    if (mcuyzhCommandStatus.cmdID == MCUYZHCommandIDEnum.CMD_LIGHT) {
                        updateProgressUi(mcuyzhCommandStatus.mseekBarProgress);
                    }
                }
            }
        }
    }

    public void updateTheme() {
        // Runs from initUtils after initView, so the views have already been found. Each drawable
        // is looked up by name and applied only when it resolves.
        if (rootView == null) return;

        Drawable img = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_bulb_bg");
        if (img != null && bulbBackground != null) {
            bulbBackground.setBackgroundDrawable(img);
        }
        img = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_bulb_fg");
        if (img != null) {
            bulbForeground.setBackgroundDrawable(img);
        }

        img = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_ring_bg");
        if (img != null) {
            circleSeekBar.setClockDrawable(img);
        }

        // Builds a selector from the normal and pressed on/off images for the button's first
        // background. Later state changes replace it with a single image.
        StateListDrawable selector = DrawableStateFactory.from(getActivity())
                .createSelector(getResources(), ResourceIds.getPackageName(), "icon_lightctrl_btn_on", "icon_lightctrl_btn_on_pressed");
        if (selector != null) {
            if (onOffButton != null) {
                onOffButton.setBackgroundDrawable(selector);
            }
        }
    }

    /**
     * Shared by the buttons registered in bindSlots. Only nightButton and onOffButton act; clicks
     * on the other buttons do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            if (v == nightButton) {
                // Sends a broadcast with a plain action string, then finishes the activity with a
                // custom transition. This is skipped when the fragment has no activity.
                if (getActivity() != null) {
                    Intent intent = new Intent("expand slide and navigate middle");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_down_out);
                }
            } else if (v == onOffButton) {
                // When the stored flag is true, this sends the stored brightness, sets the flag to
                // false and shows the pressed image. Otherwise it calls sendOff, sets the flag to
                // true and shows the normal image.
                if (isOn()) {
                    int brightness = getBrightness();
                    if (commThread != null) {
                        commThread.sendBrightness(brightness);
                    }
                    saveOn(false);
                    Drawable img = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
                    if (onOffButton != null) {
                        onOffButton.setBackgroundDrawable(img);
                    }
                } else {
                    if (commThread != null) {
                        commThread.sendOff();
                    }
                    saveOn(true);
                    Drawable img = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on");
                    if (onOffButton != null) {
                        onOffButton.setBackgroundDrawable(img);
                    }
                }
            }
        }
    };

    /**
     * Per-device record. When on is true it selects the normal on/off image, and it is set to true
     * whenever the progress reaches 0.
     */
    public static class LightState {
        public int brightness = 0;
        public boolean on = true;

        LightState(int brightness, boolean on) {
            this.brightness = brightness;
            this.on = on;
        }
    }

    /**
     * Static, so it lasts for the whole process and is shared by every instance of this fragment.
     * No code here removes entries.
     */
    private static HashMap<String, LightState> states = new HashMap<>();

    /**
     * Posts a redraw of the ring and sets the flag from the progress: above 0 stores false and
     * shows the pressed image, while 0 stores true and shows the normal image. For example, a
     * CMD_LIGHT status of 35 leaves the flag false. The brightness itself is not stored.
     */
    private void updateProgressUi(final int progress) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (circleSeekBar != null) {
                    circleSeekBar.setProgressMapped(progress);
                }
                if (progress > 0) {
                    saveOn(false);
                    Drawable img = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
                    onOffButton.setBackgroundDrawable(img);
                } else {
                    saveOn(true);
                    Drawable img = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on");
                    onOffButton.setBackgroundDrawable(img);
                }
            }
        });
    }

    /**
     * Posts the ring position and the numeric label, and picks the on/off image from the stored
     * flag without changing it.
     */
    private void updateBrightnessUi(final int brightness) {
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (circleSeekBar != null) {
                    circleSeekBar.setProgressMapped(brightness);
                }
                musicButton.setText("" + brightness);

                if (isOn())  {
                    Drawable img = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on");
                    onOffButton.setBackgroundDrawable(img);
                } else  {
                    Drawable img = ResourceUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
                    onOffButton.setBackgroundDrawable(img);
                }

            }
        });
    }

    /**
     * Each accessor looks up the current device's entry. With no device or no entry, the setters
     * do nothing, getBrightness returns 0 and isOn returns true.
     */
    private void saveBrightness(int brightness) {
        DeviceItem item = WAApplication.instance.currentDevice;
        if (item != null) {
            if (states.get(item.uuid) == null) return;
            states.get(item.uuid).brightness = brightness;
        }
    }

    private int getBrightness() {
         DeviceItem item = WAApplication.instance.currentDevice;
        if (item != null) {
            if (states.get(item.uuid) == null) return 0;
            return states.get(item.uuid).brightness;
        }
        return 0;
    }

    private void saveOn(boolean beOn) {
        DeviceItem item = WAApplication.instance.currentDevice;
        if (item != null) {
            if (states.get(item.uuid) == null) return;
            states.get(item.uuid).on = beOn;
        }
    }

    private boolean isOn() {
        DeviceItem item = WAApplication.instance.currentDevice;
        if (item != null) {
            if (states.get(item.uuid) == null) return true;
            return states.get(item.uuid).on;
        }
        return true;
    }

}
