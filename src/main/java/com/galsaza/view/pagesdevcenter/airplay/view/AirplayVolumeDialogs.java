/*
 * Shows a bottom dialog with one volume slider per speaker group. showSpeakerVolumes first
 * requests the device's speaker list and opens the dialog only when the reply is non-empty. The
 * rows themselves come from AirplayHelper.getSpeakers for the casting type. Releasing a slider
 * sends that group's main-speaker volume through setSpeakerVolume. A failed request opens no
 * dialog.
 */
package com.galsaza.view.pagesdevcenter.airplay.view;

import android.content.Context;
import android.widget.SeekBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.wiimu.common.utils.ObjectUtils;
import com.zentalia.wiimu.common.widget.dialog.extend.BottomListDialog;
import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper;
import com.galsaza.view.pagesdevcenter.airplay.model.info.CodeResponse;
import com.galsaza.view.pagesdevcenter.airplay.model.info.SpeakerListResponse;

import java.util.List;

import speaker.group.SpeakerGroup;

public abstract class AirplayVolumeDialogs {

    /**
     * Sends progress as the volume for speaker id. Both callback bodies are empty, so neither
     * result changes the UI.
     */
    private static void setSpeakerVolume(DeviceItem deviceItem, final String id, int progress) {
        AirplayHelper.setSpeakerVolume(deviceItem, id, progress, new AirplayHelper.ResultCallback() {
            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onSuccess(Object result) {
                onCodeReceived((CodeResponse) result);
            }

            public void onCodeReceived(CodeResponse response) {
            }
        });
    }

    public static void showSpeakerVolumes(Context context, DeviceItem deviceItem, String whichCasting) {
        AirplayHelper.requestSpeakerList(deviceItem, new AirplayHelper.ResultCallback() {
            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onSuccess(Object result) {
                onSpeakerListReceived((SpeakerListResponse) result);
            }

            public void onSpeakerListReceived(SpeakerListResponse response) {
                // A null or empty reply opens nothing.
                if (response != null && response.isNotEmpty()) {
                    showVolumeDialog(context, deviceItem, whichCasting);
                }
            }
        });
    }

    private static void showVolumeDialog(Context context, DeviceItem deviceItem, String whichCasting) {
        // Only the response's emptiness is used; the rows come from the helper's list for
        // whichCasting.
        List<SpeakerGroup> list = AirplayHelper.getSpeakers(whichCasting);
        // When isEmpty2 reports no speakers, no dialog is built.
        if (ObjectUtils.isEmpty2(list)) {
            return;
        }
        BaseQuickAdapter<SpeakerGroup, BaseViewHolder> listAdapter = new BaseQuickAdapter<SpeakerGroup, BaseViewHolder>(R.layout.item_set_speaker_volume, list) {
            @Override
            protected void convert(BaseViewHolder helper, SpeakerGroup group) {
                helper.setText(R.id.speakerName, group.getDisplayName());
                // Dims the name to 40% opacity.
                helper.getView(R.id.speakerName).setAlpha(0.4f);
                SeekBar seekBar = helper.getView(R.id.seekBar);
                // The slider starts at the main speaker's current volume.
                seekBar.setProgress(group.getMainSpeaker().getVolume());
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    // The volume is sent only when the slider is released, so a drag produces one
                    // request with its final value; onProgressChanged does nothing.
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int progress = seekBar.getProgress();
                        final String id = group.getMainSpeaker().getId();
                        setSpeakerVolume(deviceItem, id, progress);
                    }
                });
            }
        };
        // The subtitle is the DLNA title when isUpnp is true, otherwise the AirPlay title.
        String title = (AirplayHelper.isUpnp(whichCasting) ? AirplayHelper.AirplayStrings.dlnaTitle : AirplayHelper.AirplayStrings.airplayTitle);
        // The dialog is not cancelable, shows at most three rows at once, has no padding and dims
        // the screen behind it to 0.2.
        BottomListDialog.create(context).subtitle(title)
                .maxVisibleItems(3)
                .cancelable(false).padding(0).dimAmount(0.2f)
                .title(AirplayHelper.AirplayStrings.dialogTitle)
                .adapter(listAdapter)
                .build().show();
    }
}
