/*
 * Shows one album's detail page: a header with counts, duration and artwork, a track list, a grid
 * of similar albums, and play, shuffle, preset and options actions. The album item must be passed
 * in with setAlbum first; initView draws the header from it, and after the entering animation ends
 * two requests run in parallel. The album-detail request fills albumInfo and tracks and redraws
 * the header and list, while the fetchAlbumTracks request fills the similar-albums grid. A loading
 * indicator stays up until both flags report done or its timer runs out. The per-track and
 * per-album options menus share isTrackMode, selectedIndex2 and the inherited favourite flag, and
 * follow one chain: a favourite lookup, then showDlg, then handleTrackOption or handleAlbumOption.
 */
package com.galsaza.view.pagesmsccontent.veltabex.newrelease;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.veltabex.adapter.NewReleaseTracksAdapter;
import app.veltabex.adapter.NewReleasesAdapter;
import analytics.Analytics;
import app.pririlor.VeltabexHelper;
import app.playlist3.PlayMusicListFactory;
import app.veltabex.VeltabexApi;
import app.veltabex.VeltabexApiUrls;
import app.veltabex.VeltabexPlayerConfig;
import app.resources3.ResourceUtils;
import app.statusbar.StatusBarUtils;

import com.zentalia.baseui.FragmentNavigator;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.veltabex.VeltabexBaseItem;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailItem;
import com.galsaza.model.veltabex.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.veltabex.newrelease.VeltabexNewReleasesItem;
import com.galsaza.model.veltabex.observable.MessageItem;
import com.galsaza.model.veltabex.observable.MessageType;
import com.galsaza.model.veltabex.observable.VeltabexObervableInstaller;
import com.galsaza.service.PlaybackQueueHelper;
import com.galsaza.utils.TimeFormatUtils;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.dlg.SongOptionsDialog;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexBase;
import com.galsaza.view.pagesmsccontent.veltabex.FragVeltabexDescription;
import com.galsaza.view.pagesmsccontent.veltabex.TabVeltabexMgtActivity;
import com.galsaza.view.pagesmsccontent.veltabex.albums.FragSimilarAlbumsDetail;
import com.galsaza.view.pagesmsccontent.veltabex.utils.VeltabexPlayHelper;

import config.AppConfig;
import config.ThemeColors;

import p9.ThreadUtils2;

import v4.AppContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Random;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Relies on inherited state it does not declare here: cview, moptionList, dlgSongOptions,
 * isFavorite, bShowDlg, bAlarmMode, musicSourceDialogItem and queueSourceItem, plus the
 * loading-dialog helpers.
 */
public class FragNewReleaseDetail extends FragVeltabexBase {
   private RelativeLayout headerLayout;
   private ExpendListView listView3 = null;
   private ExpendGridView gridView2 = null;
   private View similarLayout = null;
   private TextView titleView = null;
   private Button backButton = null;
   private Button moreButton = null;
   private RelativeLayout emptyLayout = null;
   private TextView emptyText = null;
   private ImageView headImage = null;
   private ImageView iconImage = null;
   private Button playButton = null;
   private Button playModeButton = null;
   private Button presetButton = null;
   private TextView artistText = null;
   private TextView discText = null;
   private TextView tracksText = null;
   private TextView durationText = null;
   private TextView groupText = null;
   private TextView groupMoreButton = null;
   private NewReleasesAdapter similarAdapter = null;
   /**
    * Raw list that the album-detail callback replaces as a whole. Elements are cast to
    * NewReleaseDetailTracks or VeltabexBaseItem. It stays empty until that reply arrives, and
    * play, shuffle, preset and the header options all return early while it is empty.
    */
   private List tracks = new ArrayList();
   /**
    * Replaced only by a non-empty reply in updateSimilarAlbums. The grid click handler indexes
    * into it by position, and the "more" link passes the whole list on.
    */
   private List similarAlbums = new ArrayList();
   /**
    * Must be set through setAlbum before the view is built. The header, play, preset and options
    * paths read it directly, while updateHeaderAsync and the two loaders return early when it is
    * null.
    */
   private VeltabexNewReleasesItem album = null;
   /**
    * Starts as an empty item and is overwritten by the detail reply's mAlbumInfoItem, which can be
    * null. For that reason the favourite, description and preset paths test it before reading its
    * fields.
    */
   private NewReleaseDetailAlbumInfoItem albumInfo = new NewReleaseDetailAlbumInfoItem();
   private boolean loadingFlag = false;
   /**
    * Position of the track whose row "more" button was pressed last. It is read later by the
    * favourite lookup, showDlg, the favourite add and remove calls, and the add-to-playlist
    * option.
    */
   private int selectedIndex2 = 0;
   private final int pageDelay = 500;
   private NewReleaseTracksAdapter trackAdapter;
   /**
    * Each loader resets its own flag to false when it starts, and its callback sets it true on
    * success or error. The loading indicator is dismissed only by a callback that finds both flags
    * true, so whichever reply arrives second closes it.
    */
   boolean albumLoaded = false;
   boolean tracksLoaded = false;
   // true while the options dialog is for a single track, false for the whole album
   private boolean isTrackMode = true;

   /**
    * Built with the no-argument constructor, so it posts to the looper of the thread that creates
    * the fragment. API callbacks route their UI work through it, and the null checks before
    * posting guard that path.
    */
   Handler handler7 = new Handler() {
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         String playModeStr = msg.getData().getString("play mode");
         // The play-mode background is highlighted only for the exact value "mode shuffle". Any
         // other value restores the default background.
         if (playModeStr.equals("mode shuffle")) {
            FragNewReleaseDetail.this.playModeButton.setBackgroundResource(R.drawable.sourcemanage_veltabex_012_highlighted);
         } else {
            FragNewReleaseDetail.this.playModeButton.setBackgroundResource(R.drawable.sourcemanage_veltabex_012_default);
         }
      }
   };

   public void onResume() {
      super.onResume();
   }

   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   protected int getLayoutId() {
      return R.layout.frag_newrelease_detail;
   }

   /**
    * Must run before bindSlots, which attaches listeners to trackAdapter and the buttons found
    * here.
    */
   public void initView() {
      this.headImage = (ImageView)this.cview.findViewById(R.id.vhead_bg);
      this.iconImage = (ImageView)this.cview.findViewById(R.id.vicon);
      this.playButton = (Button)this.cview.findViewById(R.id.vplay);
      this.playModeButton = (Button)this.cview.findViewById(R.id.vplaymode);
      this.presetButton = (Button)this.cview.findViewById(R.id.vpreset);
      this.artistText = (TextView)this.cview.findViewById(R.id.vtxt1);
      this.discText = (TextView)this.cview.findViewById(R.id.vtxt2);
      this.tracksText = (TextView)this.cview.findViewById(R.id.vtxt3);
      this.durationText = (TextView)this.cview.findViewById(R.id.vtxt4);
      this.headerLayout = (RelativeLayout)this.cview.findViewById(R.id.vlayout2);
      this.titleView = (TextView)this.cview.findViewById(R.id.vtitle);
      this.backButton = (Button)this.cview.findViewById(R.id.vback);
      this.moreButton = (Button)this.cview.findViewById(R.id.vmore);
      this.emptyLayout = (RelativeLayout)this.cview.findViewById(R.id.emtpy_layout);
      this.emptyText = (TextView)this.cview.findViewById(R.id.emtpy_textview);
      this.listView3 = (ExpendListView)this.cview.findViewById(R.id.vlist);
      this.groupText = (TextView)this.cview.findViewById(R.id.vgroup1);
      this.groupMoreButton = (TextView)this.cview.findViewById(R.id.vgroupmore);
      this.similarLayout = this.cview.findViewById(R.id.vgridlayout);
      this.gridView2 = (ExpendGridView)this.cview.findViewById(R.id.vgrid);
      // Similar albums are laid out two per row. The width_20 dimension is used for both gaps and
      // for the left and right padding.
      this.gridView2.setNumColumns(2);
      this.gridView2.setHorizontalSpacing((int)AppContext.resources.getDimension(R.dimen.width_20));
      this.gridView2.setVerticalSpacing((int)AppContext.resources.getDimension(R.dimen.width_20));
      this.gridView2.setPadding((int)AppContext.resources.getDimension(R.dimen.width_20), 0, (int)AppContext.resources.getDimension(R.dimen.width_20), 0);
      this.listView3.setFocusable(false);
      this.gridView2.setFocusable(false);
      this.groupText.setText(ResourceUtils.getString("veltabex_Similar_Albums"));
      this.groupMoreButton.setText(ResourceUtils.getString("veltabex_More"));
      // The title comes from the album passed in. A null title shows an empty string, and with no
      // album the title is left unset.
      if (this.album != null) {
         this.titleView.setText(this.album.title != null ? ((AlbumInfo)this.album).title : "");
      }

      this.titleView.setEllipsize(TextUtils.TruncateAt.END);
      this.initPageView(this.cview);
      this.moreButton.setVisibility(View.VISIBLE);
      Drawable moreDrawable = AppContext.resources.getDrawable(R.drawable.lpms_icon_header_more);
      moreDrawable = ResourceUtils.mutateDrawable(moreDrawable);
      // The more icon and its text take a colour state list built from the icon and divider theme
      // colours. If either the list or the drawable comes back null, the button keeps its default
      // look.
      ColorStateList colorList = ResourceUtils.createColorStateList(ThemeColors.iconColor, ThemeColors.dividerColor);
      if (colorList != null && moreDrawable != null) {
         this.moreButton.setTextColor(colorList);
         moreDrawable = ResourceUtils.tintDrawable(moreDrawable, colorList);
         this.moreButton.setBackground(moreDrawable);
      }
      // Both adapters start empty. refreshTrackAdapter and updateSimilarAlbums fill them once the
      // requests return.
      this.trackAdapter = new NewReleaseTracksAdapter(this.getActivity());
      this.listView3.setAdapter(this.trackAdapter);
      this.similarAdapter = new NewReleasesAdapter(this.getActivity(), this);
      this.gridView2.setAdapter(this.similarAdapter);
      // The "no results" panel starts hidden.
      this.showEmptyView4(false);
      // Draws the header right away from the fields the caller's item already has. The detail
      // callback calls this again after copying in the fuller values.
      this.updateHeaderAsync();
   }

   public void initUtils() {
      StatusBarUtils.setStatusBarPadding(this.cview, true);
      // INVISIBLE rather than GONE, so the hidden preset button still takes up its space in the
      // layout.
      if (AppConfig.hidePresetButton) {
         this.presetButton.setVisibility(View.INVISIBLE);
      }
      this.groupText.setTextColor(ThemeColors.titleTextColor);
      this.groupMoreButton.setTextColor(ThemeColors.titleTextColor);
   }

   /**
    * Rebuilds moptionList from scratch every time the dialog opens. isTrackMode chooses the track
    * menu or the album menu, and nothing changes when there is no more dialog.
    */
   public void initOptionList() {
      if (!this.hasMoreDialog()) {
         return;
      }
      if (this.moptionList != null) {
         this.moptionList.clear();
      }
      if (this.isTrackMode) {
         this.buildSongOptions();
      } else {
         this.buildAlbumOptions();
      }
   }

   /**
    * Builds the track menu in this order: favourite, playlists, an optional play next, then see
    * artist. Because play next may be left out, the handlers look up option_Type at the picked
    * position rather than trusting the position itself.
    */
   @Override
   public void buildSongOptions() {
      SongOptionItem addToFavorites = new SongOptionItem();
      addToFavorites.bVisible = true;
      addToFavorites.bEnable = true;
      addToFavorites.option_Type = 3;
      // isFavorite was set by checkFavoriteStatus just before this, so the first entry shows
      // either remove or add with the matching icon.
      if (this.isFavorite) {
         addToFavorites.icon_ID = R.drawable.icon_option0;
         addToFavorites.strTitle = ResourceUtils.getString("veltabex_Delete_from_Favorites");
      } else {
         addToFavorites.icon_ID = R.drawable.icon_option1;
         addToFavorites.strTitle = ResourceUtils.getString("veltabex_Add_to_Favorites");
      }

      this.moptionList.add(addToFavorites);
      SongOptionItem addToPlaylists = new SongOptionItem();
      addToPlaylists.bVisible = true;
      addToPlaylists.bEnable = true;
      addToPlaylists.option_Type = 4;
      addToPlaylists.icon_ID = R.drawable.icon_option2;
      addToPlaylists.strTitle = ResourceUtils.getString("veltabex_Add_to_Playlists");
      this.moptionList.add(addToPlaylists);
      // Play next is never offered in alarm mode or when VeltabexHelper reports no version-15
      // support.
      if (!bAlarmMode && VeltabexHelper.INSTANCE.isVersion15Supported()) {
         SongOptionItem addToQueue = new SongOptionItem();
         addToQueue.bVisible = true;
         addToQueue.bEnable = true;
         addToQueue.option_Type = 5;
         addToQueue.icon_ID = R.drawable.icon_option3;
         addToQueue.strTitle = ResourceUtils.getString("veltabex_Play_next");
         // With a current device, play next is enabled only when its DLNA play medium includes
         // SONGLIST-NETWORK or SONGLIST-LOCAL. With no current device, the entry is still shown
         // but disabled.
         DeviceItem curDev = WAApplication.instance.currentDevice;
         if(curDev != null) {
            if (curDev.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-NETWORK") || curDev.devInfoExt.getDlnaPlayMedium().contains("SONGLIST-LOCAL")) {
               addToQueue.bEnable = true;
            } else {
               addToQueue.bEnable = false;
            }
         }
         else {
            addToQueue.bEnable = false;
         }
         this.moptionList.add(addToQueue);
      }
      SongOptionItem seeArtist = new SongOptionItem();
      seeArtist.bVisible = true;
      seeArtist.bEnable = true;
      seeArtist.option_Type = 6;
      seeArtist.icon_ID = R.drawable.icon_option4_an;
      seeArtist.strTitle = ResourceUtils.getString("veltabex_See_Artist");
      this.moptionList.add(seeArtist);
   }

   /**
    * The album menu has four entries: favourite, playlists, see artist and description (type 7).
    * Unlike the track menu, it never offers play next.
    */
   private void buildAlbumOptions() {
      SongOptionItem addToFavorites = new SongOptionItem();
      addToFavorites.bVisible = true;
      addToFavorites.bEnable = true;
      addToFavorites.option_Type = 3;
      if (this.isFavorite) {
         addToFavorites.icon_ID = R.drawable.icon_option0;
         addToFavorites.strTitle = ResourceUtils.getString("veltabex_Delete_from_Favorites");
      } else {
         addToFavorites.icon_ID = R.drawable.icon_option1;
         addToFavorites.strTitle = ResourceUtils.getString("veltabex_Add_to_Favorites");
      }

      this.moptionList.add(addToFavorites);
      SongOptionItem addToPlaylists = new SongOptionItem();
      addToPlaylists.bVisible = true;
      addToPlaylists.bEnable = true;
      addToPlaylists.option_Type = 4;
      addToPlaylists.icon_ID = R.drawable.icon_option2;
      addToPlaylists.strTitle = ResourceUtils.getString("veltabex_Add_to_Playlists");
      this.moptionList.add(addToPlaylists);
      SongOptionItem seeArtist = new SongOptionItem();
      seeArtist.bVisible = true;
      seeArtist.bEnable = true;
      seeArtist.option_Type = 6;
      seeArtist.icon_ID = R.drawable.icon_option4_an;
      seeArtist.strTitle = ResourceUtils.getString("veltabex_See_Artist");
      this.moptionList.add(seeArtist);
      SongOptionItem description = new SongOptionItem();
      description.bVisible = true;
      description.bEnable = true;
      description.option_Type = 7;
      description.icon_ID = R.drawable.intercome_intercomhome_006;
      description.strTitle = ResourceUtils.getString("veltabex_Description");
      this.moptionList.add(description);
   }

   /**
    * All six buttons share clickListener, which dispatches in onButtonClick by comparing view
    * identity.
    */
   public void bindSlots() {
      this.backButton.setOnClickListener(this.clickListener);
      this.moreButton.setOnClickListener(this.clickListener);
      this.groupMoreButton.setOnClickListener(this.clickListener);
      this.playButton.setOnClickListener(this.clickListener);
      this.playModeButton.setOnClickListener(this.clickListener);
      this.presetButton.setOnClickListener(this.clickListener);
      // Tapping a row plays from that track with statistics set to true, which is the only path
      // that can select an alarm track in alarm mode.
      this.trackAdapter.setItemListener(new NewReleaseTracksAdapter.OnItemClickListener() {
         public void onItemClick(int position) {
            FragNewReleaseDetail.this.playTrack(position, true);
         }
      });
      this.trackAdapter.setMoreListener(new NewReleaseTracksAdapter.OnMoreClickListener() {
         public void onMoreClick(int position) {
            // A second tap within 1000 ms is ignored, so two favourite lookups and two dialogs are
            // not started.
            if (!ThreadUtils2.isFastDoubleClick(1000L)) {
               FragNewReleaseDetail.this.selectedIndex2 = position;
               FragNewReleaseDetail.this.loadTrackFavorite();
            }
         }
      });
      // Opens a new detail page for the tapped similar album. It uses the parent fragment's
      // navigator when nested, otherwise it replaces R.id.vfrag in the activity, passing true in
      // both cases.
      this.gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FragNewReleaseDetail detailFrag = new FragNewReleaseDetail();
            VeltabexNewReleasesItem alum = (VeltabexNewReleasesItem) FragNewReleaseDetail.this.similarAlbums.get(position);
            // The tapped item is changed in place: its itemType is set to 2 before it is handed to
            // the new page.
            alum.itemType = 2;
            detailFrag.setAlbum(alum);
            if (FragNewReleaseDetail.this.getParentFragment() != null) {
               FragmentNavigator.replaceFragment(FragNewReleaseDetail.this.getParentFragment(), detailFrag, true);
            } else {
               FragTabBackBase.replaceFrag(FragNewReleaseDetail.this.getActivity(), R.id.vfrag, detailFrag, true);
            }
         }
      });
   }

   /**
    * Starts the track options chain: switch to track mode, ask for the dialog, show a loading
    * indicator, then look up the selected track's favourite state. That lookup opens the dialog.
    */
   @Override
   protected void loadTrackFavorite() {
      this.isTrackMode = true;
      // checkFavoriteStatus opens the dialog only while bShowDlg is true, and a cancel or an
      // option pick clears it.
      this.bShowDlg = true;
      if (AppConfig.useSpecialDialog) {
         musicSourceDialogItem.cxt = this.getActivity();
         musicSourceDialogItem.message = ResourceUtils.getString("");
         musicSourceDialogItem.visible = true;
         musicSourceDialogItem.bNavigationBackClick = true;
         musicSourceDialogItem.bAutoDefineDialog = true;
         this.showMusicSourceSpecialLoadingDialog(musicSourceDialogItem);
      } else {
         this.showLoadingView();
      }

      this.checkFavoriteStatus("track");
   }

   /**
    * Shows or hides the "no results" panel. Showing it also sets its localized text each time.
    */
   private void showEmptyView4(boolean show) {
      if (show) {
         this.emptyLayout.setVisibility(View.VISIBLE);
         String message = ResourceUtils.getString("veltabex_No_Results");
         this.emptyText.setText(message);
      } else {
         this.emptyLayout.setVisibility(View.GONE);
      }

   }

   private void onButtonClick(View view) {
      if(view == this.moreButton) {
         if (ThreadUtils2.isFastDoubleClick(1000L)) {
            return;
         }
         // The album menu needs loaded tracks. Until the detail reply fills the list, the header
         // more button does nothing.
         if(this.tracks == null || this.tracks.size() <= 0)
            return;

         this.loadAlbumOptions();
      } else if(view == this.backButton) {
         // When the special dialog is in use it is closed first, so it does not stay over the page
         // that is returned to.
         if (AppConfig.useSpecialDialog) {
            this.dismissMusicSourceSpecialDialog();
         }

         if (FragNewReleaseDetail.this.getParentFragment() != null) {
            FragmentNavigator.popFragmentBackStack(FragNewReleaseDetail.this.getParentFragment());
         } else {
            com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(FragNewReleaseDetail.this.getActivity());
         }
      } else if(view == this.playButton) {
         // Plays the album from its first track with play mode switched off, and statistics false,
         // so alarm mode does not pick an alarm track here.
         this.switchDlnaPlayMode(false);
         this.playTrack(0, false);
      } else if(view == this.playModeButton) {
         // The shuffle path returns without doing anything when there are no tracks.
         int size = 0;
         int position = 0;
         if(this.tracks == null)
            size = 0;
         else
            size = this.tracks.size();

         if(size <= 0)
            return;

         Random rand = new Random();
         // The start track is random in the range from 0 to size minus 1. For example, with 12
         // tracks, nextInt(12) gives 0 to 11.
         position = rand.nextInt(size);
         this.switchDlnaPlayMode(true);
         this.playTrack(position, false);
      } else if(view == this.presetButton) {
         this.presetTracks();
      } else if(view == this.groupMoreButton) {
         // The full similar-albums page gets the source album, the section heading text and the
         // whole list, while the grid here shows at most four entries.
         FragSimilarAlbumsDetail similarFrag = new FragSimilarAlbumsDetail();
         similarFrag.setSourceAlbum(this.album, this.groupText.getText().toString());
         similarFrag.setSimilarAlbums(this.similarAlbums);
         if(FragNewReleaseDetail.this.getParentFragment() != null) {
            FragmentNavigator.replaceFragment(FragNewReleaseDetail.this.getParentFragment(), similarFrag, true);
         } else {
            FragTabBackBase.replaceFrag(FragNewReleaseDetail.this.getActivity(), R.id.vfrag, similarFrag, true);
         }
      }
   }

   View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View view) {
         FragNewReleaseDetail.this.onButtonClick(view);
      }
   };

   /**
    * Call this before the view is created, since initView reads the album for the title and the
    * header.
    */
   public void setAlbum(VeltabexNewReleasesItem item) {
      this.album = item;
   }

   /**
    * Posts bindHeader to the main thread, so callbacks running on other threads can call it. It
    * does nothing when no album is set.
    */
   private void updateHeaderAsync() {
      if(this.album == null)
         return;

      ThreadUtils2.runOnMainThread(() -> {
         this.bindHeader();
      });
   }

   /**
    * The counts are the number followed by a localized word. For example, media_count 2 and
    * tracks_count 14 give "2 " plus the Disc text and "14 " plus the Tracks text. The duration
    * goes through TimeFormatUtils.formatDuration.
    */
   private void bindHeader() {
      this.discText.setText(this.album.media_count + " " + ResourceUtils.getString("veltabex_Disc"));
      this.artistText.setText(this.album.artist_name);
      this.tracksText.setText(this.album.tracks_count + " " + ResourceUtils.getString("veltabex_Tracks"));
      long duration = ((AlbumInfo)this.album).duration;
      String durationStr = TimeFormatUtils.formatDuration(duration);
      this.durationText.setText(durationStr);
      // Each builder setter returns the builder used by the next step. The two local variables
      // only alternate, and the chain ends in one config.
      ImageLoadConfig.Builder headerBuilder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig);
      ImageLoadConfig.Builder headerBuilder2 = headerBuilder.setSkipMemoryCache(false);
      headerBuilder = headerBuilder2.setAsBitmap(true);
      headerBuilder2 = headerBuilder.setPlaceHolderResId(R.drawable.global_images);
      headerBuilder = headerBuilder2.setErrorResId(R.drawable.global_images);
      headerBuilder2 = headerBuilder.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE);
      headerBuilder = headerBuilder2.setRadius(15);
      ImageLoadConfig config = headerBuilder.build();
      // The same image_large URL is loaded twice: here as the icon with a corner radius of 15, and
      // below as the blurred header background.
      GlideMgtUtil.loadStringRes(AppContext.context, this.iconImage, this.album.image_large, config, null);
      // The blurred header is sized to menuMarginTop by the width_150 dimension.
      ImageLoadConfig.OverrideSize sizeImage = new ImageLoadConfig.OverrideSize(WAApplication.instance.menuMarginTop, (int)AppContext.resources.getDimension(R.dimen.width_150));
      headerBuilder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig);
      headerBuilder2 = headerBuilder.setSkipMemoryCache(false);
      headerBuilder = headerBuilder2.setAsBitmap(true);
      headerBuilder2 = headerBuilder.setPlaceHolderResId(R.drawable.global_images);
      headerBuilder = headerBuilder2.setErrorResId(R.drawable.global_images);
      headerBuilder2 = headerBuilder.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE);
      headerBuilder = headerBuilder2.setBlur(true);
      headerBuilder2 = headerBuilder.setSize(sizeImage);
      headerBuilder = headerBuilder2;
      GlideMgtUtil.loadStringRes(AppContext.context, this.headImage, this.album.image_large, headerBuilder.build(), null);
   }

   /**
    * Runs on handler7. A non-empty list replaces similarAlbums, shows the section and caps the
    * adapter at four cells. A null or empty list hides the whole section and keeps the previous
    * list.
    */
   private void updateSimilarAlbums(final List albums) {
      if (this.handler7 == null) {
         return;
      }

      this.handler7.post(new Runnable() {
         public void run() {
            if (albums != null && albums.size() != 0) {
               FragNewReleaseDetail.this.similarAlbums = albums;
               FragNewReleaseDetail.this.similarLayout.setVisibility(View.VISIBLE);
               FragNewReleaseDetail.this.similarAdapter.setLimit(4);
               FragNewReleaseDetail.this.similarAdapter.setItems(FragNewReleaseDetail.this.similarAlbums);
               FragNewReleaseDetail.this.similarAdapter.notifyDataSetChanged();
            } else {
               FragNewReleaseDetail.this.similarLayout.setVisibility(View.GONE);
            }

         }
      });
   }

   /**
    * Does nothing if the handler or the adapter is missing. The posted task reads tracks when it
    * runs, not when it is posted, so it shows whatever list is current by then.
    */
   private void refreshTrackAdapter() {
      if (this.handler7 == null) {
         return;
      }
      if (this.trackAdapter == null) {
         return;
      }
      this.handler7.post(new Runnable() {
         public void run() {
            FragNewReleaseDetail.this.trackAdapter.setItems(FragNewReleaseDetail.this.tracks);
            FragNewReleaseDetail.this.trackAdapter.notifyDataSetChanged();
         }
      });
   }

   /**
    * Clears tracksLoaded before returning on a null album. In that case no callback ever sets it,
    * and only the timed dismissal from showLoading closes the indicator.
    */
   private void loadTrackList() {
      this.tracksLoaded = false;
      if (this.album == null) {
         return;
      }

      // Requests entries from offset 0 with a count of 500. The reply goes to trackCallback.
      VeltabexApi.fetchAlbumTracks(this.album, 0, 500, this.trackCallback);
   }

   /**
    * The list from this request feeds the similar-albums grid. The track list itself comes from
    * albumCallback.
    */
   VeltabexApi.ApiCallback trackCallback = new VeltabexApi.ApiCallback() {
      // The flag check runs directly on the callback's thread here, while onError posts the same
      // check to handler7.
      public void onSuccess(List albums) {
         FragNewReleaseDetail.this.updateSimilarAlbums(albums);
         FragNewReleaseDetail.this.tracksLoaded = true;
         if (FragNewReleaseDetail.this.albumLoaded && FragNewReleaseDetail.this.tracksLoaded) {
            if (AppConfig.useSpecialDialog) {
               FragNewReleaseDetail.this.dismissMusicSourceSpecialDialog();
            } else {
               FragNewReleaseDetail.this.dismissLoadingView();
            }
         }
      }

      public void onError(Throwable tr, int code) {
         FragNewReleaseDetail.this.tracksLoaded = true;
         FragNewReleaseDetail.this.handler7.post(new Runnable() {
            public void run() {
               if (FragNewReleaseDetail.this.albumLoaded && FragNewReleaseDetail.this.tracksLoaded) {
                  if (AppConfig.useSpecialDialog) {
                     FragNewReleaseDetail.this.dismissMusicSourceSpecialDialog();
                  } else {
                     FragNewReleaseDetail.this.dismissLoadingView();
                  }
               }

            }
         });
      }
   };

   /**
    * Clears albumLoaded before returning on a null album, and then uses the album's id for the
    * detail request.
    */
   private void loadAlbumDetail() {
      this.albumLoaded = false;
      if (this.album == null) {
         return;
      }

      VeltabexApi.fetchAlbumDetail(((AlbumInfo)this.album).id, this.albumCallback);
   }

   /**
    * Expects a NewReleaseDetailItem as the first element. It takes the album info and the track
    * list from that element and copies the detail fields onto the shared album object.
    */
   VeltabexApi.ApiCallback albumCallback = new VeltabexApi.ApiCallback() {
      public void onSuccess(List items) {
         // A null or empty reply leaves albumInfo and tracks unchanged but still marks the album
         // as loaded below.
         if (items != null && items.size() > 0 && items.get(0) != null ) {
            FragNewReleaseDetail.this.albumInfo = ((NewReleaseDetailItem) items.get(0)).mAlbumInfoItem;
            FragNewReleaseDetail.this.tracks = ((NewReleaseDetailItem) items.get(0)).mTracksList;

            // The fields are copied onto album so the redrawn header, the description page and the
            // playlist activity see the detail values. The tracks are replaced even when albumInfo
            // is null.
            if (FragNewReleaseDetail.this.albumInfo != null) {
               FragNewReleaseDetail.this.album.media_count = FragNewReleaseDetail.this.albumInfo.media_count;
               FragNewReleaseDetail.this.album.tracks_count = FragNewReleaseDetail.this.albumInfo.tracks_count;

               ((AlbumInfo)FragNewReleaseDetail.this.album).duration = ((AlbumInfo)FragNewReleaseDetail.this.albumInfo).duration;

               FragNewReleaseDetail.this.album.genre_name = FragNewReleaseDetail.this.albumInfo.genre_name;
               FragNewReleaseDetail.this.album.maximum_bit_depth = FragNewReleaseDetail.this.albumInfo.maximum_bit_depth;
               FragNewReleaseDetail.this.album.maximum_sampling_rate = FragNewReleaseDetail.this.albumInfo.maximum_sampling_rate;
               FragNewReleaseDetail.this.album.label_name = FragNewReleaseDetail.this.albumInfo.label_name;
               FragNewReleaseDetail.this.album.hires = FragNewReleaseDetail.this.albumInfo.hires;
               FragNewReleaseDetail.this.updateHeaderAsync();
            }
            // Runs whenever the reply had a first item, whether or not albumInfo was present.
            FragNewReleaseDetail.this.refreshTrackAdapter();
         }
         // Set after the data is stored, so the two-flag check sees this reply as complete.
         FragNewReleaseDetail.this.albumLoaded = true;
         if (FragNewReleaseDetail.this.albumLoaded && FragNewReleaseDetail.this.tracksLoaded) {
            if (AppConfig.useSpecialDialog) {
               FragNewReleaseDetail.this.dismissMusicSourceSpecialDialog();
            } else {
               FragNewReleaseDetail.this.dismissLoadingView();
            }
         }
      }

      // A failed detail request still counts as done, so the tracks callback can close the
      // indicator.
      public void onError(Throwable tr, int code) {
         FragNewReleaseDetail.this.albumLoaded = true;
         if (FragNewReleaseDetail.this.albumLoaded && FragNewReleaseDetail.this.tracksLoaded) {
            if (AppConfig.useSpecialDialog) {
               FragNewReleaseDetail.this.dismissMusicSourceSpecialDialog();
            } else {
               FragNewReleaseDetail.this.dismissLoadingView();
            }
         }
      }
   };

   /**
    * Runs only from the favourite lookup. It fills the dialog's album infos, sets the favourite
    * state, rebuilds the menu and shows it, and wires listeners that clear bShowDlg.
    */
   protected void showDlg(View baseView) {
      List<AlbumInfo> producesList = new ArrayList();
      if (this.isTrackMode) {
         // In track mode, every track is converted into an AlbumInfo carrying the album's art,
         // title, id and artist. Null conversions are left out of the list.
         for(int i=0; i< this.tracks.size();i++) {
            NewReleaseDetailTracks trackItem = (NewReleaseDetailTracks) this.tracks.get(i);
            AlbumInfo producesItem = trackItem.convertAlbums(trackItem, this.album.image_large, this.album.title != null ? this.album.title : "", this.album.id, this.album.artist_name, this.album.artist_id);
            if (producesItem != null) {
               producesList.add(producesItem);
            }
         }

         // selectedIndex2 is passed as the selected entry, counted over the list built above.
         this.setAlbumInfos(producesList, this.selectedIndex2);
      } else {
         // In album mode the dialog gets one entry built from the album's title, artist and art,
         // at index 0.
         AlbumInfo currentProduces = new AlbumInfo();
         currentProduces.title = this.album.title;
         currentProduces.artist = this.album.artist_name;
         currentProduces.albumArtURI = this.album.image_large;
         producesList.add(currentProduces);
         this.setAlbumInfos(producesList, 0);
      }

      // Passes the mode flag: true for a track, false for the whole album.
      this.setWiiMFavorite(this.isTrackMode);
      this.initOptionList();
      this.dlgSongOptions.setVisibleOptions(this.moptionList);
      // The options dialog opens centered along the bottom edge.
      this.dlgSongOptions.showAtLocation(baseView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
      // Cancelling only clears bShowDlg and closes the dialog. No action runs.
      this.dlgSongOptions.setCancelListener(new SongOptionsDialog.CancelListener() {
         public void onCancel() {
            FragNewReleaseDetail.this.bShowDlg = false;
            FragNewReleaseDetail.this.dlgSongOptions.dismiss();
         }
      });
      // The position is an index into moptionList as built by initOptionList. isTrackMode chooses
      // which handler reads its option_Type.
      this.dlgSongOptions.setItemListener(new SongOptionsDialog.OptionClickListener() {
         public void onItemClick2(int position, List options) {
            FragNewReleaseDetail.this.bShowDlg = false;
            if (FragNewReleaseDetail.this.isTrackMode) {
               FragNewReleaseDetail.this.handleTrackOption(position);
            } else {
               FragNewReleaseDetail.this.handleAlbumOption(position);
            }

            FragNewReleaseDetail.this.dlgSongOptions.dismiss();
         }
      });
   }

   /**
    * Acts on the track chosen through selectedIndex2. Type 3 toggles the favourite, 4 opens the
    * playlist activity, 5 queues play next, and 6 opens the artist via openNewRelease with the
    * album.
    */
   private void handleTrackOption(int index) {
      SongOptionItem snorOptionItem = this.moptionList.get(index);
      byte option = snorOptionItem.option_Type;
      // The direction of the toggle comes from isFavorite as fetched before the dialog opened.
      if (option == 3) {
         if (this.isFavorite) {
            this.removeFromFavorites();
         } else {
            this.addToFavorites();
         }
      } else if (option == 4) {
         Intent intent = new Intent(this.getActivity(), TabVeltabexMgtActivity.class);
         intent.putExtra("TabVeltabexMgtActivity_data_item", this.album);
         // The playlist activity receives the album and a one-element list that holds only the
         // selected track.
         intent.putExtra("TabVeltabexMgtActivity_tracks", (Serializable)Arrays.asList(new VeltabexBaseItem[]{(VeltabexBaseItem) this.tracks.get(this.selectedIndex2)}));
         this.startActivity(intent);
      } else if(option == 5) {
         this.queueSourceItem.clear(this.queueSourceItem);
         this.queueSourceItem.Name = "CurrentQueue";
         this.queueSourceItem.Source = "Veltabex";
         // The album URL requests offset 0 with a count of 1200. The play and preset paths use the
         // same values.
         this.queueSourceItem.SearchUrl = VeltabexApiUrls.albumUrl(((AlbumInfo)this.album).id, 0, 1200);
         this.queueSourceItem.isRadio = false;
         this.queueSourceItem.Quality = VeltabexPlayerConfig.getInstance().getQuality() + "";
         addToPlayNext(snorOptionItem);
      } else if (option == 6) {
         VeltabexPlayHelper.INSTANCE.openNewRelease(this, this.album);
      }

   }

   /**
    * The album menu has no play next. Type 4 passes the whole track list, 6 opens the artist, and
    * 7 opens the description page.
    */
   private void handleAlbumOption(int index) {
      byte option = this.moptionList.get(index).option_Type;
      if (option == 3) {
         if (this.isFavorite) {
            this.removeFromFavorites();
         } else {
            this.addToFavorites();
         }
      } else if (option == 4) {
         Intent intent = new Intent(this.getActivity(), TabVeltabexMgtActivity.class);
         intent.putExtra("TabVeltabexMgtActivity_data_item", this.album);
         // The raw list is cast to Serializable for the intent extra.
         intent.putExtra("TabVeltabexMgtActivity_tracks", (Serializable)this.tracks);
         this.startActivity(intent);
      } else if(option == 6) {
         VeltabexPlayHelper.INSTANCE.openNewRelease(this, this.album);
      } else if(option == 7) {
         FragVeltabexDescription descriptionFrag = new FragVeltabexDescription();
         descriptionFrag.onAlbumDetailLoaded(FragNewReleaseDetail.this.albumInfo);
         descriptionFrag.setAlbumItem(FragNewReleaseDetail.this.album);
         if (FragNewReleaseDetail.this.getParentFragment() != null) {
            FragmentNavigator.replaceFragment(FragNewReleaseDetail.this.getParentFragment(), descriptionFrag, true);
         } else {
            FragTabBackBase.replaceFrag(FragNewReleaseDetail.this.getActivity(), R.id.vfrag, descriptionFrag, true);
         }
      }

   }

   /**
    * Plays the album source starting at the given track. statistics is true only for row taps, and
    * in alarm mode it selects the source as the alarm instead of playing it.
    */
   private void playTrack(int position, boolean statistics) {
      if (this.tracks == null || this.tracks.size() <= 0) {
         return;
      }
      // The default name is the album title. For a NewReleaseDetailTracks item it becomes the
      // album title, a hyphen and the track title, for example "Blue-Intro".
      String trackName = ((AlbumInfo)this.album).title;
      SourceItemBase sourceItem = new SourceItemBase();
      VeltabexBaseItem trackItem =  (VeltabexBaseItem) this.tracks.get(position);
      if (trackItem instanceof NewReleaseDetailTracks) {
         sourceItem.PicUrl = this.album.image_large;

         NewReleaseDetailTracks newReleaseItem = (NewReleaseDetailTracks)trackItem;
         trackName = ((AlbumInfo)this.album).title + "-" + newReleaseItem.title;
         // A track marked as not displayable shows the localized rights message with the track
         // title formatted in, and nothing is played.
         if(!newReleaseItem.displayable) {
            String message01 = ResourceUtils.getString("veltabex_Playing_____n_The_rights_holders_have_not_made_the_streaming_of_this_track_possible_n_The_righ");
            message01 = String.format(message01, newReleaseItem.title);
            WAApplication.instance.showDialogTip(this.getActivity(), true, message01);
            return;
         }
      }
      sourceItem.Source = "Veltabex";
      sourceItem.Quality = VeltabexPlayerConfig.getInstance().getQuality() + "";
      sourceItem.requestQuality = VeltabexHelper.INSTANCE.getRequestQuality();
      sourceItem.Name = this.album.title;
      sourceItem.SearchUrl = VeltabexApiUrls.albumUrl(this.album.id, 0, 1200);
      // LastPlayIndex is one-based: position 2 gives "3".
      sourceItem.LastPlayIndex = String.valueOf(position + 1);

      // The alarm branch renames the source to the combined track name. Button presses pass false
      // and always take the normal playback branch.
      if (bAlarmMode && statistics) {
         sourceItem.Name = trackName;
         this.selectAlarmTrack(sourceItem);
      } else {
         // The list passed to playSourceList holds one new, empty AlbumInfo per track. Its length
         // matches the track count, so the position falls inside it.
         List<AlbumInfo> producesMaps = new ArrayList();
         for (int i = 0; i < this.tracks.size(); ++i) {
            producesMaps.add(new AlbumInfo());
         }
         Analytics.getInstance().trackEvent("Recently played", "favorite", PlayMusicListFactory.INSTANCE.createVeltabexList(this.album, sourceItem.SearchUrl));
         PlaybackQueueHelper.playSourceList(sourceItem, producesMaps, position);
         FragNewReleaseDetail.this.withWaiting3sShowing();
      }

   }

   /**
    * Starts the album options chain: switch to album mode, ask for the dialog, show a loading
    * indicator, then look up the album's favourite state.
    */
   private void loadAlbumOptions() {
      this.isTrackMode = false;
      this.bShowDlg = true;
      if (AppConfig.useSpecialDialog) {
         this.musicSourceDialogItem.cxt = this.getActivity();
         this.musicSourceDialogItem.message = ResourceUtils.getString("");
         this.musicSourceDialogItem.visible = true;
         this.musicSourceDialogItem.bNavigationBackClick = true;
         this.musicSourceDialogItem.bAutoDefineDialog = true;
         this.showMusicSourceSpecialLoadingDialog(this.musicSourceDialogItem);
      } else {
         this.showLoadingView();
      }
      this.checkFavoriteStatus("album");
   }

   /**
    * Decides the id from isTrackMode, not from type. type is only passed through to the request as
    * "track" or "album".
    */
   private void checkFavoriteStatus(String type) {
      String id = "";
      // An out-of-range selectedIndex2 or a null track leaves the id empty, as does a null
      // albumInfo in album mode.
      if (this.isTrackMode) {
         if (this.tracks != null && this.tracks.size() > this.selectedIndex2) {
            NewReleaseDetailTracks trackTmp = (NewReleaseDetailTracks) this.tracks.get(this.selectedIndex2);
            id = trackTmp != null ? trackTmp.id : "";

         }
      } else if (this.albumInfo != null) {
         id = this.albumInfo.id;
      }

      // With no id there is no request. The indicator is closed and the dialog opens as not
      // favourite, if it is still wanted.
      if (TextUtils.isEmpty(id)) {
         if (AppConfig.useSpecialDialog) {
            this.dismissMusicSourceSpecialDialog();
         } else {
            this.dismissLoadingView();
         }

         if (!this.bShowDlg) {
            return;
         }
         this.isFavorite = false;
         this.showDlg(this.cview);
      } else {
         // Both outcomes post to handler7, close the indicator and open the dialog if bShowDlg is
         // still true. Only a reply sets isFavorite to the fetched value.
         VeltabexApi.fetchFavoriteStatus(type, id, new VeltabexApi.StatusCallback() {
            public void onStatus(final boolean favorited) {
               FragNewReleaseDetail.this.handler7.post(new Runnable() {
                  public void run() {
                     if (AppConfig.useSpecialDialog) {
                        FragNewReleaseDetail.this.dismissMusicSourceSpecialDialog();
                     } else {
                        FragNewReleaseDetail.this.dismissLoadingView();
                     }

                     if (!FragNewReleaseDetail.this.bShowDlg) {
                        return;
                     }
                     FragNewReleaseDetail.this.isFavorite = favorited;
                     FragNewReleaseDetail.this.showDlg(FragNewReleaseDetail.this.cview);
                  }
               });
            }

            // A failed lookup opens the dialog anyway and treats the item as not a favourite.
            public void onError(Exception error) {
               FragNewReleaseDetail.this.handler7.post(new Runnable() {
                  public void run() {
                     if (AppConfig.useSpecialDialog) {
                        FragNewReleaseDetail.this.dismissMusicSourceSpecialDialog();
                     } else {
                        FragNewReleaseDetail.this.dismissLoadingView();
                     }

                     if (!FragNewReleaseDetail.this.bShowDlg) {
                        return;
                     }
                     FragNewReleaseDetail.this.isFavorite = false;
                     FragNewReleaseDetail.this.showDlg(FragNewReleaseDetail.this.cview);
                  }
               });
            }
         });
      }

   }

   /**
    * Adds the selected track or the album to favourites, using the mode current at the time of the
    * call. On success it notifies observers and shows a tip with the item name, and on failure it
    * shows a failure tip.
    */
   private void addToFavorites() {
      String id = "";
      String name = "";
      String key = "";
      // Track mode sends the track's id under track_ids. Album mode sends albumInfo's id under
      // album_ids, or an empty id when albumInfo is null.
      if (this.isTrackMode) {
         NewReleaseDetailTracks trackTmp = (NewReleaseDetailTracks) this.tracks.get(this.selectedIndex2);
         id = trackTmp.id;
         name = trackTmp.title;
         key = "track_ids";
      } else {
         id = this.albumInfo != null ? this.albumInfo.id : "";
         name = this.albumInfo != null ? this.albumInfo.title : "";
         key = "album_ids";
      }

      final String itemName = name;
      // name is copied into a final local so the inner callbacks can use it in their tips.
      VeltabexApi.addFavorite(key, id, new VeltabexApi.ApiCallback() {
         public void onSuccess(List albums) {
            if (FragNewReleaseDetail.this.handler7 == null) {
               return;
            }
            FragNewReleaseDetail.this.handler7.post(new Runnable() {
               public void run() {
                  MessageItem favAdded =  new MessageItem(MessageType.Type_Add_Albums);
                  VeltabexObervableInstaller.me().notifyVeltabexStatus(favAdded);
                  WAApplication.instance.showDialogTip(FragNewReleaseDetail.this.getActivity(), true, itemName + " " + ResourceUtils.getString("veltabex_added_to_favorites").toLowerCase());
               }
            });
         }

         public void onError(Throwable error, int code) {
            if (FragNewReleaseDetail.this.handler7 == null) {
               return;
            }
            FragNewReleaseDetail.this.handler7.post(new Runnable() {
               public void run() {
                  WAApplication.instance.showDialogTip(FragNewReleaseDetail.this.getActivity(), true, itemName + " " + ResourceUtils.getString("veltabex_Added_failed").toLowerCase());
               }
            });
         }
      });
   }

   /**
    * Mirrors addToFavorites with the same keys. A success only notifies observers, and does so on
    * the callback's thread, while a failure posts a tip through handler7.
    */
   private void removeFromFavorites() {
      String id = "";
      String key = "";
      if (this.isTrackMode) {
         NewReleaseDetailTracks trackTmp =(NewReleaseDetailTracks) this.tracks.get(this.selectedIndex2);
         id = trackTmp.id;
         key = "track_ids";
      } else {
         id = albumInfo != null ? albumInfo.id : "";
         key = "album_ids";
      }

      VeltabexApi.removeFavorite(key, id, new VeltabexApi.ApiCallback() {
         public void onSuccess(List albums) {
            MessageItem favDeleted =  new MessageItem(MessageType.Type_Delete_Albums);
            VeltabexObervableInstaller.me().notifyVeltabexStatus(favDeleted);
         }

         public void onError(Throwable error, int code) {
            if (FragNewReleaseDetail.this.handler7 == null) {
               return;
            }
            FragNewReleaseDetail.this.handler7.post(new Runnable() {
               public void run() {
                  WAApplication.instance.showDialogTip(FragNewReleaseDetail.this.getActivity(), true, ResourceUtils.getString("veltabex_Delete_from_Favorites") + " " + ResourceUtils.getString("content_Fail").toLowerCase());
               }
            });
         }
      });
   }

   /**
    * Builds a preset from every NewReleaseDetailTracks entry and hands it to doPresetAlbums. It
    * does nothing while the track list is empty.
    */
   private void presetTracks() {
      if (this.tracks == null || this.tracks.size() <= 0) {
         return;
      }

      List<AlbumInfo> producesMaps = new ArrayList();
      for(int i = 0; i < this.tracks.size(); i++) {
         // Entries that are not NewReleaseDetailTracks are skipped, so the preset list can be
         // shorter than tracks.
         if (this.tracks.get(i) instanceof NewReleaseDetailTracks) {
            NewReleaseDetailTracks trackItem = (NewReleaseDetailTracks)this.tracks.get(i);
            VeltabexBaseItem baseItem = (VeltabexBaseItem) this.tracks.get(i);

            // Art, id and artist come from albumInfo, with empty strings while it is null. The
            // title comes from the album item.
            AlbumInfo producesItem = trackItem.convertAlbums(baseItem,
                    albumInfo == null ? "" : this.albumInfo.image_large,
                    this.album.title != null ? ((AlbumInfo) this.album).title : "",
                    albumInfo == null ? "" : this.albumInfo.veltabex_id,
                    albumInfo == null ? "" : this.albumInfo.artist_name,
                    albumInfo == null ? "" : this.albumInfo.artist_id);
            producesMaps.add(producesItem);
         }
      }
      // Search id, page and count are zero, and Url and Metadata are empty. The preset is
      // identified by its album searchUrl and its list of tracks.
      PresetModeItem preset = new PresetModeItem();
      preset.activity = this.getActivity();
      preset.parent = this.cview;
      preset.search_id = 0L;
      preset.Url = "";
      preset.search_page = 0;
      preset.page_count = 0;
      preset.albumlist = producesMaps;
      preset.sourceType = "Veltabex";
      preset.Metadata = null;
      preset.isRadio = false;
      preset.title = ((AlbumInfo)this.album).title;
      preset.queueName = ((AlbumInfo)this.album).title;
      preset.strImgUrl = this.album.image_large;
      // The album URL, with offset 0 and count 1200, is passed through adjustUrlScheme for the
      // current device before being stored.
      preset.searchUrl = VeltabexHelper.INSTANCE.adjustUrlScheme(WAApplication.instance.currentDevice,
              VeltabexApiUrls.albumUrl(this.album.id, 0, 1200));
      this.doPresetAlbums(preset);
   }

   /**
    * Besides the base handling, a TYPE_FRAGMENT_HIDE menu message pushes the current tracks into
    * the list adapter again.
    */
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      if (data instanceof MessageMenuObject) {
         MessageMenuObject type = (MessageMenuObject) data;
         if (type.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            this.refreshTrackAdapter();
         }
      }

   }

   /**
    * Data loading starts only after the entering animation ends, not in initView.
    */
   @Override
   protected void onAnimationFinished() {
      super.onAnimationFinished();
      // Shows the indicator with a 5000 ms cap. Whichever comes first closes it: both replies
      // arriving, or the timer.
      this.showLoading(ResourceUtils.getString("veltabex_Loading____"), true, 5000L);
      // Both requests start 100 ms after the indicator is shown, and their flags then control when
      // it is dismissed.
      this.handler7.postDelayed(new Runnable() {
         public void run() {
            FragNewReleaseDetail.this.loadAlbumDetail();
            FragNewReleaseDetail.this.loadTrackList();
         }
      }, 100L);
   }

   /**
    * message is not read. With show set to true, the indicator is shown and a dismissal is posted
    * after delay ms. With show set to false, it is dismissed at once.
    */
   protected void showLoading(String message, boolean show, long delay) {
      if (show) {
         if (AppConfig.useSpecialDialog) {
            this.musicSourceDialogItem.cxt = this.getActivity();
            this.musicSourceDialogItem.message = ResourceUtils.getString("");
            this.musicSourceDialogItem.visible = true;
            this.musicSourceDialogItem.bNavigationBackClick = true;
            this.musicSourceDialogItem.bAutoDefineDialog = true;
            this.showMusicSourceSpecialLoadingDialog(this.musicSourceDialogItem);
         } else {
            this.showLoadingView();
         }
         // The timed dismissal runs whether or not the requests have finished. For example, with a
         // delay of 5000, the indicator closes at 5 s even if replies are still pending.
         this.handler7.postDelayed(new Runnable() {
            public void run() {
               if(AppConfig.useSpecialDialog) {
                  dismissMusicSourceSpecialDialog();
               } else {
                  dismissLoadingView();
               }
            }
         }, delay);
      } else {
         if(AppConfig.useSpecialDialog) {
            dismissMusicSourceSpecialDialog();
         } else {
            dismissLoadingView();
         }
      }

   }
}
