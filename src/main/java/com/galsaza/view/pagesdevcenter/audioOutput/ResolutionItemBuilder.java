/*
 * Builds a ResolutionItem for one device and index from the sound card behind that index. If the
 * index matches AudioSettings' first or second output index, it is looked up in the device's
 * output list; any other index uses the line-in entry of the input list. A missing list, item,
 * mode or card leads to a null card, so resolve always returns an item. For example, if the output
 * indexes were 0 and 1, index 2 would resolve the line-in input.
 */
package com.galsaza.view.pagesdevcenter.audioOutput;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItem;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputItemList;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioInputSoundCard;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioInputSoundCardListItem;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCard;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.soundcard.AudioOutputSoundCardMode;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItem;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItemList;

import audiooutput2.AudioOutputClient;
import device.audioinput.AudioInputHelper;

public final class ResolutionItemBuilder {
    private final DeviceItem device;
    /**
     * Chooses output or input in resolve, and is also the key into the output list.
     */
    private final int index;

    public ResolutionItemBuilder(DeviceItem deviceItem, int i) {
        this.device = deviceItem;
        this.index = i;
    }

    private final ResolutionItem resolveOutputItem(AudioOutputItem audioOutputItem) {
        AudioOutputSoundCardMode audioOutputSoundCardMode;
        AudioOutputSoundCard audioOutputSoundCard;
        DeviceItem deviceItem = this.device;
        int i = this.index;
        // The assignments inside the condition walk item, then output mode, then sound card. A
        // null at any step leaves the card null; otherwise the card from the last step is kept.
        if (audioOutputItem == null || (audioOutputSoundCardMode = audioOutputItem.getXOutputMode()) == null || (audioOutputSoundCard = audioOutputSoundCardMode.getSoundCard()) == null) {
            audioOutputSoundCard = null;
        }
        return new ResolutionItem(deviceItem, i, audioOutputSoundCard);
    }

    private final ResolutionItem resolveInputItem(AudioInputItem audioInputItem) {
        AudioInputSoundCardListItem audioInputSoundCardListItem;
        AudioInputSoundCard audioInputSoundCard;
        DeviceItem deviceItem = this.device;
        int i = this.index;
        // Same walk for input: item, then raw input item, then sound card, with null for any
        // missing step.
        if (audioInputItem == null || (audioInputSoundCardListItem = audioInputItem.getRawInputItem()) == null || (audioInputSoundCard = audioInputSoundCardListItem.getSoundCard()) == null) {
            audioInputSoundCard = null;
        }
        return new ResolutionItem(deviceItem, i, audioInputSoundCard);
    }

    public final ResolutionItem resolve() {
        DeviceItem deviceItem;
        AudioOutputItemList audioOutputItemList2;
        AudioInputItemList audioInputItemList2;
        int i = this.index;
        AudioSettings companion = AudioSettings.AudioSettingsHolder;
        // The first and second output branches run the same lookup; only the matched index
        // differs.
        if (i == companion.firstOutputIndex()) {
            deviceItem = this.device;
            audioOutputItemList2 = AudioOutputClient.getOutputItemList(deviceItem);
            if (audioOutputItemList2 != null) {
                // The same index that chose this branch picks the item within the output list.
                return resolveOutputItem(audioOutputItemList2.item(this.index));
            }
            // Without an output list, the item is built with a null sound card.
            return resolveOutputItem(null);
        } else if (i == companion.secondOutputIndex()) {
            deviceItem = this.device;
            audioOutputItemList2 = AudioOutputClient.getOutputItemList(deviceItem);
            if (audioOutputItemList2 != null) {
                return resolveOutputItem(audioOutputItemList2.item(this.index));
            }
            return resolveOutputItem(null);
        } else {
            deviceItem = this.device;
            audioInputItemList2 = AudioInputHelper.getAudioInputList(deviceItem);
            if (audioInputItemList2 != null) {
                // Input is looked up by the "plm_line-in" key, not by index.
                return resolveInputItem(audioInputItemList2.item("plm_line-in"));
            }
            return resolveInputItem(null);
        }
    }
}
