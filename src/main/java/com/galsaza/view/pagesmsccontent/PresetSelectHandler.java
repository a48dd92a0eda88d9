/*
 * Handles slot selections for doPresetAlbumsNoBackup. It reads and updates the owner's mItem and
 * the chosen slot, then sends the preset request along with a PresetMusicsCallback that holds the
 * old name and image.
 */
package com.galsaza.view.pagesmsccontent;

import com.galsaza.adapter.PresetListAdapter;
import com.galsaza.service.PlaybackQueueHelper;

import presets.PresetItem;

import com.galsaza.model.AlarmSourceInfo;

import audio.SourceTypeUtils;

import java.util.List;

class PresetSelectHandler implements PresetListAdapter.PresetSelectListener {
    final FragTabBackBase owner;

    PresetSelectHandler(FragTabBackBase owner) {
        this.owner = owner;
    }

    @Override
    public void onSelect(final int position, final List modelList) {
        // Adjusts owner.mItem.queueName before it is used for both the source info and the slot
        // name.
        owner.formatQueueName();
        final AlarmSourceInfo sourceInfo = new AlarmSourceInfo(
                owner.mItem.queueName, owner.mItem.sourceType, owner.mItem.searchUrl);
        sourceInfo.setPaging(owner.mItem.search_page, owner.mItem.page_count);
        final String oldName = ((PresetItem) modelList.get(position)).name;
        final String oldImageUrl = ((PresetItem) modelList.get(position)).imageUrl;
        // An empty slot passes an empty preset name, and an occupied slot passes its current name.
        if (SourceTypeUtils.isEmptySourceType(((PresetItem) modelList.get(position)).sourceType))
            sourceInfo.setPresetName("");
        else
            sourceInfo.setPresetName(oldName);
        ((PresetItem) modelList.get(position)).name = owner.mItem.queueName;
        ((PresetItem) modelList.get(position)).sourceType = owner.mItem.sourceType;
        ((PresetItem) modelList.get(position)).imageUrl = owner.mItem.strImgUrl;
        ((PresetItem) modelList.get(position)).isRadio = owner.mItem.isRadio;

        owner.presetKeyLoadingPreparing();
        // Key is index plus one. The AlarmSourceInfo built above is not passed to this request.
        PlaybackQueueHelper.setSpotifyPreset(modelList, position + 1, new PresetMusicsCallback(this, oldName, oldImageUrl, modelList, position));
    }
}
