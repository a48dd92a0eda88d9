/*
 * Shows one section's Tidal playlists or albums in a pull-to-refresh grid, split into up to three
 * tabs, one per main item that has content of the chosen type. setMainItems must run before the
 * view is built, because initView and onActivityCreated read the tab list and type it fills. Each
 * tab keeps its own item list, server total and loaded position. loadTracks asks for 50 items from
 * the tab's loaded position, requestCallback drops answers to superseded requests, and
 * loadCallback merges each page into the current tab's list without duplicates and posts it to the
 * one shared adapter. A tab switch drops any page in flight, then either shows the tab's held list
 * or fetches its first page.
 */
package com.galsaza.view.pagesmsccontent.tidal.rising;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import app.tidal.adapter.TidalListAdapter;
import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import config.AppConfig;
import config.ThemeColors;
import tidal.api.TidalApi;

/**
 * All per-tab state lives in fields rather than in the view, so it outlives the view: onCreateView
 * reuses cview and rebuilds the adapter around the lists already held.
 */
public class FragTabRisingGridViewTracks extends FragTidalBase implements Observer {
   private Button backButton = null;
   private Button searchButton = null;
   private TextView titleText = null;
   /**
    * Created with the fragment, so it posts to the looper of the thread that constructs it. Every
    * grid, empty-view and tab-bar change goes through it, and cancelPendingLoad clears its whole
    * queue.
    */
   private Handler handler = new Handler();
   private LinearLayout tabLayout;
   private RadioGroup tabGroup = null;
   private RadioButton tabOne = null;
   private RadioButton tabTwo = null;
   private RadioButton tabThree = null;
   /**
    * Number of kept tab items, set by setMainItems. A count of 0 or 1 hides the tab bar, and any
    * count under 3 hides the third button.
    */
   public int tabCount = 0;
   /**
    * Tab index 0, 1 or 2. It picks which items, total and loaded fields a page answer, a load-more
    * or an item click uses.
    */
   private int currentTab = 0;
   private TidalListAdapter adapter = null;
   private String title = "";
   /**
    * Tabs exist only when this is "playlists" or "albums", since setMainItems keeps items for just
    * those two types. It also picks the image size and the duplicate test.
    */
   private String itemType = "";
   /** The Tidal section the pages are fetched from; the other sections' grid pages set their own. */
   protected String section = "rising";
   /**
    * Main items kept by setMainItems. Entry i gives tab i its name and its request path, so any
    * tab index used must have an entry here.
    */
   private List tabItems = null;
   private Resources resources = null;
   private boolean isLoading = false;
   /** Serial of the latest page request; answers to older requests are dropped. */
   private volatile int loadSerial = 0;
   /**
    * For each tab, total is the item count last reported by the server and loaded is the server
    * position after the last page kept. loaded is also the offset of the next page.
    */
   private int totalOne = 0;
   private int loadedOne = 0;
   private int totalTwo = 0;
   private int loadedTwo = 0;
   private int totalThree = 0;
   private int loadedThree = 0;
   /** Offset of the latest page request. */
   private int requestOffset = 0;
   /**
    * Items held for each tab. Each stays null until the tab's first non-empty page, whose list
    * becomes the one later pages are appended to.
    */
   private List itemsOne = null;
   private List itemsTwo = null;
   private List itemsThree = null;
   /**
    * Back dismisses the loading dialog before popping, so the dialog does not outlive the page.
    * Search pushes the search page into R.id.vfrag and reports this fragment to FragmentNavigator.
    */
   View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View view) {
         if(view == FragTabRisingGridViewTracks.this.backButton) {
            if(AppConfig.useSpecialLoadingDialog) {
               FragTabRisingGridViewTracks.this.dismissMusicSourceSpecialDialog();
            }

            FragmentNavigator.popTopFragment(FragTabRisingGridViewTracks.this.getActivity());
         } else if(view == FragTabRisingGridViewTracks.this.searchButton) {
            FragTiDalSearchMain searchMain = new FragTiDalSearchMain();
            FragmentNavigator.addFragment(FragTabRisingGridViewTracks.this.getActivity(), R.id.vfrag, searchMain, true);
            FragmentNavigator.onFragmentAttached(FragTabRisingGridViewTracks.this.getActivity(), FragTabRisingGridViewTracks.this);
         }

      }
   };
   /**
    * Selection background, built once by highlightTab and moved between the tab buttons.
    */
   Drawable tabHighlight = null;
   /**
    * Receives only the answers that requestCallback lets through. Every tab switch bumps the
    * serial, so an answer always belongs to currentTab as read here.
    */
   TidalApi.ItemListCallback loadCallback = new TidalApi.ItemListCallback() {
      public void onError(Throwable error) {
         // Totals and loaded positions are left alone, so the next load-more retries from the same
         // offset. The empty view appears only when the adapter holds no items.
         FragTabRisingGridViewTracks.this.isLoading = false;
         FragTabRisingGridViewTracks.this.loadmoreCompleted();
         if(FragTabRisingGridViewTracks.this.handler == null) {
            if(AppConfig.useSpecialLoadingDialog) {
               FragTabRisingGridViewTracks.this.dismissMusicSourceSpecialDialog();
            }

         } else {
            FragTabRisingGridViewTracks.this.handler.post(new Runnable() {
               public void run() {
                  if(AppConfig.useSpecialLoadingDialog) {
                     FragTabRisingGridViewTracks.this.dismissMusicSourceSpecialDialog();
                  }

                  if(FragTabRisingGridViewTracks.this.adapter != null) {
                     if(FragTabRisingGridViewTracks.this.adapter.getItems() != null && FragTabRisingGridViewTracks.this.adapter.getItems().size() > 0) {
                        FragTabRisingGridViewTracks.this.showEmptyView(false);
                     } else {
                        FragTabRisingGridViewTracks.this.showEmptyView(true);
                     }
                  }

               }
            });
         }
      }
      public void onListLoaded(String type, int total, List items) {
         if(AppConfig.useSpecialLoadingDialog) {
            FragTabRisingGridViewTracks.this.dismissMusicSourceSpecialDialog();
         }

         // isLoading is cleared before the page is merged, so a later scroll can fetch again even
         // if the page turns out empty.
         FragTabRisingGridViewTracks.this.isLoading = false;
         FragTabRisingGridViewTracks.this.loadmoreCompleted();
         if(FragTabRisingGridViewTracks.this.handler != null) {
            // Example of a first page: with loadedOne 0 and a 50-item page reporting total 120,
            // loadedOne becomes 50, so the next load-more asks from offset 50.
            if(FragTabRisingGridViewTracks.this.currentTab == 0) {
               if(items != null && items.size() > 0) {
                  FragTabRisingGridViewTracks.this.showEmptyView(false);
                  FragTabRisingGridViewTracks.this.totalOne = total;
                  if(FragTabRisingGridViewTracks.this.itemsOne == null) {
                     FragTabRisingGridViewTracks.this.itemsOne = items;
                     FragTabRisingGridViewTracks.this.loadedOne = FragTabRisingGridViewTracks.this.loadedOne + items.size();
                  } else {
                     // Only items not already in the tab's list are appended. The loaded count
                     // moves past the page, duplicates included, so it keeps up with the server.
                     List added = FragTabRisingGridViewTracks.this.filterDuplicateTracks(type, items);
                     if(added != null) {
                        // Example: requestOffset 50 and a 50-item page give 100, even if 3 of
                        // those items were duplicates and only 47 were appended. A 20-item page
                        // from 100 then gives 120, which matches total 120, so loadTracks stops
                        // requesting.
                        FragTabRisingGridViewTracks.this.loadedOne = FragTabRisingGridViewTracks.this.requestOffset + items.size();
                        FragTabRisingGridViewTracks.this.itemsOne.addAll(added);
                     }
                  }

                  FragTabRisingGridViewTracks.this.updateGridData(FragTabRisingGridViewTracks.this.itemsOne);
               } else if(FragTabRisingGridViewTracks.this.itemsOne == null || FragTabRisingGridViewTracks.this.itemsOne.size() <= 0) {
                  FragTabRisingGridViewTracks.this.showEmptyView(true);
               }
            } else if(FragTabRisingGridViewTracks.this.currentTab == 1) {
               if(items != null && items.size() > 0) {
                  FragTabRisingGridViewTracks.this.showEmptyView(false);
                  FragTabRisingGridViewTracks.this.totalTwo = total;
                  if(FragTabRisingGridViewTracks.this.itemsTwo == null) {
                     FragTabRisingGridViewTracks.this.itemsTwo = items;
                     FragTabRisingGridViewTracks.this.loadedTwo = FragTabRisingGridViewTracks.this.loadedTwo + items.size();
                  } else {
                     List added = FragTabRisingGridViewTracks.this.filterDuplicateTracks(type, items);
                     if(added != null) {
                        FragTabRisingGridViewTracks.this.loadedTwo = FragTabRisingGridViewTracks.this.requestOffset + items.size();
                        FragTabRisingGridViewTracks.this.itemsTwo.addAll(added);
                     }
                  }

                  FragTabRisingGridViewTracks.this.updateGridData(FragTabRisingGridViewTracks.this.itemsTwo);
               } else if(FragTabRisingGridViewTracks.this.itemsTwo == null || FragTabRisingGridViewTracks.this.itemsTwo.size() <= 0) {
                  FragTabRisingGridViewTracks.this.showEmptyView(true);
               }
            } else if(FragTabRisingGridViewTracks.this.currentTab == 2) {
               if(items != null && items.size() > 0) {
                  FragTabRisingGridViewTracks.this.showEmptyView(false);
                  FragTabRisingGridViewTracks.this.totalThree = total;
                  if(FragTabRisingGridViewTracks.this.itemsThree == null) {
                     FragTabRisingGridViewTracks.this.itemsThree = items;
                     FragTabRisingGridViewTracks.this.loadedThree = FragTabRisingGridViewTracks.this.loadedThree + items.size();
                  } else {
                     List added = FragTabRisingGridViewTracks.this.filterDuplicateTracks(type, items);
                     if(added != null) {
                        FragTabRisingGridViewTracks.this.loadedThree = FragTabRisingGridViewTracks.this.requestOffset + items.size();
                        FragTabRisingGridViewTracks.this.itemsThree.addAll(added);
                     }
                  }

                  FragTabRisingGridViewTracks.this.updateGridData(FragTabRisingGridViewTracks.this.itemsThree);
               } else if(FragTabRisingGridViewTracks.this.itemsThree == null || FragTabRisingGridViewTracks.this.itemsThree.size() <= 0) {
                  FragTabRisingGridViewTracks.this.showEmptyView(true);
               }
            }

         }
      }
   };

   // Returns the new items not yet in the current tab's list; playlists match by uuid, others by song id.
   private List filterDuplicateTracks(String type, List newItems) {
      // Only the current tab's list is checked, so the same item may still appear in two different
      // tabs.
      Object result;
      if(this.currentTab == 0) {
         if(this.itemsOne != null && this.itemsOne.size() != 0) {
            ArrayList filtered = new ArrayList();
            int count = newItems.size();
            int index = 0;

            // For each new item, the inner loop scans the tab's whole list. A match advances index
            // and skips the item, while reaching the end adds it. Example: held A, B, C and a page
            // of B, D give [D]. The cost is page size times held size comparisons.
            while(true) {
               if(index >= count) {
                  result = filtered;
                  break;
               }

               TiDalTracksBaseItem item = (TiDalTracksBaseItem)newItems.get(index);
               int existingCount = this.itemsOne.size();
               int existingIndex = 0;

               while(true) {
                  if(existingIndex < existingCount) {
                     TiDalTracksBaseItem existing = (TiDalTracksBaseItem)this.itemsOne.get(existingIndex);
                     if(type.equals("playlists")) {
                        // Only held playlist items are compared, by uuid. The new item is cast to
                        // a playlist item, so with type "playlists" every new item must be one.
                        if(!(existing instanceof TiDalPlaylistsTracksItem) || !((TiDalPlaylistsTracksItem)existing).uuid.equals(((TiDalPlaylistsTracksItem)item).uuid)) {
                           ++existingIndex;
                           continue;
                        }
                     } else if(existing.song_id != item.song_id) {
                        ++existingIndex;
                        continue;
                     }

                     ++index;
                     break;
                  }

                  filtered.add(item);
                  ++index;
                  break;
               }
            }
         } else {
            // An empty or null tab list makes nothing a duplicate, so the page's own list is
            // returned.
            result = newItems;
         }
      } else {
         if(this.currentTab == 1) {
            if(this.itemsTwo == null || this.itemsTwo.size() == 0) {
               return newItems;
            }

            // Same outcome as tab 0, written with breaks: a match leaves the inner loop without
            // adding, and index advances either way.
            ArrayList filtered = new ArrayList();
            int count = newItems.size();
            int index = 0;

            while(true) {
               if(index >= count) {
                  result = filtered;
                  break;
               }

               TiDalTracksBaseItem item = (TiDalTracksBaseItem)newItems.get(index);
               int existingCount = this.itemsTwo.size();
               int existingIndex = 0;

               while(true) {
                  if(existingIndex < existingCount) {
                     TiDalTracksBaseItem existing = (TiDalTracksBaseItem)this.itemsTwo.get(existingIndex);
                     if(type.equals("playlists")) {
                        if(existing instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem)existing).uuid.equals(((TiDalPlaylistsTracksItem)item).uuid)) {
                           break;
                        }
                     } else if(existing.song_id == item.song_id) {
                        break;
                     }

                     ++existingIndex;
                     continue;
                  }

                  filtered.add(item);
                  break;
               }

               ++index;
            }
         } else if(this.currentTab == 2 && this.itemsThree != null && this.itemsThree.size() != 0) {
            // Same scan against the third tab's list.
            ArrayList filtered = new ArrayList();
            int count = newItems.size();
            int index = 0;

            while(true) {
               if(index >= count) {
                  result = filtered;
                  break;
               }

               TiDalTracksBaseItem item = (TiDalTracksBaseItem)newItems.get(index);
               int existingCount = this.itemsThree.size();
               int existingIndex = 0;

               while(true) {
                  if(existingIndex < existingCount) {
                     TiDalTracksBaseItem existing = (TiDalTracksBaseItem)this.itemsThree.get(existingIndex);
                     if(type.equals("playlists")) {
                        if(existing instanceof TiDalPlaylistsTracksItem && ((TiDalPlaylistsTracksItem)existing).uuid.equals(((TiDalPlaylistsTracksItem)item).uuid)) {
                           break;
                        }
                     } else if(existing.song_id == item.song_id) {
                        break;
                     }

                     ++existingIndex;
                     continue;
                  }

                  filtered.add(item);
                  break;
               }

               ++index;
            }
         } else {
            // Reached for tab 2 with an empty list, or for a tab index outside 0 to 2.
            return newItems;
         }
      }

      return (List)result;
   }

   /**
    * Used when there is at most one tab, so no tab bar is needed.
    */
   private void hideTabLayout() {
      if(this.handler != null) {
         this.handler.post(new Runnable() {
            public void run() {
               // Gone, the bar takes no space. The change is posted because initView
               // calls this while the view is still being set up.
               FragTabRisingGridViewTracks.this.tabLayout.setVisibility(View.GONE);
            }
         });
      }
   }

   /**
    * Ends a load that loadTracks started but makes no request for, because the tab already holds
    * everything the server reported.
    */
   private void cancelPendingLoad() {
      if(this.handler == null) {
         if(AppConfig.useSpecialLoadingDialog) {
            this.dismissMusicSourceSpecialDialog();
         }

         this.loadmoreCompleted();
      } else {
         // Clearing every pending message on the shared handler also drops the 15-second dialog
         // timer and any queued grid update or tab-bar hide not yet run.
         this.handler.removeCallbacksAndMessages((Object)null);
         this.handler.post(new Runnable() {
            public void run() {
               if(AppConfig.useSpecialLoadingDialog) {
                  FragTabRisingGridViewTracks.this.dismissMusicSourceSpecialDialog();
               }

               FragTabRisingGridViewTracks.this.isLoading = false;
               FragTabRisingGridViewTracks.this.loadmoreCompleted();
            }
         });
      }
   }

   private void clearImageCache() {
   }

   // Passes an answer on to loadCallback only while its request is still the latest one.
   private TidalApi.ItemListCallback requestCallback() {
      // Example: a tab 0 request gets serial 3. A tab switch bumps the serial to 4, and the new
      // tab's request takes 5, so the late tab 0 answer, still tagged 3, is ignored.
      final int serial = ++this.loadSerial;
      return new TidalApi.ItemListCallback() {
         public void onError(Throwable error) {
            if(serial == FragTabRisingGridViewTracks.this.loadSerial) {
               FragTabRisingGridViewTracks.this.loadCallback.onError(error);
            }
         }
         public void onListLoaded(String type, int total, List items) {
            if(serial == FragTabRisingGridViewTracks.this.loadSerial) {
               FragTabRisingGridViewTracks.this.loadCallback.onListLoaded(type, total, items);
            }
         }
      };
   }

   /**
    * Runs on the handler's looper. The adapter is given the list object passed in and told to
    * redraw.
    */
   private void updateGridData(final List items) {
      if(this.handler != null) {
         this.handler.post(new Runnable() {
            public void run() {
               FragTabRisingGridViewTracks.this.adapter.setItems(items);
               FragTabRisingGridViewTracks.this.adapter.notifyDataSetChanged();
            }
         });
      }
   }

   /**
    * Starts one 50-item page request for the current tab from offset, unless a request is already
    * running or the tab holds everything reported.
    */
   private void loadTracks(final String path, String type, int offset) {
      if(!this.isLoading) {
         this.clearImageCache();
         // This flag admits only one request at a time; a tab switch clears it and drops the
         // page in flight by its serial. Every outcome must clear it: onListLoaded, onError and
         // the posted task in cancelPendingLoad all do, or later scrolls and tab switches will
         // never fetch again.
         this.isLoading = true;
         // Kept so loadCallback can compute the loaded position from where this page began.
         this.requestOffset = offset;
         if(AppConfig.useSpecialLoadingDialog) {
            this.progItem.cxt = this.getActivity();
            this.progItem.message = "";
            this.progItem.visible = true;
            this.progItem.bNavigationBackClick = true;
            this.progItem.bAutoDefineDialog = true;
            this.showMusicSourceSpecialLoadingDialog(this.progItem);
         }

         // Dismisses the loading dialog after 15 seconds, even when no answer has come by then.
         this.handler.postDelayed(new Runnable() {
            public void run() {
               if(AppConfig.useSpecialLoadingDialog) {
                  FragTabRisingGridViewTracks.this.dismissMusicSourceSpecialDialog();
               }

            }
         }, 15000L);
         this.showEmptyView(false);
         String imageSize = "";
         // Playlists ask for 320x214 images and albums for 160x160. Any other type sends an empty
         // size.
         if(type.equals("playlists")) {
            imageSize = "320x214";
         } else if(type.equals("albums")) {
            imageSize = "160x160";
         }

         // Stop once everything reported by the server has been loaded.
         if(this.currentTab == 0) {
            // With total 120 and loaded 120, no request is made. A total of 0 means no page with
            // items has arrived yet, so a request is still made.
            if(this.totalOne != this.loadedOne || this.totalOne == 0) {
               // Pages are requested 50 at a time for the page's section, and each answer goes to
               // loadCallback.
               TidalApi.fetchCachedTrackPage(this.section, path, type, imageSize, offset, 50, this.requestCallback());
               return;
            }

            // isLoading, set above, is cleared by the task that cancelPendingLoad posts.
            this.cancelPendingLoad();
         } else if(this.currentTab == 1) {
            if(this.totalTwo != this.loadedTwo || this.totalTwo == 0) {
               TidalApi.fetchCachedTrackPage(this.section, path, type, imageSize, offset, 50, this.requestCallback());
               return;
            }

            this.cancelPendingLoad();
         } else {
            if(this.currentTab != 2) {
               return;
            }

            if(this.totalThree != this.loadedThree || this.totalThree == 0) {
               TidalApi.fetchCachedTrackPage(this.section, path, type, imageSize, offset, 50, this.requestCallback());
               return;
            }

            this.cancelPendingLoad();
         }

      }
   }

   /**
    * Moves the single highlight drawable to the button at index tab.
    */
   private void highlightTab(int tab) {
      if(this.tabHighlight == null) {
         // Built on first use from the tab background resource and tinted with
         // ThemeColors.accentColor.
         this.tabHighlight = ResourceUtils.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
         this.tabHighlight = ResourceUtils.tintDrawable(this.tabHighlight, ThemeColors.accentColor);
      }

      // All three are cleared first because one drawable instance is moved, so only the selected
      // tab shows it. A tab outside 0 to 2 leaves none highlighted.
      this.tabOne.setBackground((Drawable)null);
      this.tabTwo.setBackground((Drawable)null);
      this.tabThree.setBackground((Drawable)null);
      if(this.tabHighlight != null) {
         if(tab == 0) {
            this.tabOne.setBackground(this.tabHighlight);
            return;
         }

         if(1 == tab) {
            this.tabTwo.setBackground(this.tabHighlight);
            return;
         }

         if(2 == tab) {
            this.tabThree.setBackground(this.tabHighlight);
            return;
         }
      }

   }

   /**
    * Tab text switches between hintTextColor and selectedTextColor through a colour state list.
    * Tab 0 gets the highlight to match the initial currentTab of 0.
    */
   private void updateTheme() {
      this.tabLayout.setBackgroundColor(ThemeColors.backgroundColor);
      this.tabGroup.setBackgroundColor(ThemeColors.backgroundColor);
      this.tabOne.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
      this.tabTwo.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
      this.tabThree.setTextColor(ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.selectedTextColor));
      this.highlightTab(0);
   }

   /**
    * Must follow initView, which finds the buttons and group and builds the adapter wired here.
    */
   public void bindSlots() {
      this.searchButton.setOnClickListener(this.clickListener);
      this.backButton.setOnClickListener(this.clickListener);
      this.vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
         public void onLoadMore(PullToRefreshLayout layout) {
            // The gesture is ended at once, not when the page arrives. loadTracks then ignores the
            // pull if a request is running or the tab is complete.
            layout.loadmoreCompleted();
            if(FragTabRisingGridViewTracks.this.currentTab == 0) {
               // The offset is where the tab's last page ended on the server. This assumes
               // tabItems holds an entry for the current tab.
               FragTabRisingGridViewTracks.this.loadTracks(((TiDalMainBaseItem)FragTabRisingGridViewTracks.this.tabItems.get(0)).path, FragTabRisingGridViewTracks.this.itemType, FragTabRisingGridViewTracks.this.loadedOne);
            } else if(FragTabRisingGridViewTracks.this.currentTab == 1) {
               FragTabRisingGridViewTracks.this.loadTracks(((TiDalMainBaseItem)FragTabRisingGridViewTracks.this.tabItems.get(1)).path, FragTabRisingGridViewTracks.this.itemType, FragTabRisingGridViewTracks.this.loadedTwo);
            } else if(FragTabRisingGridViewTracks.this.currentTab == 2) {
               FragTabRisingGridViewTracks.this.loadTracks(((TiDalMainBaseItem)FragTabRisingGridViewTracks.this.tabItems.get(2)).path, FragTabRisingGridViewTracks.this.itemType, FragTabRisingGridViewTracks.this.loadedThree);
            }

         }

         // A pull down fetches nothing: it only ends the gesture and disables the adapter.
         public void onRefresh(PullToRefreshLayout layout) {
            FragTabRisingGridViewTracks.this.clearImageCache();
            layout.refreshCompleted();
            if(FragTabRisingGridViewTracks.this.adapter != null) {
               FragTabRisingGridViewTracks.this.adapter.setEnabled(false);
            }

         }
      });
      this.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A page still loading for the previous tab is dropped when it arrives.
            ++FragTabRisingGridViewTracks.this.loadSerial;
            // Cleared so the new tab can fetch at once, even while the old request is still out.
            FragTabRisingGridViewTracks.this.isLoading = false;
            if(AppConfig.useSpecialLoadingDialog) {
               FragTabRisingGridViewTracks.this.dismissMusicSourceSpecialDialog();
            }

            if(checkedId == FragTabRisingGridViewTracks.this.tabOne.getId()) {
               FragTabRisingGridViewTracks.this.currentTab = 0;
               // A tab that already holds items is shown from memory without a request. Otherwise
               // its first page is fetched from offset 0.
               if(FragTabRisingGridViewTracks.this.itemsOne != null && FragTabRisingGridViewTracks.this.itemsOne.size() > 0) {
                  FragTabRisingGridViewTracks.this.updateGridData(FragTabRisingGridViewTracks.this.itemsOne);
               } else {
                  FragTabRisingGridViewTracks.this.loadTracks(((TiDalMainBaseItem)FragTabRisingGridViewTracks.this.tabItems.get(0)).path, FragTabRisingGridViewTracks.this.itemType, 0);
               }
            } else if(checkedId == FragTabRisingGridViewTracks.this.tabTwo.getId()) {
               FragTabRisingGridViewTracks.this.currentTab = 1;
               if(FragTabRisingGridViewTracks.this.itemsTwo != null && FragTabRisingGridViewTracks.this.itemsTwo.size() > 0) {
                  FragTabRisingGridViewTracks.this.updateGridData(FragTabRisingGridViewTracks.this.itemsTwo);
               } else {
                  FragTabRisingGridViewTracks.this.loadTracks(((TiDalMainBaseItem)FragTabRisingGridViewTracks.this.tabItems.get(1)).path, FragTabRisingGridViewTracks.this.itemType, 0);
               }
            } else if(checkedId == FragTabRisingGridViewTracks.this.tabThree.getId()) {
               FragTabRisingGridViewTracks.this.currentTab = 2;
               if(FragTabRisingGridViewTracks.this.itemsThree != null && FragTabRisingGridViewTracks.this.itemsThree.size() > 0) {
                  FragTabRisingGridViewTracks.this.updateGridData(FragTabRisingGridViewTracks.this.itemsThree);
               } else {
                  FragTabRisingGridViewTracks.this.loadTracks(((TiDalMainBaseItem)FragTabRisingGridViewTracks.this.tabItems.get(2)).path, FragTabRisingGridViewTracks.this.itemType, 0);
               }
            }

            // Runs after the tab branches so the highlight follows the new currentTab.
            FragTabRisingGridViewTracks.this.highlightTab(FragTabRisingGridViewTracks.this.currentTab);
         }
      });
      this.adapter.setOnItemClickListener(new TidalListAdapter.OnListItemClickListener() {
         public void onItemClick(int position) {
            // position indexes the current tab's list, which is the list the adapter was last
            // given.
            if(FragTabRisingGridViewTracks.this.currentTab == 0) {
               FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
               new TiDalTracksBaseItem();
               TiDalTracksBaseItem item = (TiDalTracksBaseItem)FragTabRisingGridViewTracks.this.itemsOne.get(position);
               // The held item's album_id is overwritten with its song_id before it goes to the
               // detail page. The change stays on the item in the tab's list.
               item.album_id = item.song_id;
               detail.setDetailItem(item, FragTabRisingGridViewTracks.this.itemType);
               FragmentNavigator.addFragment(FragTabRisingGridViewTracks.this.getActivity(), R.id.vfrag, detail, true);
            } else if(FragTabRisingGridViewTracks.this.currentTab == 1) {
               FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
               new TiDalTracksBaseItem();
               TiDalTracksBaseItem item = (TiDalTracksBaseItem)FragTabRisingGridViewTracks.this.itemsTwo.get(position);
               item.album_id = item.song_id;
               detail.setDetailItem(item, FragTabRisingGridViewTracks.this.itemType);
               FragmentNavigator.addFragment(FragTabRisingGridViewTracks.this.getActivity(), R.id.vfrag, detail, true);
            } else if(FragTabRisingGridViewTracks.this.currentTab == 2) {
               FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
               new TiDalTracksBaseItem();
               TiDalTracksBaseItem item = (TiDalTracksBaseItem)FragTabRisingGridViewTracks.this.itemsThree.get(position);
               item.album_id = item.song_id;
               detail.setDetailItem(item, FragTabRisingGridViewTracks.this.itemType);
               FragmentNavigator.addFragment(FragTabRisingGridViewTracks.this.getActivity(), R.id.vfrag, detail, true);
            }

            // Runs after any of the three branches, and also when currentTab matched none of them.
            FragmentNavigator.onFragmentAttached(FragTabRisingGridViewTracks.this.getActivity(), FragTabRisingGridViewTracks.this);
         }
      });
   }

   public void initUtils() {
      this.updateTheme();
   }

   /**
    * Looks up the header, tab and grid views inside cview, fills the tab names and builds a new
    * adapter. tabItems and tabCount must already be set.
    */
   public void initView() {
      this.resources = WAApplication.instance.getResources();
      this.backButton = (Button)this.cview.findViewById(R.id.vback);
      this.titleText = (TextView)this.cview.findViewById(R.id.vtitle);
      this.searchButton = (Button)this.cview.findViewById(R.id.vmore);
      this.searchButton.setVisibility(View.VISIBLE);
      this.initPageView(this.cview);
      this.tabLayout = (LinearLayout)this.cview.findViewById(R.id.tabhost_layout);
      this.tabLayout.setVisibility(View.VISIBLE);
      this.tabGroup = (RadioGroup)this.cview.findViewById(R.id.radiogroup);
      this.tabOne = (RadioButton)this.cview.findViewById(R.id.radio_one);
      this.tabTwo = (RadioButton)this.cview.findViewById(R.id.radio_two);
      this.tabThree = (RadioButton)this.cview.findViewById(R.id.radio_three);

      // Names come from the first three kept items. Any item beyond the third gets no button.
      for(int index = 0; index < this.tabCount; ++index) {
         String name = ((TiDalMainBaseItem)this.tabItems.get(index)).name;
         if(index == 0) {
            this.tabOne.setText(name);
         } else if(index == 1) {
            this.tabTwo.setText(name);
         } else if(index == 2) {
            this.tabThree.setText(name);
         }
      }

      // Example: tabCount 2 keeps the bar and hides the third button, while tabCount 1 or 0 hides
      // the whole bar.
      if(this.tabCount <= 1) {
         this.hideTabLayout();
      }

      if(this.tabCount < 3) {
         this.tabThree.setVisibility(View.GONE);
      }

      this.initPTRBox(this.cview);
      this.titleText.setText(this.title);
      this.setEmptyText(this.cview, ResourceUtils.getString("tidal_NO_Result"));
      this.showEmptyView(false);
      // A new adapter is built each time the view is built, for the current itemType.
      this.adapter = new TidalListAdapter(this.getActivity(), this.itemType, -1);
      this.vptrGrid.setAdapter(this.adapter);
   }

   /**
    * Always starts with tab 0's next page from loadedOne. On a first visit that is offset 0, and
    * when tab 0 is fully loaded, loadTracks makes no request.
    */
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      if(this.tabItems != null && this.tabItems.size() > 0) {
         this.loadTracks(((TiDalMainBaseItem)this.tabItems.get(0)).path, this.itemType, this.loadedOne);
         // A view created again gets a new adapter, which is given the tracks already held.
         if(this.itemsOne != null && this.itemsOne.size() > 0) {
            this.updateGridData(this.itemsOne);
         }
      } else {
         this.showEmptyView(true);
      }

   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   /**
    * The inflated view is kept in cview and reused. A reused view is detached from its old parent
    * first, since an Android view can have only one parent.
    */
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if(this.cview == null) {
         this.cview = inflater.inflate(R.layout.frag_rising_gridview_tracks, (ViewGroup)null);
      } else if(this.cview.getParent() != null) {
         ((ViewGroup)this.cview.getParent()).removeView(this.cview);
      }

      // Order matters: bindSlots and initUtils use the views and adapter that initView sets up.
      this.initView();
      this.bindSlots();
      this.initUtils();
      return this.cview;
   }

   /**
    * Keeps only the items that have content of the given type. Example: four items with two having
    * hasAlbums and type "albums" give tabCount 2.
    */
   public void setMainItems(List items, String title, String type) {
      this.title = title;
      this.itemType = type;
      // A null or empty list leaves tabItems and tabCount as they were.
      if(items != null && items.size() > 0) {
         int size = items.size();
         this.tabItems = new ArrayList();

         for(int index = 0; index < size; ++index) {
            TiDalMainBaseItem item = (TiDalMainBaseItem)items.get(index);
            // Only "playlists" with hasPlaylists, or "albums" with hasAlbums, keeps an item. Any
            // other type keeps none and gives tabCount 0.
            if(this.itemType.equals("playlists")) {
               if(item.hasPlaylists) {
                  this.tabItems.add(item);
               }
            } else if(this.itemType.equals("albums") && item.hasAlbums) {
               this.tabItems.add(item);
            }
         }

         this.tabCount = this.tabItems.size();
      }

   }

   /**
    * Observed notifications are passed to the base class's update.
    */
   public void update(Observable observable, Object data) {
      super.update(observable, data);
      if(data instanceof MessageMenuObject) {
         if(((MessageMenuObject)data).getType() == MessageMenuType.TYPE_UUID_FIRST_INIT) {
            ;
         }

      }
   }
}
