/*
 * Orders NasPlayItem objects by the AppUtils2.sortKey of their track names rather than by the
 * names themselves; listItems sorts album items with it.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data;

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import utils.AppUtils2;

public final class TrackNameComparator implements Comparator {
   @Override
   public final int compare(Object a, Object b) {
      return ComparisonsKt.compareValues(AppUtils2.sortKey(((NasPlayItem)a).getTrackName()), AppUtils2.sortKey(((NasPlayItem)b).getTrackName()));
   }
}
