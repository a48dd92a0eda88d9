/*
 * Extends the base play item with Veltabex display and lookup fields, mostly plain getters and
 * setters, plus two methods with logic. convertToAlbum turns the stored class name and JSON back
 * into a model item, or for artist entries builds one from the inherited track fields.
 * getSubTitle(boolean) derives a display line from the inherited item type, artist and album and
 * from the original year. The name chooses the class the JSON is parsed into, so the two fields
 * must be set together.
 */
package com.galsaza.action.lpmsdblib.bean.veltabex;

import android.text.TextUtils;

import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;
import com.galsaza.model.veltabex.artist.SimilarArtistItem;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.playlist.PlaylistDetailItem;
import com.galsaza.model.veltabex.purchases.VeltabexPurchasesTrackItem;
import com.galsaza.model.veltabex.search.SearchAlbumsItem;
import com.galsaza.model.veltabex.search.SearchArtistsItem;
import com.galsaza.model.veltabex.search.SearchPlaylistsItem;
import com.galsaza.model.veltabex.search.SearchTracksItem;

/**
 * Play item that also stores a Veltabex model item as JSON in realItemJson, with its simple class
 * name in itemRealName. convertToAlbum rebuilds the model from these two fields.
 */
public final class VeltabexPlayItem extends LPPlayItem {
   private String biography;
   private String from;
   private boolean hires;
   /**
    * Compared exactly and case-sensitively with ten simple class names in convertToAlbum; any
    * other value, such as a fully qualified name, skips the JSON and falls through to the
    * item-type check.
    */
   private String itemRealName;
   private String originalYear;
   private String playInfo;
   private String playlistTrackId;
   /**
    * Read only by convertToAlbum, and only when itemRealName matches one of its case labels.
    */
   private String realItemJson;
   private int realPos;
   private String searchUrl;
   private String subTitle;
   private String tracksCount;

   public final VeltabexBaseItem convertToAlbum() {
      // Restore the original item from its stored JSON, chosen by its class name
      String realName = this.itemRealName;
      // The null check is required because a switch on a null String throws NullPointerException.
      if(realName != null) {
         switch(realName) {
         case "SearchTracksItem":
            return (VeltabexBaseItem)JsonUtils.fromJson(this.realItemJson, SearchTracksItem.class);
         case "PlaylistDetailItem":
            return (VeltabexBaseItem)JsonUtils.fromJson(this.realItemJson, PlaylistDetailItem.class);
         case "VeltabexPurchasesTrackItem":
            return (VeltabexBaseItem)JsonUtils.fromJson(this.realItemJson, VeltabexPurchasesTrackItem.class);
         case "VeltabexPlaylistItem":
            return (VeltabexBaseItem)JsonUtils.fromJson(this.realItemJson, VeltabexPlaylistItem.class);
         case "NewReleaseDetailTracks":
            return (VeltabexBaseItem)JsonUtils.fromJson(this.realItemJson, NewReleaseDetailTracks.class);
         case "VeltabexNewReleasesItem":
            return (VeltabexBaseItem)JsonUtils.fromJson(this.realItemJson, VeltabexNewReleasesItem.class);
         case "SimilarArtistItem":
            return (VeltabexBaseItem)JsonUtils.fromJson(this.realItemJson, SimilarArtistItem.class);
         case "SearchArtistsItem":
            return (VeltabexBaseItem)JsonUtils.fromJson(this.realItemJson, SearchArtistsItem.class);
         case "SearchAlbumsItem":
            return (VeltabexBaseItem)JsonUtils.fromJson(this.realItemJson, SearchAlbumsItem.class);
         case "SearchPlaylistsItem":
            return (VeltabexBaseItem)JsonUtils.fromJson(this.realItemJson, SearchPlaylistsItem.class);
         // An unknown name leaves the JSON unused and continues to the item-type fallback.
         default:
            break;
         }
      }

      // Fall back to building an artist item from the track fields
      VeltabexBaseItem item;
      // Only item type 3 gets a rebuilt item. For example, a type 3 entry with track name "Alpha",
      // id "42" and an image URL becomes a SearchArtistsItem with name "Alpha", id "42" and that
      // picture. Every other type returns null, so callers must handle a null result.
      if(this.getItemType() == 3) {
         SearchArtistsItem artistItem = new SearchArtistsItem();
         item = artistItem;
         item.name = this.getTrackName();
         item.id = this.getTrackId();
         artistItem.picture = this.getTrackImage();
      } else {
         item = null;
      }

      return item;
   }

   public final String getBiography() {
      return this.biography;
   }

   public final String getFrom() {
      return this.from;
   }

   public final boolean getHires() {
      return this.hires;
   }

   public final String getItemRealName() {
      return this.itemRealName;
   }

   public final String getOriginalYear() {
      return this.originalYear;
   }

   public final String getPlayInfo() {
      return this.playInfo;
   }

   public final String getPlaylistTrackId() {
      return this.playlistTrackId;
   }

   public final String getRealItemJson() {
      return this.realItemJson;
   }

   public final int getRealPos() {
      return this.realPos;
   }

   public final String getSearchUrl() {
      return this.searchUrl;
   }

   public final String getSubTitle() {
      return this.subTitle;
   }

   /**
    * Builds the line by item type: type 3 always gives an empty string, type 5 joins artist and
    * album, and every other type starts with originalYear. isBrowse only affects that last branch.
    */
   public final String getSubTitle(boolean isBrowse) {
      if(this.getItemType() == 3) {
         return "";
      } else if(this.getItemType() == 5) {
         // TextUtils.isEmpty treats null and "" alike, so artist "A" with album "" yields "A", and
         // artist "A" with album "B" yields "A · B".
         if(!TextUtils.isEmpty((CharSequence)this.getTrackArtist())) {
            if(!TextUtils.isEmpty((CharSequence)this.getAlbumName())) {
               return this.getTrackArtist() + " · " + this.getAlbumName();
            }

            String trackArtist = this.getTrackArtist();
            return trackArtist != null ? trackArtist : "";
         }

         // With no artist, the album name alone is used, or "" when it is null, so type 5 never
         // returns null.
         String albumName = this.getAlbumName();
         return albumName != null ? albumName : "";
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(this.originalYear);
         // For example, originalYear "1999" and artist "A" give "1999 · A" when isBrowse is true
         // and "1999" when it is false.
         builder.append(isBrowse ? " · " + this.getTrackArtist() : "");
         return builder.toString();
      }
   }

   public final String getTracksCount() {
      return this.tracksCount;
   }

   public final void setBiography(String biography) {
      this.biography = biography;
   }

   public final void setFrom(String from) {
      this.from = from;
   }

   public final void setHires(boolean hires) {
      this.hires = hires;
   }

   public final void setItemRealName(String itemRealName) {
      this.itemRealName = itemRealName;
   }

   public final void setOriginalYear(String originalYear) {
      this.originalYear = originalYear;
   }

   public final void setPlayInfo(String playInfo) {
      this.playInfo = playInfo;
   }

   public final void setPlaylistTrackId(String playlistTrackId) {
      this.playlistTrackId = playlistTrackId;
   }

   public final void setRealItemJson(String realItemJson) {
      this.realItemJson = realItemJson;
   }

   public final void setRealPos(int realPos) {
      this.realPos = realPos;
   }

   public final void setSearchUrl(String searchUrl) {
      this.searchUrl = searchUrl;
   }

   public final void setSubTitle(String subTitle) {
      this.subTitle = subTitle;
   }

   public final void setTracksCount(String tracksCount) {
      this.tracksCount = tracksCount;
   }
}
