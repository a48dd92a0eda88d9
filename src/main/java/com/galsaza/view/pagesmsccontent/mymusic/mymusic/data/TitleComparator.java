package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data;

import com.galsaza.model.localmusic.LocalMusicAlbumInfo;

import java.util.Comparator;

import app.base.ThemedBaseScreen;

/**
 * Orders albums by title through compareStrings; both items must be LocalMusicAlbumInfo.
 */
public final class TitleComparator implements Comparator {
   @Override
   public final int compare(Object a, Object b) {
      return ThemedBaseScreen.compareStrings(((LocalMusicAlbumInfo)a).title, ((LocalMusicAlbumInfo)b).title);
   }
}
