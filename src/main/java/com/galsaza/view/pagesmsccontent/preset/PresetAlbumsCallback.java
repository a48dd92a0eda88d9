/*
 * Handles a slot pick in the preset key dialog for the no-backup album flow. It refreshes the
 * owner's queue name and overwrites the chosen PresetItem in place with the owner's presetItem
 * data. It then passes the list to PlaybackQueueHelper.setSpotifyPreset with a
 * PresetMusicsCallback that handles the reply.
 */
package com.galsaza.view.pagesmsccontent.preset;

import com.galsaza.adapter.PresetListAdapter;
import com.galsaza.service.PlaybackQueueHelper;

import audio.SourceTypeUtils;

import presets.PresetItem;

import com.galsaza.model.AlarmSourceInfo;

import java.util.List;

class PresetAlbumsCallback implements PresetListAdapter.PresetSelectListener {
   final PubPresetFuc owner;

   PresetAlbumsCallback(PubPresetFuc owner) {
      this.owner = owner;
   }

   @Override
   public void onSelect(int index, List presets) {
      this.owner.formatQueueName();
      AlarmSourceInfo alarmInfo = new AlarmSourceInfo(this.owner.presetItem.queueName, this.owner.presetItem.sourceType, this.owner.presetItem.searchUrl);
      alarmInfo.setPage(this.owner.presetItem.search_page, this.owner.presetItem.page_count);
      // Name and image are captured before the overwrite so the success path can pass them to
      // resolveSourceName; the old source and isRadio are not kept.
      String HardSourcename = ((PresetItem)presets.get(index)).name;
      String imgPath = ((PresetItem)presets.get(index)).imageUrl;
      if(SourceTypeUtils.isEmptySource(((PresetItem)presets.get(index)).source)) {
         alarmInfo.setOldName("");
      } else {
         alarmInfo.setOldName(HardSourcename);
      }

      ((PresetItem)presets.get(index)).name = this.owner.presetItem.queueName;
      ((PresetItem)presets.get(index)).source = this.owner.presetItem.sourceType;
      ((PresetItem)presets.get(index)).imageUrl = this.owner.presetItem.strImgUrl;
      ((PresetItem)presets.get(index)).isRadio = this.owner.presetItem.isRadio;
      this.owner.presetKeyLoadingPreparing();
      // The position is sent as index + 1, so list index 0 goes out as 1.
      PlaybackQueueHelper.setSpotifyPreset(presets, index + 1, new PresetMusicsCallback(this, HardSourcename, imgPath, presets, index));
   }
}
