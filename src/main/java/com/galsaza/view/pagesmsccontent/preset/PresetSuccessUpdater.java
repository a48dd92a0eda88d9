/*
 * Runs on the owner's handler after a successful preset write: it passes the slot's previous name
 * and image to resolveSourceName first, then redraws the dialog with the updated PresetItem.
 */
package com.galsaza.view.pagesmsccontent.preset;

import presets.PresetItem;

class PresetSuccessUpdater implements Runnable {
   final PresetMusicsCallback musicsCallback;

   PresetSuccessUpdater(PresetMusicsCallback musicsCallback) {
      this.musicsCallback = musicsCallback;
   }

   @Override
   public void run() {
      this.musicsCallback.albumsCallback.owner.dialog.resolveSourceName(this.musicsCallback.previousName, this.musicsCallback.previousImage);
      this.musicsCallback.albumsCallback.owner.dialog.updatePreset((PresetItem)this.musicsCallback.presetList.get(this.musicsCallback.position));
   }
}
