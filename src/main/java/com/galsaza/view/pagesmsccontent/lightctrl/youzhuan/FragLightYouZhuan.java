/*
 * A fragment that controls a networked light on the application's current device. initView looks
 * up the views, makes sure a LightState exists for the device in a static map keyed by uuid, and
 * opens a SocketCommThread to the device IP and UART pass-through port. bindSlots then connects
 * the buttons and the circular seek bar to socket commands. User actions and incoming CMD_LIGHT
 * status messages in update both write LightState and post UI refreshes through the handler.
 * bindSlots and updateTheme dereference views without checking them, so initView must run first.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.youzhuan;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.views.view.seekbar.MapCircleSeekBar;
import com.galsaza.AudioPro.R;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.utils.mcu.lumisound.SocketCommThread;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandIDEnum;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;
import com.galsaza.view.pagesmsccontent.lightctrl.FragLightControllerBase;
import com.galsaza.view.pagesmsccontent.lightctrl.LightCtrlActivity;

import java.util.HashMap;
import java.util.Observable;

import app.resources3.DrawableStateFactory;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

public class FragLightYouZhuan extends FragLightControllerBase {

	private Button onOffButton = null;
	private Button minButton = null;
	private Button maxButton = null;
	private Button musicButton = null;

	private Button warmButton = null;
	private Button nightButton = null;
	private Button brightButton = null;

	private ImageView bulbBg = null;
	private ImageView bulbFg = null;
	private MapCircleSeekBar seekBar = null;
	private Handler handler = new Handler();
	private int lastProgress = 0;
	private long lastChangeTime = 0;
	private long currentTime = 0;

	private SocketCommThread socket = null;

	/**
	 * Shared by every instance and kept for the life of the process, so a device's level and on
	 * flag survive leaving and reopening the screen. Entries are only created in initView, and the
	 * accessor methods below do nothing when there is no current device or no entry for it.
	 */
	private static HashMap stateMap = new HashMap();

	/**
	 * Per-device light record: level is the brightness last set or reported, savedLevel keeps the
	 * level from before the light was switched off, and on is the flag toggled by the on/off
	 * button.
	 */
	public static class LightState {
		public int savedLevel = 0;
		public int level;

		public boolean on;

		LightState(int theLevel, boolean theOn) {
			level = theLevel;
			on = theOn;
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (socket == null)
				return;

			// If the flag is true, this sends lightOn, copies savedLevel back into level and
			// clears the flag. Otherwise it sends lightOff, copies level into savedLevel, sets the
			// flag and zeroes level. updateBrightness then sets the flag again from whether the
			// resulting level is above 0.
			if (v == onOffButton) {
				if (isOn()) {
					socket.lightOn();
					restoreLevel();
					setOn(false);
				} else {
					socket.lightOff();
					saveLevel();
					setOn(true);
					setLevel(0);
				}

				updateBrightness(getSavedLevel());
			} else if (v == minButton) {
				socket.setMinBrightness();
			} else if (v == maxButton) {
				socket.setMaxBrightness();
			} else {
				sendPreset(v);
			}
		}
	};

	/**
	 * Maps the three preset buttons to fixed mode strings. Any other view, including musicButton,
	 * sends nothing.
	 */
	private void sendPreset(View v) {
		if (socket == null)
			return;

		if (v == warmButton) {
			socket.selectMode("000");
		} else if (v == nightButton) {
			socket.selectMode("001");
		} else if (v == brightButton) {
			socket.selectMode("002");
		}
	}

	/**
	 * Returns the current level field of the device's record, not savedLevel, and returns 0 when
	 * there is no device or no record.
	 */
	private int getSavedLevel() {
		DeviceItem device = WAApplication.instance.currentDevice;

		if (device != null) {
			if (stateMap.get(device.uuid) == null)
				return 0;

			return ((LightState) stateMap.get(device.uuid)).level;
		}

		return 0;
	}

	/**
	 * Defaults to true when there is no record, which matches the initial LightState(0, true)
	 * created in initView.
	 */
	private boolean isOn() {
		DeviceItem device = WAApplication.instance.currentDevice;

		if (device != null) {
			if (stateMap.get(device.uuid) == null)
				return true;

			return ((LightState) stateMap.get(device.uuid)).on;
		}

		return true;
	}

	/**
	 * Posted to the handler so callers on other threads, such as update, only change views on the
	 * handler's thread. For example, level 0 sets the flag and shows icon_lightctrl_btn_on, while
	 * level 35 clears the flag and shows the pressed icon.
	 */
	private void updateBrightness(final int level) {
		if (handler == null)
			return;

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (seekBar != null)
					seekBar.setProgressMapped(level);

				if (level > 0) {
					setOn(false);
					Drawable drawable = ResourceUtils.getDrawable(
							WAApplication.instance, 0,
							"icon_lightctrl_btn_on_pressed");
					onOffButton.setBackgroundDrawable(drawable);
				} else {
					setOn(true);
					Drawable drawable = ResourceUtils.getDrawable(
							WAApplication.instance, 0, "icon_lightctrl_btn_on");
					onOffButton.setBackgroundDrawable(drawable);
				}
			}
		});
	}

	/**
	 * Used when the screen opens. It also writes the number into musicButton's text and picks the
	 * icon from the stored flag rather than from the level: true shows the plain icon, false shows
	 * the pressed one.
	 */
	private void updateProgress(final int progress) {
		if (handler == null)
			return;

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (seekBar != null)
					seekBar.setProgressMapped(progress);
				musicButton.setText("" + progress);

				if (isOn()) {
					Drawable drawable = ResourceUtils.getDrawable(
							WAApplication.instance, 0, "icon_lightctrl_btn_on");
					onOffButton.setBackgroundDrawable(drawable);
				} else {
					Drawable drawable = ResourceUtils.getDrawable(
							WAApplication.instance, 0,
							"icon_lightctrl_btn_on_pressed");
					onOffButton.setBackgroundDrawable(drawable);
				}
			}
		});
	}

	private void restoreLevel() {
		DeviceItem device = WAApplication.instance.currentDevice;

		if (device != null) {
			if (stateMap.get(device.uuid) == null)
				return;

			((LightState) stateMap.get(device.uuid)).level = ((LightState) stateMap
					.get(device.uuid)).savedLevel;
		}
	}

	private void saveLevel() {
		DeviceItem device = WAApplication.instance.currentDevice;

		if (device != null) {
			if (stateMap.get(device.uuid) == null)
				return;

			((LightState) stateMap.get(device.uuid)).savedLevel = ((LightState) stateMap
					.get(device.uuid)).level;
		}
	}

	private void setLevel(int value) {
		DeviceItem device = WAApplication.instance.currentDevice;

		if (device != null) {
			if (stateMap.get(device.uuid) == null)
				return;

			((LightState) stateMap.get(device.uuid)).level = value;
		}
	}

	private void setOn(boolean value) {
		DeviceItem device = WAApplication.instance.currentDevice;

		if (device != null) {
			if (stateMap.get(device.uuid) == null)
				return;

			((LightState) stateMap.get(device.uuid)).on = value;
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.frag_yz_lightctrl;
	}

	@Override
	public void bindSlots() {
		super.bindSlots();

		// Finishing LightCtrlActivity through ActivityStack closes the screen that hosts this
		// fragment.
		Button backButton = (Button) rootView.findViewById(R.id.vback);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					ActivityStack.getInstance().finishActivityByClass(
							LightCtrlActivity.class);
				}
			});
		}

		onOffButton.setOnClickListener(clickListener);
		minButton.setOnClickListener(clickListener);
		musicButton.setOnClickListener(clickListener);
		maxButton.setOnClickListener(clickListener);

		warmButton.setOnClickListener(clickListener);
		nightButton.setOnClickListener(clickListener);
		brightButton.setOnClickListener(clickListener);

		seekBar.setOnSeekBarChangeListener(new MapCircleSeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(MapCircleSeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(MapCircleSeekBar seekBar, int progress) {

				// lastProgress is only set by onProgressChanged, so this skips a release whose
				// value was already sent while dragging. A release that lands on a throttled value
				// is still sent.
				if (lastProgress == progress) {
					return;
				}

				if (socket != null)
					socket.setBrightness(progress);

				setLevel(progress);
				updateBrightness(progress);
			}

			@Override
			public void onProgressChanged(MapCircleSeekBar seekBar, int progress) {
				// Send at most one brightness command every 500 ms while dragging
				currentTime = System.currentTimeMillis();
				// Example: a change at 1000 ms is sent, a change at 1300 ms is dropped, and a
				// change at 1600 ms is sent. Values dropped here are picked up by
				// onStopTrackingTouch when the final position differs.
				if (currentTime - lastChangeTime < 500)
					return;

				if (socket != null)
					socket.setBrightness(progress);

				setLevel(progress);
				updateBrightness(progress);

				lastProgress = progress;
				lastChangeTime = currentTime;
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
		TextView theTitle = (TextView) rootView.findViewById(R.id.vtitle);
		if (theTitle != null)
			theTitle.setText(ResourceUtils.getString("devicelist_Light_Control")
					.toUpperCase());

		onOffButton = (Button) rootView.findViewById(R.id.vbulb_btn_onoff);
		minButton = (Button) rootView.findViewById(R.id.vbulb_btn_min);
		musicButton = (Button) rootView.findViewById(R.id.vbulb_btn_music);
		maxButton = (Button) rootView.findViewById(R.id.vbulb_btn_max);

		warmButton = (Button) rootView.findViewById(R.id.vbtn_warm);
		nightButton = (Button) rootView.findViewById(R.id.vbtn_night);
		brightButton = (Button) rootView.findViewById(R.id.vbtn_bright);

		bulbBg = (ImageView) rootView.findViewById(R.id.vbulb_bg);
		bulbFg = (ImageView) rootView.findViewById(R.id.vbulb_bow);

		warmButton.setText(ResourceUtils.getString("warm"));
		nightButton.setText(ResourceUtils.getString("night"));
		brightButton.setText(ResourceUtils.getString("bright"));
		seekBar = (MapCircleSeekBar) rootView
				.findViewById(R.id.vlightctrl_circle);
		seekBar.setLineVisible(false);
		seekBar.setBGRotate(false);
		seekBar.setProgressMapped(0);

		DeviceItem device = WAApplication.instance.currentDevice;

		if (device != null) {
			if (stateMap.get(device.uuid) == null) {
				// A new device starts at level 0 with the flag set.
				stateMap.put(device.uuid, new LightState(0, true));
			}

			// Closes any earlier connection before opening a new one, so a repeated initView does
			// not leave a second socket thread running.
			if (socket != null)
				socket.close();
			socket = new SocketCommThread(device.uuid, device.IP,
					device.devStatus.uart_pass_port);
			socket.start();
			socket.requestStatus();

			// The seek bar shows the stored level immediately; a later CMD_LIGHT status handled in
			// update replaces it with the device's reported value.
			int value = ((LightState) stateMap.get(device.uuid)).level;
			seekBar.setProgressMapped(value);
			updateProgress(value);
		}
	}

	@Override
	public void onDestroy() {
		// Closes the socket before the base teardown so the communication thread does not outlive
		// the fragment.
		if (socket != null)
			socket.close();

		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (data == null)
			return;

		// Only MessageMenuObject payloads carrying an MCUYZHCommandStatus with cmdID CMD_LIGHT are
		// handled. setLevel stores the value at once, while the UI change runs later on the
		// handler.
		if (data instanceof MessageMenuObject) {
			MessageMenuObject theObj = (MessageMenuObject) data;
			if (theObj.getMessage() == null
					|| !(theObj.getMessage() instanceof MCUYZHCommandStatus))
				return;

			MCUYZHCommandStatus theMessage = (MCUYZHCommandStatus) theObj
					.getMessage();
			if (theMessage.cmdID == MCUYZHCommandIDEnum.CMD_LIGHT) {
				updateBrightness(theMessage.mseekBarProgress);
				setLevel(theMessage.mseekBarProgress);
			}
		}
	}

	public void updateTheme() {
		// Returns before the layout exists. bulbFg and seekBar are used without null checks, so
		// initView must already have run.
		if (rootView == null)
			return;

		Drawable drawable = ResourceUtils.getDrawable(WAApplication.instance, 0,
				"icon_lightctrl_bulb_bg");
		if (drawable != null && bulbBg != null)
			bulbBg.setBackgroundDrawable(drawable);

		drawable = ResourceUtils.getDrawable(WAApplication.instance, 0,
				"icon_lightctrl_bulb_fg");
		if (drawable != null)
			bulbFg.setBackgroundDrawable(drawable);

		drawable = ResourceUtils.getDrawable(WAApplication.instance, 0,
				"icon_lightctrl_ring_bg");
		if (drawable != null)
			seekBar.setClockDrawable(drawable);

		DrawableStateFactory stateFactory = DrawableStateFactory
				.from(getActivity());
		// The selector swaps between the normal and pressed images on touch. updateBrightness and
		// updateProgress later replace it with a single fixed drawable.
		StateListDrawable onOffDrawable = stateFactory.createSelector(getResources(),
				ResourceIds.getPackageName(), "icon_lightctrl_btn_on",
				"icon_lightctrl_btn_on_pressed");
		if (onOffDrawable != null && onOffButton != null)
			onOffButton.setBackgroundDrawable(onOffDrawable);
	}
}
