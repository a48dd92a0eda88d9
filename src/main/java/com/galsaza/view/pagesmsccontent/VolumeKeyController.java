/*
 * Sends the hardware volume keys to the current device by registering a MediaSessionCompat whose
 * playback is remote and uses an absolute 15-step volume provider. Key presses read the device's
 * volume, move it one step, post a VOLUME_UP or VOLUME_DOWN event on RxBus and update the
 * provider. Direct set requests post VOLUME_SET with a percentage. start must run before setActive
 * and refreshVolume, which do nothing while the session or provider is null.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Context;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.VolumeProviderCompat;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.rxjava.RxBusEventType;

import logging.Logger2;
import rxbus.RxBus;
import rxbus.RxBusEvent;

public class VolumeKeyController {
    private final Context context;
    /**
     * Created by start; it stays null until then.
     */
    private MediaSessionCompat mediaSession;
    private VolumeProviderCompat volumeProvider;

    public VolumeKeyController(Context context) {
        this.context = context;
    }

    /**
     * Remote playback makes the volume keys go to this provider instead
     * of a local stream.
     */
    private void setupSession() {
        // The session must report a playing state before the system routes the volume keys to it.
        this.mediaSession = new MediaSessionCompat(this.context, "volume_tag");
        this.mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0L, 0.0F).build());
        this.volumeProvider = this.createVolumeProvider();
        this.mediaSession.setPlaybackToRemote(this.volumeProvider);
    }

    private VolumeProviderCompat createVolumeProvider() {
        // Volume is mapped between the device's 0-100 range and 15 steps.
        return new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_ABSOLUTE, 15, 0) {
            @Override
            public void onAdjustVolume(int direction) {
                Logger2.log("Volume", "VolumeKeyController:onAdjustVolume: direction=" + direction);
                if (direction != 0) {
                    DeviceItem device = WAApplication.instance.currentDevice;
                    if (device != null) {
                        // Example: a device volume of 50 gives 50 × 15 / 100 = 7.5, which
                        // Math.round makes 8.
                        int current = (int) Math.round((double) device.devInfoExt.getDlnaCurrentVolume() * 15.0D / 100.0D);
                        int volume = current;
                        // Only 1 and -1 change the value. Any other non-zero direction re-sets the
                        // current step unchanged and posts no event.
                        if (direction == 1) {
                            RxBus.Companion.getInstance().post(new RxBusEvent(RxBusEventType.VOLUME_UP, null));
                            volume = current + 1;
                        } else {
                            volume = current;
                            if (direction == -1) {
                                RxBus.Companion.getInstance().post(new RxBusEvent(RxBusEventType.VOLUME_DOWN, null));
                                volume = current - 1;
                            }
                        }

                        // Clamped to 0..15. For example, step 15 plus one up stays 15, but the
                        // VOLUME_UP event is still posted.
                        setCurrentVolume(Math.min(15, Math.max(0, volume)));
                    }
                }
            }

            @Override
            public void onSetVolumeTo(int volume) {
                Logger2.log("Volume", "VolumeKeyController:onSetVolumeTo: volume=" + volume);
                super.onSetVolumeTo(volume);
                setCurrentVolume(volume);
                // Example: step 7 gives 700 / 15 = 46.67, which rounds to 47 percent.
                int percent = (int) Math.round((double) volume * 100.0D / 15.0D);
                RxBus bus = RxBus.Companion.getInstance();
                bus.post(new RxBusEvent(RxBusEventType.VOLUME_SET, Integer.valueOf(percent)));
            }
        };
    }

    public void start() {
        this.setupSession();
    }

    public void setActive(boolean active) {
        if (this.mediaSession != null) {
            Logger2.log("Volume", "VolumeKeyController:setActive: active=" + active);
            this.mediaSession.setActive(active);
        }
    }

    public void release() {
        if (this.mediaSession != null) {
            this.mediaSession.release();
        }
    }

    /**
     * Resyncs the step the system shows with the device's current volume, using the same rounding
     * as a key press.
     */
    public void refreshVolume() {
        if (this.volumeProvider != null) {
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device != null) {
                int volume = (int) Math.round((double) device.devInfoExt.getDlnaCurrentVolume() * 15.0D / 100.0D);
                Logger2.log("Volume", "VolumeKeyController:updateCurrentVolume: currentVol=" + volume);
                this.volumeProvider.setCurrentVolume(volume);
            }
        }
    }
}
