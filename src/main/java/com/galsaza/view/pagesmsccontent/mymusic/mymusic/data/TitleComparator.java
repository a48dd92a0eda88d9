/*
 * Orders LocalMusicAlbumInfo objects by title, a null title sorting before any other; filterAlbums
 * sorts matching albums with it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data;

import com.galsaza.model.localmusic.LocalMusicAlbumInfo;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class TitleComparator implements Comparator {
   @Override
   public final int compare(Object a, Object b) {
      return ComparisonsKt.compareValues(((LocalMusicAlbumInfo)a).title, ((LocalMusicAlbumInfo)b).title);
   }
}
