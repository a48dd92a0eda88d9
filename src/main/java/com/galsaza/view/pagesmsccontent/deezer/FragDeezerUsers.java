/*
 * Shows a list of Deezer user entries and opens a user-related page for the tapped row. initView
 * builds the header and list, and it must run before bindSlots, which attaches listeners to the
 * views and adapter that initView creates. On resume, an entry given through setEntry that has no
 * child entries is fetched through DeezerApi. Both the value returned right away and any later
 * UserEntryCallback result go through applyEntries, which hands the children to UsersAdapter and
 * hides the loading view. Each row tap is routed by the entry id to a flow, library, followings or
 * followers fragment.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import account.DeezerApi;
import hf.AdapterListeners;
import app.statusbar.StatusBarUtils;
import com.zentalia.baseui.FragmentNavigator;
import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerContent;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import config.ThemeColors;
import logging.Logger2;

import java.util.List;

public class FragDeezerUsers extends FragDeezerBase {
   private Button backButton;
   private Button moreButton;
   private String title = "";
   private TextView titleView;
   /**
    * Entry whose children are listed. It stays null until setEntry gets a non-null value, and
    * onResume does nothing while it is null.
    */
   private DeezerEntry entry = null;
   UsersAdapter adapter;

   View headerView;

   private View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View v) {
         if (v == backButton) {
            if (FragDeezerUsers.this.getParentFragment() != null) {
               FragmentNavigator.popFragmentBackStack(FragDeezerUsers.this.getParentFragment());
            } else {
               com.galsaza.view.pagesmsccontent.FragmentNavigator.popTopFragment(FragDeezerUsers.this.getActivity());
            }
         }

      }
   };

   /**
    * Created on the first resume that needs a fetch and reused after that, so its failure count
    * carries across resumes until a non-null entry arrives.
    */
   UserEntryCallback userEntryCallback = null;

   class UserEntryCallback implements DeezerApi.ResultCallback {
      private int failCount = 0;
      String url;

      UserEntryCallback(String url) {
         this.url = url;
      }

      /**
       * A null entry does not reset the failure count, but it still goes to applyEntries with
       * isFirst false, which hides the loading view.
       */
      public void onUserEntry(DeezerEntry entry) {
         if (entry != null) {
            this.failCount = 0;
         }
         FragDeezerUsers.this.applyEntries(entry, false);
      }

      public void onFailure(Throwable error) {
         // Retry up to three times before giving up
         this.failCount += 1;
         // The first three failures raise failCount to 1, 2 and 3, and each one fetches the same
         // URL again with this callback. The fourth failure makes it 4, so the loading view is
         // dismissed and checkDeezerLogin is called with null instead.
         if (this.failCount <= 3) {
            DeezerApi.fetchEntry(this.url, this);
         } else {
            Logger2.e("MUZO-UI", "FragDeezerUserInfo中获取userEntry失败超过3次");
            FragDeezerUsers.this.dismissLoadingView();
            FragDeezerUsers.this.checkDeezerLogin(null);
         }

      }

      /**
       * The result is cast to DeezerEntry, so it must be that type or null.
       */
      public void onSuccess(Object data) {
         this.onUserEntry((DeezerEntry)data);
      }
   }

   public void setTitle(String title) {
      this.title = title;
   }

   /**
    * Null is ignored. An entry with the same URL as the current one leaves the current object in
    * place, so content that is already loaded is kept.
    */
   public void setEntry(DeezerEntry entry) {
      if (entry != null) {
         if (this.entry == null || !this.entry.url.equals(entry.url)) {
            this.entry = entry;
         }
      }
   }

   /**
    * isFirst tells the value returned synchronously in onResume apart from a callback result. If
    * the first value is empty, the loading view stays up while the fetch is pending; an empty
    * callback result hides it. Non-empty children replace the adapter's list.
    */
   private void applyEntries(DeezerEntry entry, boolean isFirst) {
      if (entry != null && entry.content != null && entry.content.entries != null && entry.content.entries.size() != 0) {
         List entries = entry.content.entries;
         this.adapter.setEntries(entries);
         this.dismissLoadingView();
      } else {
         if (!isFirst) {
            this.dismissLoadingView();
         }

      }
   }

   /**
    * Must run after initView, because it uses backButton, moreButton and adapter, which are all
    * created there.
    */
   public void bindSlots() {
      this.backButton.setOnClickListener(this.clickListener);
      this.moreButton.setOnClickListener(this.clickListener);
      this.adapter.setOnItemClickListener(new AdapterListeners.ItemClickListener() {
         public void onItemClick(int position, List contents) {
            if (contents != null && contents.get(position) != null) {
               DeezerEntry entry = (DeezerEntry)contents.get(position);
               // Ids are lowercased and tested in order. An id containing user: followed by digits
               // opens the flow page, and user.<digits>.library, .followings and .followers open
               // the other pages. For example, User.42.Followers becomes user.42.followers and
               // matches only the last test. Ids that match none of the tests are ignored.
               if (entry.id.toLowerCase().matches(".*[u][s][e][r][:][0-9]+.*")) {
                  FragDeezerUserFlow follower = new FragDeezerUserFlow();
                  follower.setTitle(entry.title.toUpperCase());
                  follower.setCurrentEntry(entry);
                  // With a parent fragment, the new page replaces through the parent's navigator;
                  // without one, it replaces the activity's vfrag container.
                  if (FragDeezerUsers.this.getParentFragment() != null) {
                     FragmentNavigator.replaceFragment(FragDeezerUsers.this.getParentFragment(), follower, true);
                  } else {
                     FragTabBackBase.replaceFrag(FragDeezerUsers.this.getActivity(), R.id.vfrag, follower, true);
                  }
               } else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][l][i][b][r][a][r][y].*")) {
                  FragDeezerUserLibrary adapterlibrary = new FragDeezerUserLibrary();
                  adapterlibrary.setTitle(entry.title.toUpperCase());
                  adapterlibrary.setEntry(entry);
                  if (FragDeezerUsers.this.getParentFragment() != null) {
                     FragmentNavigator.replaceFragment(FragDeezerUsers.this.getParentFragment(), adapterlibrary, true);
                  } else {
                     FragTabBackBase.replaceFrag(FragDeezerUsers.this.getActivity(), R.id.vfrag, adapterlibrary, true);
                  }
               } else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][f][o][l][l][o][w][i][n][g][s].*")) {
                  FragDeezerUserFollowing adapterFollowing = new FragDeezerUserFollowing();
                  adapterFollowing.setTitle(entry.title.toUpperCase());
                  adapterFollowing.setCurrentEntry(entry);
                  if (FragDeezerUsers.this.getParentFragment() != null) {
                     FragmentNavigator.replaceFragment(FragDeezerUsers.this.getParentFragment(), adapterFollowing, true);
                  } else {
                     FragTabBackBase.replaceFrag(FragDeezerUsers.this.getActivity(), R.id.vfrag, adapterFollowing, true);
                  }
               } else if (entry.id.toLowerCase().matches(".*[u][s][e][r][.][0-9]+[.][f][o][l][l][o][w][e][r][s].*")) {
                  FragDeezerUserFollower adapterFollower = new FragDeezerUserFollower();
                  adapterFollower.setTitle(entry.title.toUpperCase());
                  adapterFollower.setCurrentEntry(entry);
                  if (FragDeezerUsers.this.getParentFragment() != null) {
                     FragmentNavigator.replaceFragment(FragDeezerUsers.this.getParentFragment(), adapterFollower, true);
                  } else {
                     FragTabBackBase.replaceFrag(FragDeezerUsers.this.getActivity(), R.id.vfrag, adapterFollower, true);
                  }
               }

            }
         }
      });
   }

   protected int getLayoutId() {
      return R.layout.frag_rhapsody_listview;
   }

   public void initUtils() {
      StatusBarUtils.setStatusBarPadding(this.cview, true);
   }

   /**
    * Forces the header visible and hides the more button. The adapter is attached here, which is
    * why bindSlots must follow.
    */
   public void initView() {
      this.headerView = this.cview.findViewById(R.id.vheader);
      this.headerView.setVisibility(View.VISIBLE);
      this.titleView = (TextView)this.cview.findViewById(R.id.vtitle);
      this.titleView.setText(this.title);
      this.backButton = (Button)this.cview.findViewById(R.id.vback);
      this.moreButton = (Button)this.cview.findViewById(R.id.vmore);
      this.moreButton.setVisibility(View.INVISIBLE);
      this.initPageView(this.cview);
      this.listView = (PTRListView)this.cview.findViewById(R.id.vlist);
      // Passing null removes the row dividers.
      this.listView.getRefreshableView().setDivider((Drawable)null);
      this.adapter = new UsersAdapter(this);
      this.listView.setAdapter(this.adapter);
   }

   public void onResume() {
      super.onResume();
      if (this.entry != null) {
         // Fetches only when the entry has no child entries. The callback is created on the first
         // such resume and takes the current URL on every fetch.
         if (this.entry.content == null || this.entry.content.entries == null || this.entry.content.entries.size() == 0) {
            String firstUrl = this.entry.url;
            if (this.userEntryCallback == null) {
               this.userEntryCallback = new UserEntryCallback(firstUrl);
            }
            this.userEntryCallback.url = firstUrl;

            DeezerEntry cached = null;
            this.showLoadingView();
            // fetchEntry returns a value right away, possibly null, and also reports later through
            // the callback. Applying that value with isFirst true keeps the loading view shown if
            // it is empty.
            cached = DeezerApi.fetchEntry(firstUrl, this.userEntryCallback);
            this.applyEntries(cached, true);
         }
      }
   }

   class UsersAdapter extends AdapterListeners {
      List entries;
      private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);

      UsersAdapter(Fragment cxt) {
         super(cxt);
      }

      public void setEntries(List entries) {
         this.entries = entries;
         this.notifyDataSetChanged();
      }

      /**
       * Zero until setEntries runs.
       */
      public int getCount() {
         return this.entries == null ? 0 : this.entries.size();
      }

      public View getView(final int position, View view, ViewGroup par) {
         TextView name = null;
         // New rows store their title TextView as the tag, so recycled rows skip findViewById.
         if (view == null) {
            view = this.inflater.inflate(R.layout.rhapsody_menu_item1, (ViewGroup)null);
            name = (TextView)view.findViewById(R.id.tv_name);
            view.setTag(name);
         } else {
            name = (TextView)view.getTag();
         }

         name.setText(((DeezerEntry) this.entries.get(position)).title);
         name.setTextColor(ThemeColors.titleTextColor);
         // The listener is rebound on every call so a recycled row reports its current position.
         // It passes the adapter's own list, so the tap handler reads the same data that is shown.
         view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               if (UsersAdapter.this.onItemClickListener != null) {
                  UsersAdapter.this.onItemClickListener.onItemClick(position, UsersAdapter.this.entries);
               }

            }
         });
         return view;
      }
   }
}
