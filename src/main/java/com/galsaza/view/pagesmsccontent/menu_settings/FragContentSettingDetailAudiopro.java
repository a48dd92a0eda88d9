/*
 * Shows a settings page whose list holds one expanded group of main-menu music sources the user
 * can switch on or off, followed by footer rows for app version, feedback, FAQ and, when
 * configured, a lock-screen widget switch. onCreateView inflates the layout and then runs
 * initView, bindSlots and initUtils in that order, since each later step uses views or the adapter
 * set by an earlier one. Toggling a source sets pendingChange, saves the open states and asks
 * MenuSlideModel to refresh. pendingChange is cleared 1.5 s after the last toggle, and until then
 * update ignores support-menu messages. The lock switch either flips LockManager directly or, on
 * newer Android, goes through the overlay permission screen and onActivityResult.
 */
package com.galsaza.view.pagesmsccontent.menu_settings;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.localmusic.menu.LocalMusicMenuAdapter;
import app.resources3.ResourceUtils;
import app.ui.pageheader.PageThemer;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.lock.LockManager;
import com.galsaza.lock.LockService;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.local_music.LocalMusicHelper;
import com.galsaza.model.local_music.LocalMusicItem;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.view.pagesdevcenter.local.FragQualityChooser;
import com.galsaza.view.pagesmsccontent.ContainerActivity;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragContentSettingDetailAudiopro extends FragTabBackBase {
   LinearLayout bgLayout = null;
   private ListView listView;
   /**
    * Rebuilt in place by buildItems; the adapter is given this same list object.
    */
   List<LocalMusicItem> items = new ArrayList();
   private TextView titleView = null;
   private Resources resources = null;
   private LocalMusicMenuAdapter adapter;
   View headerView;
   private Button backButton;
   private Button moreButton;
   /**
    * Created in the constructor, so posted runnables run on the looper of the thread that built
    * the fragment.
    */
   Handler handler;
   /**
    * True from a sub-item toggle until 1.5 s after the last commitChanges; while true, update
    * skips list rebuilds.
    */
   private boolean pendingChange = false;
   /**
    * The sub-item list last toggled, handed to LocalMusicHelper.saveOpenStates; null until the
    * first toggle.
    */
   private List selectedItems = null;
   LinearLayout contentLayout;
   private TextView feedbackName;
   private RelativeLayout feedbackItem;
   private View headBottomLine;
   /**
    * Only set when the lock-screen widget row is built and stays null otherwise, which is why
    * onActivityResult checks it.
    */
   Switch lockSwitch;

   public FragContentSettingDetailAudiopro() {
      this.handler = new Handler();
   }

   /**
    * Clears and refills items with a single group (type 0, expanded, visible) whose sub-items are
    * the stored main items, so repeated calls from update never stack duplicate groups.
    */
   private void buildItems() {
      if (this.items != null) {
         this.items.clear();
      }

      List mainItems = LocalMusicHelper.loadMainItems(this.getActivity());
      DeviceItem device = WAApplication.instance.currentDevice;
      // The Alexa entry is added only when a device is selected, the device reports Alexa support
      // and the app config allows it. Its Key of 100 is how onSubItemClick tells it apart.
      if (device != null && device.devStatus.isSupportAmazonAlexa() && AppConfig.amazonAlexaEnabled) {
         MainItem alexaItem = new MainItem();
         alexaItem.Name = ResourceUtils.getString("Amazon Alexa");
         alexaItem.icon_ID = R.drawable.icon_browse_muzo2_alexa;
         // Without an activity, bOpen keeps whatever MainItem starts with, since the stored Alexa
         // state is read through the activity.
         if (this.getActivity() != null) {
            alexaItem.bOpen = LocalMusicHelper.isAlexaEnabled(this.getActivity());
         }

         alexaItem.Key = 100;
         mainItems.add(alexaItem);
      }

      LocalMusicItem group = new LocalMusicItem();
      group.type = 0;
      group.expanded = true;
      group.visible = true;
      group.title = ResourceUtils.getString("setting_Select_to_display_on_main_");
      group.subItems = mainItems;
      this.items.add(group);
   }

   /**
    * Returns an empty list instead of null when nothing has been toggled yet, so saveOpenStates
    * always receives a list.
    */
   private List getSelectedItems() {
      ArrayList emptyList = new ArrayList();
      List selected = this.selectedItems;
      if (selected == null) {
         selected = emptyList;
      }

      return selected;
   }

   /**
    * Request code 100 is what onActivityResult matches; below API 26 the intent also names this
    * app's package.
    */
   private void requestOverlayPermission() {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         this.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION"), 100);
      } else {
         Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
         intent.setData(Uri.parse("package:" + WAApplication.instance.getPackageName()));
         this.startActivityForResult(intent, 100);
      }
   }

   /**
    * Runs from initUtils after initView, since it needs listView and resources. Footers appear in
    * the order they are added: a spacer, app version, feedback, FAQ, then the optional lock row.
    */
   private void updateTheme() {
      this.bgLayout.setBackgroundColor(this.resources.getColor(R.color.black));
      if (this.headBottomLine != null) {
         this.headBottomLine.setVisibility(View.VISIBLE);
         this.headBottomLine.setAlpha(0.1F);
         this.headBottomLine.setBackgroundColor(ThemeColors.titleTextColor);
      }

      // Spacer row: the layout is reused with its line and text gone and its image invisible, so
      // it only adds blank height above the version row.
      View spacerView = LayoutInflater.from(this.getActivity()).inflate(R.layout.app_version_layout, (ViewGroup)null);
      spacerView.findViewById(R.id.line).setVisibility(View.GONE);
      TextView spacerName = (TextView)spacerView.findViewById(R.id.vname);
      spacerName.setText(ResourceUtils.getString(""));
      spacerName.setVisibility(View.GONE);
      ((ImageView)spacerView.findViewById(R.id.vimg)).setVisibility(View.INVISIBLE);
      this.listView.addFooterView(spacerView);
      View versionView = LayoutInflater.from(this.getActivity()).inflate(R.layout.app_version_layout, (ViewGroup)null);
      View versionLine = versionView.findViewById(R.id.line);
      versionView.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_20_FFFFFF));
      if (versionLine != null) {
         // The version row hides its separator but keeps its space; the feedback and FAQ rows
         // below show theirs at 10% opacity.
         versionLine.setVisibility(View.INVISIBLE);
         versionLine.setAlpha(0.1F);
         versionLine.setBackgroundColor(ThemeColors.titleTextColor);
      }

      TextView versionName = (TextView)versionView.findViewById(R.id.vname);
      if (versionName != null) {
         versionName.setText(ResourceUtils.getString("setting_App_Version"));
      }

      // Opens the app version page in ContainerActivity, passing the current device's UUID when
      // one is selected.
      versionView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent(FragContentSettingDetailAudiopro.this.getActivity(), ContainerActivity.class);
            intent.putExtra("FRAGMENT_TAG", "app_version");
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device != null) {
               intent.putExtra("Device_UUID", device.uuid);
            }

            FragContentSettingDetailAudiopro.this.getActivity().startActivity(intent);
         }
      });
      this.listView.addFooterView(versionView);
      View feedbackView = LayoutInflater.from(this.getActivity()).inflate(R.layout.app_version_layout, (ViewGroup)null);
      View feedbackLine = feedbackView.findViewById(R.id.line);
      feedbackView.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_20_FFFFFF));
      if (feedbackLine != null) {
         feedbackLine.setVisibility(View.VISIBLE);
         feedbackLine.setAlpha(0.1F);
         feedbackLine.setBackgroundColor(ThemeColors.titleTextColor);
      }

      TextView feedbackLabel = (TextView)feedbackView.findViewById(R.id.vname);
      if (feedbackLabel != null) {
         feedbackLabel.setText(ResourceUtils.getString("setting_Send_us_feedback"));
      }

      // Sends the same intent as the header feedback item wired in bindSlots.
      feedbackView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent(FragContentSettingDetailAudiopro.this.getActivity(), ContainerActivity.class);
            intent.putExtra("FRAGMENT_TAG", "send_us_deedback");
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device != null) {
               intent.putExtra("Device_UUID", device.uuid);
            }

            FragContentSettingDetailAudiopro.this.getActivity().startActivity(intent);
         }
      });
      this.listView.addFooterView(feedbackView);
      View faqView = LayoutInflater.from(this.getActivity()).inflate(R.layout.app_version_layout, (ViewGroup)null);
      View faqLine = faqView.findViewById(R.id.line);
      faqView.setBackgroundColor(WAApplication.appResources.getColor(R.color.color_20_FFFFFF));
      if (faqLine != null) {
         faqLine.setVisibility(View.VISIBLE);
         faqLine.setAlpha(0.1F);
         faqLine.setBackgroundColor(ThemeColors.titleTextColor);
      }

      TextView faqName = (TextView)faqView.findViewById(R.id.vname);
      if (faqName != null) {
         faqName.setText(ResourceUtils.getString("setting_FAQ"));
      }

      faqView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent(FragContentSettingDetailAudiopro.this.getActivity(), ContainerActivity.class);
            // The FAQ page gets its title and URL in the intent rather than a device UUID.
            intent.putExtra("FRAGMENT_TAG", "app pre FAQ");
            intent.putExtra("header_title", ResourceUtils.getString("setting_FAQ"));
            intent.putExtra("faq_url", "https://www.speakervendor.example/en/faq/");
            FragContentSettingDetailAudiopro.this.getActivity().startActivity(intent);
         }
      });
      this.listView.addFooterView(faqView);
      if (AppConfig.lockScreenWidgetEnabled) {
         View lockView = LayoutInflater.from(this.getActivity()).inflate(R.layout.item_localmenu_setting, (ViewGroup)null);
         TextView lockName = (TextView)lockView.findViewById(R.id.vname);
         if (lockName != null) {
            lockName.setText(ResourceUtils.getString("Lock screen widget"));
         }

         // The switch starts from LockManager's stored state. Its track is tinted with a state
         // list built from the hint and accent colours, and falls back to the plain drawable when
         // no colour list is made.
         this.lockSwitch = (Switch)lockView.findViewById(R.id.vonoff);
         if (this.lockSwitch != null) {
            Drawable trackDrawable = ResourceUtils.getDrawable(WAApplication.instance, 0, "global_switch_track");
            ColorStateList trackColors = ResourceUtils.createColorStateList(ThemeColors.hintTextColor, ThemeColors.accentColor);
            Drawable tintedTrack = trackDrawable;
            if (trackColors != null) {
               tintedTrack = ResourceUtils.tintDrawableWithStates(trackDrawable, trackColors);
            }

            if (tintedTrack != null) {
               this.lockSwitch.setTrackDrawable(tintedTrack);
            }

            this.lockSwitch.setChecked(LockManager.getInstance().isLockEnabled());
            this.lockSwitch.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  // Above API 28 the user is sent to the overlay permission screen, and the lock
                  // state is decided in onActivityResult. Otherwise the stored flag is negated and
                  // both the switch and LockManager take the new value, so the switch follows the
                  // stored state rather than its own toggle.
                  if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                     FragContentSettingDetailAudiopro.this.requestOverlayPermission();
                  } else {
                     boolean enabled = LockManager.getInstance().isLockEnabled();
                     FragContentSettingDetailAudiopro.this.lockSwitch.setChecked(enabled ^ true);
                     LockManager.getInstance().setLockEnabled(enabled ^ true);
                  }

               }
            });
         }

         this.listView.addFooterView(lockView);
      }

      // Removes the list's dividers; rows draw their own separator lines.
      this.listView.setDivider((Drawable)null);
   }

   /**
    * When a toggle is pending, it drops every queued handler callback, including an earlier reset
    * and any rebuild posted by update, then saves the open states and refreshes sources. The reset
    * below is queued again, so the 1.5 s window restarts with each toggle: toggles at 0 ms and
    * 1000 ms keep pendingChange true until 2500 ms.
    */
   public void commitChanges() {
      if (this.pendingChange) {
         this.handler.removeCallbacksAndMessages((Object)null);
         LocalMusicHelper.saveOpenStates(this.getActivity(), this.getSelectedItems());
         MenuSlideModel.getInstance().refreshMusicSources(false);
      }

      this.handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            FragContentSettingDetailAudiopro.this.pendingChange = false;
         }
      }, 1500L);
   }

   /**
    * Needs feedbackItem, backButton, moreButton and adapter from initView, which onCreateView runs
    * first.
    */
   @Override
   public void bindSlots() {
      this.feedbackItem.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Intent intent = new Intent(FragContentSettingDetailAudiopro.this.getActivity(), ContainerActivity.class);
            intent.putExtra("FRAGMENT_TAG", "send_us_deedback");
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device != null) {
               intent.putExtra("Device_UUID", device.uuid);
            }

            FragContentSettingDetailAudiopro.this.getActivity().startActivity(intent);
         }
      });
      this.backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
         }
      });
      this.moreButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
         }
      });
      if (this.adapter != null) {
         this.adapter.setListener(new LocalMusicMenuAdapter.OnMenuActionListener() {
            @Override
            public void onGroupClick(int position) {
               // Group position 0 opens the app version page and 1 pushes FragQualityChooser into
               // the vfrag_setting container; other positions do nothing.
               if (position == 0) {
                  Intent intent = new Intent(FragContentSettingDetailAudiopro.this.getActivity(), ContainerActivity.class);
                  intent.putExtra("FRAGMENT_TAG", "app_version");
                  DeviceItem device = WAApplication.instance.currentDevice;
                  if (device != null) {
                     intent.putExtra("Device_UUID", device.uuid);
                  }

                  FragContentSettingDetailAudiopro.this.getActivity().startActivity(intent);
               } else if (position == 1) {
                  FragQualityChooser chooser = new FragQualityChooser();
                  FragmentNavigator.addFragment(FragContentSettingDetailAudiopro.this.getActivity(), R.id.vfrag_setting, chooser, true);
               }

            }

            @Override
            public void onSubItemClick(int position, List list) {
               // Set before the toggle so that commitChanges saves and update stops rebuilding the
               // list.
               FragContentSettingDetailAudiopro.this.pendingChange = true;
               MainItem item = (MainItem)list.get(position);
               // The Alexa entry flips the stored preference and then reads it back, so bOpen
               // shows what was stored. It needs an activity, and with none the click only marks a
               // pending change. Other entries flip bOpen in memory only, and commitChanges
               // persists it.
               if (item.Key == 100) {
                  if (FragContentSettingDetailAudiopro.this.getActivity() != null) {
                     boolean open = LocalMusicHelper.isAlexaEnabled(FragContentSettingDetailAudiopro.this.getActivity());
                     LocalMusicHelper.setAlexaEnabled(FragContentSettingDetailAudiopro.this.getActivity(), open ^ true);
                     item.bOpen = LocalMusicHelper.isAlexaEnabled(FragContentSettingDetailAudiopro.this.getActivity());
                  }
               } else {
                  item.bOpen ^= true;
               }

               FragContentSettingDetailAudiopro.this.selectedItems = list;
               FragContentSettingDetailAudiopro.this.commitChanges();
            }
         });
      }

   }

   @Override
   public void initPageView(View view) {
      (new PageThemer()).initPageView(view);
   }

   @Override
   public void initUtils() {
      this.updateTheme();
   }

   /**
    * Reads views from cview, so it must run after onCreateView inflates it. The title is set
    * twice, and the later content_Settings text is what shows.
    */
   @Override
   public void initView() {
      this.resources = WAApplication.instance.getResources();
      this.headBottomLine = this.cview.findViewById(R.id.vhead_btm_line);
      this.headerView = this.cview.findViewById(R.id.vheader);
      this.titleView = (TextView)this.cview.findViewById(R.id.vtitle);
      this.bgLayout = (LinearLayout)this.cview.findViewById(R.id.vbglayout);
      this.contentLayout = (LinearLayout)this.cview.findViewById(R.id.linearLayout1);
      this.listView = (ListView)this.cview.findViewById(R.id.vlist);
      this.backButton = (Button)this.cview.findViewById(R.id.vback);
      this.moreButton = (Button)this.cview.findViewById(R.id.vmore);
      this.feedbackName = (TextView)this.cview.findViewById(R.id.feedback_name);
      this.feedbackItem = (RelativeLayout)this.cview.findViewById(R.id.feedback_item);
      this.titleView.setText(ResourceUtils.getString("content_Add_More_Services"));
      if (this.feedbackName != null) {
         this.feedbackName.setText(ResourceUtils.getString("setting_Send_us_feedback"));
      }

      this.initPageView(this.cview.findViewById(R.id.vparentview));
      this.backButton.setVisibility(View.GONE);
      this.moreButton.setVisibility(View.GONE);
      this.moreButton.setBackgroundResource(R.drawable.select_icon_dev_drag_close);
      // Centres the title in the header.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      this.titleView.setLayoutParams(params);
      this.titleView.setText(ResourceUtils.getString("content_Settings"));
      // The adapter is attached before buildItems, and items are only pushed when the build
      // produced a group.
      this.adapter = new LocalMusicMenuAdapter(this.getActivity());
      this.listView.setAdapter(this.adapter);
      this.buildItems();
      if (this.items != null && !this.items.isEmpty()) {
         this.adapter.setItems(this.items);
         this.adapter.notifyDataSetChanged();
      }

   }

   /**
    * Handles only request 100 from requestOverlayPermission. Without overlay permission, a lock
    * that LockManager had marked as granted is turned off, its flags are cleared and LockService
    * is stopped. With permission, the grant is recorded and, if the widget is configured,
    * LockService starts and the switch and stored flag are turned on.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 100) {
         if (!Settings.canDrawOverlays(this.getActivity())) {
            if (AppConfig.lockScreenWidgetEnabled && LockManager.getInstance().isOverlayGranted()) {
               if (this.lockSwitch != null) {
                  this.lockSwitch.setChecked(false);
               }

               LockManager.getInstance().setLockEnabled(false);
               LockManager.getInstance().setOverlayGranted(false);
               this.getActivity().stopService(new Intent(this.getActivity(), LockService.class));
            }
         } else {
            LockManager.getInstance().setOverlayGranted(true);
            if (AppConfig.lockScreenWidgetEnabled && LockManager.getInstance().isOverlayGranted() && Settings.canDrawOverlays(WAApplication.instance.getApplicationContext())) {
               this.getActivity().startService(new Intent(this.getActivity(), LockService.class));
               if (this.lockSwitch != null) {
                  this.lockSwitch.setChecked(true);
               }

               LockManager.getInstance().setLockEnabled(true);
            }
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without a parent. The three init calls below depend on this order, as initUtils
      // adds footers to the list that initView found.
      this.cview = inflater.inflate(R.layout.act_add_more_services, (ViewGroup)null);
      this.initView();
      this.bindSlots();
      this.initUtils();
      return this.cview;
   }

   /**
    * Observer callback: only TYPE_SUPPORT_MENU messages rebuild the list, and only when no toggle
    * is pending, so a refresh arriving within 1.5 s of a toggle does not redraw the list being
    * edited.
    */
   @Override
   public void update(Observable observable, Object data) {
      if (this.handler != null) {
         if (this.adapter != null) {
            if (data != null) {
               if (data instanceof MessageMenuObject) {
                  if (((MessageMenuObject)data).getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
                     if (this.pendingChange) {
                        return;
                     }

                     // Posted to the handler so the rebuild and notifyDataSetChanged run on its
                     // looper thread; commitChanges can cancel it before it runs.
                     this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                           FragContentSettingDetailAudiopro.this.buildItems();
                           if (FragContentSettingDetailAudiopro.this.items != null && !FragContentSettingDetailAudiopro.this.items.isEmpty()) {
                              FragContentSettingDetailAudiopro.this.adapter.setItems(FragContentSettingDetailAudiopro.this.items);
                              FragContentSettingDetailAudiopro.this.adapter.notifyDataSetChanged();
                           }

                        }
                     });
                  }

               }
            }
         }
      }
   }
}
