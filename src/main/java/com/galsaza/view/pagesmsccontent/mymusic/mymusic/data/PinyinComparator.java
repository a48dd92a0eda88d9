/*
 * Orders NasPlayItem objects by their pinyin track-name value, with nulls first as compareValues
 * orders them; listItems sorts folder items with it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data;

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class PinyinComparator implements Comparator {
   @Override
   public final int compare(Object a, Object b) {
      return ComparisonsKt.compareValues(((NasPlayItem)a).getTrackName2Pinyin(), ((NasPlayItem)b).getTrackName2Pinyin());
   }
}
