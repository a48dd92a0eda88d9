/*
 * Extends a base play item with a preset's metadata, source and radio flag, alongside the track
 * name, URL and image held by the base class. isEmpty judges whether the preset carries any usable
 * content. covert2KeyItem copies the combined fields into a PresetItem, with the radio flag
 * becoming its isRadio.
 */
package com.galsaza.view.pagesmsccontent.menu_favorites.bean;

import com.zentalia.lpmdpkit.bean.LPPlayItem;

import presets.PresetItem;

import kotlin.text.StringsKt;

public final class PresetPlayItem extends LPPlayItem {
   private String metadata;
   private String source;
   private boolean isPlayItemRadioKey;

   public final String getMetadata() {
      return this.metadata;
   }

   public final void setMetadata(String metadata) {
      this.metadata = metadata;
   }

   public final String getSource() {
      return this.source;
   }

   public final void setSource(String source) {
      this.source = source;
   }

   public final boolean isPlayItemRadioKey() {
      return this.isPlayItemRadioKey;
   }

   public final void setPlayItemRadioKey(boolean isPlayItemRadioKey) {
      this.isPlayItemRadioKey = isPlayItemRadioKey;
   }

   // Empty when there is no track name, or when both source and image are blank after trimming.
   public final boolean isEmpty() {
      boolean blank = true;
      boolean result = true;
      CharSequence trackName = (CharSequence)this.getTrackName();
      // The name is tested untrimmed, so a name made only of spaces counts as present.
      if (trackName == null || trackName.length() == 0) {
         result = true;
         return result;
      } else {
         CharSequence trimmedSource = (CharSequence)this.source;
         if (trimmedSource != null) {
            trimmedSource = (CharSequence)StringsKt.trim((CharSequence)(String)trimmedSource).toString();
         } else {
            trimmedSource = null;
         }

         boolean sourceBlank;
         if (trimmedSource == null || trimmedSource.length() == 0) {
            sourceBlank = true;
         } else {
            sourceBlank = false;
         }

         trackName = (CharSequence)this.getTrackImage();
         CharSequence trimmedImage = trackName;
         if (trackName != null) {
            trimmedImage = (CharSequence)StringsKt.trim((CharSequence)(String)trackName).toString();
         }

         if (trimmedImage != null && trimmedImage.length() != 0) {
            result = false;
         } else {
            result = blank;
         }

         // This reduces to sourceBlank && imageBlank, so a non-blank source makes the item
         // non-empty whatever the image. For example, source "  " with a null image gives true,
         // while source "x" gives false.
         return !(sourceBlank ^ true) ? result : false;
      }
   }

   /**
    * Builds a new PresetItem on each call; a later setter call here replaces this object's
    * reference and does not change an item already returned.
    */
   public final PresetItem covert2KeyItem() {
      PresetItem item = new PresetItem();
      item.name = this.getTrackName();
      item.url = this.getTrackUrl();
      item.imageUrl = this.getTrackImage();
      item.metadata = this.metadata;
      item.source = this.source;
      item.isRadio = this.isPlayItemRadioKey;
      return item;
   }
}
