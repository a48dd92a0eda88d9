/*
 * Posted to the owner's handler after a failed preset write; it redraws the one dialog row at the
 * callback's position with that slot's now-blank PresetItem.
 */
package com.galsaza.view.pagesmsccontent.preset;

import presets.PresetItem;

class PresetFailureUpdater implements Runnable {
   final PresetMusicsCallback musicsCallback;

   PresetFailureUpdater(PresetMusicsCallback musicsCallback) {
      this.musicsCallback = musicsCallback;
   }

   @Override
   public void run() {
      this.musicsCallback.albumsCallback.owner.dialog.updatePresetAt((PresetItem)this.musicsCallback.presetList.get(this.musicsCallback.position), this.musicsCallback.position);
   }
}
