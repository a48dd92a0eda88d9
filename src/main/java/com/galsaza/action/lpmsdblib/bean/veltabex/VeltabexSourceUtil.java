/*
 * Turns a tap on a Veltabex source entry into navigation or playback. The list-based
 * setOnItemClick converts only the first entry through convertToAlbum and uses the integer type to
 * choose a playlist, new-release or artist detail page. For any other type it hands the whole list
 * to the account service for playback. The string-based overload decides between the favorites and
 * purchases pages. Both overloads navigate through FragmentNavigator with back-stack entries.
 * replaceFrag is a separate private helper that replaces a fragment directly through an activity's
 * support fragment manager.
 */
package com.galsaza.action.lpmsdblib.bean.veltabex;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentalia.baseui.FragmentNavigator;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.galsaza.AudioPro.R;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.VeltabexPlaylistItem;
import com.galsaza.model.veltabex.artist.SimilarArtistItem;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.search.SearchArtistsItem;
import com.galsaza.view.pagesmsccontent.veltabex.detail.FragVeltabexDetail;
import com.galsaza.view.pagesmsccontent.veltabex.detail.artist.FragVeltabexArtistDetail;
import com.galsaza.view.pagesmsccontent.veltabex.options.favorites.FragVeltabexFavorites;
import com.galsaza.view.pagesmsccontent.veltabex.options.purchases.FragVeltabexPurchases;

import config.AppConfig;
import app.pririlor.VeltabexHelper;
import app.resources3.ResourceUtils;
import v4.AppContext;

/**
 * Routes taps on Veltabex source entries either to the matching detail or list page or to playback.
 */
public class VeltabexSourceUtil {
   public static final String FAVORITE_PAGE_TYPE_ALBUMS = "favorite_page_type_albums";
   public static final String FAVORITE_PAGE_TYPE_ARTISTS = "favorite_page_type_artists";
   public static final String FAVORITE_PAGE_TYPE_TRACKS = "favorite_page_type_tracks";
   private final String TAG = "VeltabexSourceUtil";

   /**
    * Picks its animations from AppConfig.useDirectionalAnimations. The four-argument form also
    * sets the pop animations used when the back stack is popped, while the two-argument form sets
    * only enter and exit.
    */
   private static void replaceFrag(FragmentActivity activity, int containerId, Fragment fragment, boolean addToBackStack) {
      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      if(fragmentManager == null) {
         return;
      }

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      if(AppConfig.useDirectionalAnimations) {
         transaction.setCustomAnimations(R.anim.frag_anim_left_in, R.anim.frag_anim_left_out, R.anim.frag_anim_right_in, R.anim.frag_anim_right_out);
      } else {
         transaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
      }

      if(transaction == null) {
         return;
      }

      transaction.replace(containerId, fragment);
      if(addToBackStack) {
         // A back-stack entry lets the Back button reverse this replacement; the entry is unnamed,
         // so it cannot be popped by name.
         transaction.addToBackStack(null);
      }

      // commitAllowingStateLoss does not throw after the activity has saved its state, but such a
      // commit can be lost if that state is later restored.
      transaction.commitAllowingStateLoss();
   }

   /**
    * A null or empty list does nothing. Types 1 and 2 open the detail page only when the converted
    * first entry has the matching class, so a mismatch or a null conversion also does nothing.
    */
   public static void setOnItemClick(Fragment fragment, VeltabexLPPlayMusicList musicList, String source, int type) {
      if(musicList != null && musicList.getList() != null && !musicList.getList().isEmpty()) {
         VeltabexBaseItem veltabexItem = musicList.getList().get(0).convertToAlbum();
         if(type == 1) {
            if(veltabexItem instanceof VeltabexPlaylistItem) {
               FragVeltabexDetail detail = new FragVeltabexDetail();
               detail.setCurrentItem((VeltabexPlaylistItem)veltabexItem);
               FragmentNavigator.replaceFragment(fragment, detail, true);
            }
         } else if(type == 2) {
            if(veltabexItem instanceof VeltabexNewReleasesItem) {
               FragVeltabexDetail detail = new FragVeltabexDetail();
               detail.setCurrentItem((VeltabexNewReleasesItem)veltabexItem);
               FragmentNavigator.replaceFragment(fragment, detail, true);
            }
         } else if(type == 3) {
            // When VeltabexHelper reports isVersion19Supported, the artist page receives the raw
            // first play item instead of a converted one, and the return skips the release-based
            // path below.
            if(VeltabexHelper.INSTANCE.isVersion19Supported()) {
               FragVeltabexArtistDetail artistDetail = new FragVeltabexArtistDetail();
               artistDetail.setPlayItem((LPPlayItem)musicList.getList().get(0));
               FragmentNavigator.replaceFragment(fragment, artistDetail, true);
               return;
            }

            // Both artist classes are turned into a release item with coverReleaseItem. Any other
            // result, including null, leaves releaseItem null, and the detail page still opens in
            // artist mode with that null item.
            VeltabexNewReleasesItem releaseItem;
            if(veltabexItem instanceof SimilarArtistItem) {
               SimilarArtistItem artistItem = (SimilarArtistItem)veltabexItem;
               releaseItem = artistItem.coverReleaseItem(artistItem);
            } else if(veltabexItem instanceof SearchArtistsItem) {
               SearchArtistsItem artistItem = (SearchArtistsItem)veltabexItem;
               releaseItem = artistItem.coverReleaseItem(artistItem);
            } else {
               releaseItem = null;
            }

            FragVeltabexDetail detail = new FragVeltabexDetail();
            detail.setCurrentItem(releaseItem);
            detail.setArtistMode(true);
            FragmentNavigator.replaceFragment(fragment, detail, true);
         } else {
            // Any type other than 1, 2 or 3, for example 0, plays the whole list rather than just
            // the first entry, tagged with source.
            AppContext.accountService.playMusicList(fragment.getActivity(), musicList.toLPPLayMusicList(), source);
         }
      }
   }

   /**
    * Compares source with a localized label built from three strings. For example, "Veltabex",
    * "Favorites" and "Tracks" give "Veltabex favorites tracks". Lowercasing uses the default locale.
    * Only an exact, case-sensitive match opens favorites. Every other non-empty source opens
    * purchases, and a null or empty source does nothing.
    */
   public static void setOnItemClick(Fragment fragment, String source) {
      if(!TextUtils.isEmpty((CharSequence)source)) {
         StringBuilder builder = new StringBuilder();
         builder.append(ResourceUtils.getString("veltabex_Veltabex"));
         builder.append(" ");
         builder.append(ResourceUtils.getString("veltabex_Favorites").toLowerCase());
         builder.append(" ");
         builder.append(ResourceUtils.getString("veltabex_Tracks").toLowerCase());
         if(source.equals(builder.toString())) {
            FragVeltabexFavorites favorites = new FragVeltabexFavorites();
            favorites.setOpenFromSource(true);
            FragmentNavigator.replaceFragment(fragment, favorites, true);
         } else {
            FragVeltabexPurchases purchases = new FragVeltabexPurchases();
            purchases.setOpenFromSource(true);
            FragmentNavigator.replaceFragment(fragment, purchases, true);
         }
      }
   }
}
