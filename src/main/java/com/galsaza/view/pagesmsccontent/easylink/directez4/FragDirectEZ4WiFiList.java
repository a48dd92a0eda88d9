/*
 * Shows the Wi-Fi networks a selected speaker can see, as one step of the direct EZ4 linking flow,
 * and lets the user pick one before continuing. The scan list comes either from a shared view
 * model cache or from a device scan with retries, then is filtered, sorted and shown with the
 * network the speaker knows already preselected. The main-looper handler is the meeting point:
 * message 0 ends a pull-to-refresh and message 1 closes the loading dialog. The chosen item is
 * kept in LinkDeviceAddActivity.selectedApScanItem, which later steps read; an open network skips
 * the password step.
 */
package com.galsaza.view.pagesmsccontent.easylink.directez4;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.WifiScanAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.WiFiUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.LoadingDialog3;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.FragOtherNetwork;
import com.galsaza.view.pagesmsccontent.easylink.hiddenssid.viewModel.APViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import logging.Logger2;

import app.resources3.ResourceUtils;

import app.resources3.ViewUtils;

import config.ThemeColors;

import veltefen.DeviceSourceLabels;

public class FragDirectEZ4WiFiList extends FragDirectLinkBase {
   View rootView;
   TextView tvLabel;
   ListView listView;
   WifiScanAdapter apAdapter;
   Button continueButton;
   RefreshLayout refreshLayout;
   DeviceItem deviceItem = null;
   boolean refreshing = false;
   /**
    * Decoded SSID of the network to preselect, set by requestApList from the chosen item or from
    * the speaker's current essid.
    */
   private String ssid = "";
   LoadingDialog3 loadingDialog = null;
   TextView tvOtherNetwork;
   private APViewModel viewModel;

   /**
    * Bound to the main looper, so both messages touch views on the UI thread whatever thread sends
    * them.
    */
   private Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch(msg.what) {
            case 0:
               refreshing = false;
               if (refreshLayout != null) {
                  refreshLayout.setRefreshing(false);
               }
               break;
            case 1:
               if (loadingDialog != null && loadingDialog.isShowing()) {
                  loadingDialog.dismiss();
               }
         }
      }
   };

   /**
    * Checks and scrolls to every adapter row whose decoded SSID, quotes stripped, equals the
    * stored one; if several match, the last one is left as the static selection.
    */
   private void selectConnectedAp() {
      List<ApScanItem> apScanItemList = ((WifiScanAdapter)this.listView.getAdapter()).getScanResults();

      for(ApScanItem apScanItem : apScanItemList) {
         String decSsid = ByteStringUtils.decodeHexString(apScanItem.SSID);
         if (this.ssid != null
            && WAApplication.stripQuotes(ByteStringUtils.decodeHexString(this.ssid))
               .equals(WAApplication.stripQuotes(decSsid))) {
            LinkDeviceAddActivity.selectedApScanItem = apScanItem;
            int index = apScanItemList.indexOf(apScanItem);
            View listViewCellTop = this.listView.getChildAt(0);
            // Keeps the first visible row's pixel offset so the jump to the match does not shift
            // the list by a partial row.
            int top = listViewCellTop == null ? 0 : listViewCellTop.getTop();
            this.listView.setItemChecked(index, true);
            this.listView.setSelectionFromTop(index, top);
         }
      }
   }

   private void updateContinueButton() {
      // The button background is tinted with progressColor and seekBarColor, one per state of the
      // color list.
      ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
      Drawable shapeDrawble = this.getResources().getDrawable(R.drawable.btn_background);
      Drawable wrapDrawable = ResourceUtils.wrapDrawable(shapeDrawble);
      if (csl != null) {
         wrapDrawable = ResourceUtils.tintDrawable(wrapDrawable, csl);
      }

      if (wrapDrawable != null && this.continueButton != null) {
         // Bounds come from the untinted source drawable's minimum size, since the wrapped copy
         // may report none.
         wrapDrawable.setBounds(0, 0, shapeDrawble.getMinimumWidth(), shapeDrawble.getMinimumHeight());
         this.continueButton.setBackground(wrapDrawable);
         this.continueButton.setTextColor(ThemeColors.menuTextColor);
      }
   }

   /**
    * Returns the first index whose decoded SSID equals the decoded argument, or whose raw argument
    * equals the decoded item SSID; -1 for a null or empty list or no match.
    */
   private int findApIndex(List<ApScanItem> list, String ssid) {
      if (list != null && list.size() != 0) {
         for(int i = 0; i < list.size(); ++i) {
            ApScanItem item = list.get(i);
            String s1 = ByteStringUtils.decodeHexString(ssid);
            String s2 = ByteStringUtils.decodeHexString(item.SSID);
            if (s1.equals(s2) || TextUtils.equals(ssid, s2)) {
               return i;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   private void reloadApList() {
      this.requestApList(false);
   }

   /**
    * Sets refreshing before the reload so requestApList takes its reconnect-check branch; the 500
    * ms delay runs the reload on the main handler.
    */
   private void onPullRefresh() {
      this.refreshing = true;
      this.handler.postDelayed(() -> this.reloadApList(), 500L);
   }

   private void onOtherNetworkClick(View ignored) {
      if (this.getActivity() == null) {
         return;
      }

      ((LinkDeviceAddActivity)this.getActivity()).replaceFragment(new FragOtherNetwork(), true);
   }

   /**
    * Stores the tapped item globally and marks its row, so onContinueClick sees a selected
    * position other than -1.
    */
   private void onApItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      WifiScanAdapter adapter = (WifiScanAdapter)this.listView.getAdapter();
      LinkDeviceAddActivity.selectedApScanItem = adapter.getScanResults().get(position);
      adapter.setSelectedPosition(position);
      adapter.notifyDataSetChanged();
   }

   /**
    * Nothing happens until a row is selected. The phone must still be on the network named by
    * LinkDeviceAddActivity.savedPassword, or a reconnect tip is shown and the step stays put.
    */
   private void onContinueClick(View view) {
      if (this.apAdapter.getSelectedPosition() != -1) {
         if (this.getActivity() == null) {
            return;
         }

         String ssid = WiFiUtils.getCurrentSsid();
         if (!LinkDeviceAddActivity.savedPassword.equals(ssid)) {
            String str = ResourceUtils.getString("adddevice_Please_reconnect");
            str = str + " " + LinkDeviceAddActivity.savedPassword + " ";
            str = str + ResourceUtils.getString("adddevice_to_continue_configure_process");
            WAApplication.instance.showDialogTip(this.getActivity(), true, str);
            return;
         }

         // Only Encry exactly "NONE" skips the password page; the placeholder built in
         // handleApList has Encry "", so it leads to the password step. currentDevice's name is
         // preferred over selectedDevice's.
         if (LinkDeviceAddActivity.selectedApScanItem.Encry.equals("NONE")) {
            if (WAApplication.instance.currentDevice != null) {
               ((LinkDeviceAddActivity)this.getActivity()).wifiPasswordText = WAApplication.instance.currentDevice.Name;
            } else {
               ((LinkDeviceAddActivity)this.getActivity()).wifiPasswordText =
                  WAApplication.instance.selectedDevice.Name;
            }

            ((LinkDeviceAddActivity)this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_CONNECTING);
         } else {
            ((LinkDeviceAddActivity)this.getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECTEZ4_INPUT_WIFI_PASSWORD);
         }
      }
   }

   /**
    * Setting the adapter again rebuilds the rows before selectConnectedAp looks up child views and
    * checks one.
    */
   private void refreshListView() {
      this.listView.setAdapter(this.apAdapter);
      this.selectConnectedAp();
   }

   /**
    * Runs on the main handler. It mutates the passed list in place by inserting at index 0, then
    * builds the shown list from a filtered copy.
    */
   private void handleApList(List<ApScanItem> list, String ssid) {
      this.setListVisible(true);

      int i;
      for(i = 0; i < list.size(); ++i) {
         if (ssid.equals(ByteStringUtils.decodeHexString(list.get(i).SSID))) {
            break;
         }
      }

      // The current SSID was not in the scan result, so it is put at the top of the list.
      if (i >= list.size() && ssid != null && ssid.length() > 0) {
         ApScanItem item = new ApScanItem();
         item.SSID = ssid;
         item.BSSID = "00:00:00:00:00:01";
         item.RSSI = 100;
         item.Channel = 1;
         item.Auth = "OPEN";
         item.Encry = "";
         list.add(0, item);
      }

      List<ApScanItem> tempList = new ArrayList();

      ApScanItem temp;
      for(i = 0; i < list.size(); ++i) {
         temp = list.get(i);
         ByteStringUtils.decodeHexString(list.get(i).SSID);
         // Entries whose BSSID NetworkUtils3.isDeviceMac accepts are dropped from the shown list.
         if (!NetworkUtils3.isDeviceMac(list.get(i).BSSID)) {
            tempList.add(temp);
         }
      }

      temp = null;
      ApScanItem[] items = tempList.toArray(new ApScanItem[0]);

      // Sort by signal strength, then by SSID.
      for(i = 0; i < items.length; ++i) {
         for(int j = i; j <= items.length - 1; ++j) {
            if (items[i].RSSI < items[j].RSSI) {
               temp = items[i];
               items[i] = items[j];
               items[j] = temp;
               temp = null;
            } else if (items[i].RSSI == items[j].RSSI && items[i].SSID.compareTo(items[j].SSID) < 0) {
               temp = items[j];
               items[j] = items[i];
               items[i] = temp;
               temp = null;
            }
         }
      }

      this.apAdapter.setScanResults(Arrays.asList(items));
      this.apAdapter.setCurrentSsid(ssid);
      // The selected position comes from the sorted list, so it matches the row order the adapter
      // will show.
      this.apAdapter.setSelectedPosition(this.findApIndex(this.apAdapter.getScanResults(), ssid));
      Activity acts = (Activity)this.listView.getContext();
      acts.runOnUiThread(() -> this.refreshListView());
      // Sent after the refresh is queued, so the loading dialog closes once the list is ready.
      this.handler.sendEmptyMessage(1);
   }

   /**
    * The SSID to preselect is the chosen item's SSID when non-empty, else the speaker's essid,
    * decoded in both cases. A pull refresh first checks the phone's Wi-Fi; a normal load uses a
    * non-empty cached view model list without scanning, else shows the dialog and scans.
    */
   private void requestApList(boolean isStart) {
      if (WAApplication.instance.selectedDevice == null) {
         // Without a selected device no scan runs; only the loading dialog is closed.
         this.handler.sendEmptyMessage(1);
      } else {
         String ssid = LinkDeviceAddActivity.selectedApScanItem != null
            ? LinkDeviceAddActivity.selectedApScanItem.SSID
            : "";
         if (TextUtils.isEmpty(ssid)) {
            this.ssid = WAApplication.instance.selectedDevice.devStatus.essid;
         } else {
            this.ssid = ssid;
         }

         this.ssid = ByteStringUtils.decodeHexString(this.ssid);
         if (this.refreshing) {
            ssid = WiFiUtils.getCurrentSsid();
            // On mismatch the spinner is stopped through message 0 and no scan is started.
            if (!LinkDeviceAddActivity.savedPassword.equals(ssid)) {
               ssid = ResourceUtils.getString("adddevice_Please_reconnect");
               ssid = ssid + " " + LinkDeviceAddActivity.savedPassword + " ";
               ssid = ssid + ResourceUtils.getString("adddevice_to_continue_configure_process");
               WAApplication.instance.showDialogTip(this.getActivity(), true, ssid);
               this.handler.sendEmptyMessage(0);
               return;
            }
         } else {
            List<ApScanItem> dataList = (List<ApScanItem>)this.viewModel.getApList().getValue();
            if (dataList != null && !dataList.isEmpty()) {
               this.processApListAsync(this.ssid, dataList);
               return;
            }

            this.loadingDialog.show();
         }

         this.fetchApList();
      }
   }

   /**
    * Message 0 is queued before the posted work on the same main looper, so the refresh state
    * clears first.
    */
   private void processApListAsync(String ssid, List<ApScanItem> dataList) {
      this.handler.sendEmptyMessage(0);
      this.handler.post(() -> this.handleApList(dataList, ssid));
   }

   private void fetchApList() {
      Logger2.info("DirectConnect", "FragDirectEZ4WiFiList:loadApList:loadApList ++++");
      DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, new DeviceSettingAction.ApScanCallback() {
         // Counts consecutive failures for this callback; a success resets it.
         private int attemptCount = 0;

         @Override
         public void onSuccess(String data, List<ApScanItem> dataList) {
            Logger2.info("DirectConnect", "FragDirectEZ4WiFiList:onSuccess:wlanGetApListEx=" + dataList);
            this.attemptCount = 0;
            if (FragDirectEZ4WiFiList.this.handler != null && FragDirectEZ4WiFiList.this.getActivity() != null) {
               // A non-empty result is handled only while ssid is non-null; an empty one stops the
               // spinner, closes the dialog and checks the phone's Wi-Fi.
               if (dataList != null && dataList.size() > 0) {
                  if (FragDirectEZ4WiFiList.this.ssid != null) {
                     FragDirectEZ4WiFiList.this.processApListAsync(FragDirectEZ4WiFiList.this.ssid, dataList);
                  }
               } else {
                  FragDirectEZ4WiFiList.this.handler.sendEmptyMessage(0);
                  FragDirectEZ4WiFiList.this.handler.sendEmptyMessage(1);
                  String s = WiFiUtils.getCurrentSsid();
                  if (!LinkDeviceAddActivity.savedPassword.equals(s)) {
                     s = ResourceUtils.getString("adddevice_Please_reconnect") +
                              " " +
                              LinkDeviceAddActivity.savedPassword +
                              " " +
                              ResourceUtils.getString("adddevice_to_continue_configure_process");
                     WAApplication.instance.showDialogTip(FragDirectEZ4WiFiList.this.getActivity(), true, s);
                     FragDirectEZ4WiFiList.this.handler.sendEmptyMessage(0);
                  }
               }
            }
         }

         @Override
         public void onFailure(Throwable e) {
            Logger2.error("DirectConnect", "FragDirectEZ4WiFiList:onFailed:wlanGetApListEx Failed: " + e);
            if (FragDirectEZ4WiFiList.this.handler != null || FragDirectEZ4WiFiList.this.getActivity() != null) {
               // Retry the scan a few times before giving up.
               if (this.attemptCount <= 3) {
                  ++this.attemptCount;

                  try {
                     Thread.sleep(2000L);
                  } catch (InterruptedException ie) {
                     ie.printStackTrace();
                  }

                  // Passes this same callback back in, so attemptCount carries over between
                  // retries.
                  DeviceSettingAction.scanApList(WAApplication.instance.selectedDevice, this);
               } else {
                  // Posted so that hiding the list and clearing the spinner and dialog happen on
                  // the main thread.
                  FragDirectEZ4WiFiList.this.handler.post(() -> this.finishLoading());
               }
            }
         }

         private void finishLoading() {
            FragDirectEZ4WiFiList.this.setListVisible(false);
            FragDirectEZ4WiFiList.this.handler.sendEmptyMessage(0);
            FragDirectEZ4WiFiList.this.handler.sendEmptyMessage(1);
         }
      });
   }

   private void setListVisible(boolean visible) {
      // INVISIBLE keeps the layout space, so the rest of the page does not move when the list
      // hides.
      this.refreshLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
   }

   /**
    * Needs initView to have run first, since it reads the views found there; only refreshLayout is
    * null-checked.
    */
   public void bindSlots() {
      if (this.refreshLayout != null) {
         this.refreshLayout.setOnRefreshListener(() -> this.onPullRefresh());
      }

      this.tvOtherNetwork.setOnClickListener(v -> this.onOtherNetworkClick(v));
      this.listView.setOnItemClickListener((parent, view, position, id) -> this.onApItemClick(parent, view, position, id));
      this.continueButton.setOnClickListener(v -> this.onContinueClick(v));
   }

   /**
    * updateTheme runs after the label color is set, so its colors are the ones left on screen.
    */
   public void initUtils() {
      this.deviceItem = WAApplication.instance.selectedDevice;
      if (this.tvLabel != null) {
         this.tvLabel.setTextColor(ThemeColors.cardBackgroundColor);
      }

      this.updateTheme();
      this.updateContinueButton();
   }

   /**
    * Looks up views from rootView, sets texts, creates the adapter once, and starts the first list
    * load, which needs loadingDialog from onCreate.
    */
   public void initView() {
      this.tvLabel = (TextView)this.rootView.findViewById(R.id.tv_label1);
      this.listView = (ListView)this.rootView.findViewById(R.id.vlist);
      this.continueButton = (Button)this.rootView.findViewById(R.id.btn_continue);
      this.refreshLayout = (RefreshLayout)this.rootView.findViewById(R.id.swipe_layout);
      this.tvOtherNetwork = (TextView)this.rootView.findViewById(R.id.other_network);
      this.showPrevViewInVisible(this.rootView, false);
      this.showNextViewInVisible(this.rootView, false);
      this.setHeaderTitle(this.rootView, DeviceSourceLabels.normalizeSourceName("adddevice_Speaker_network"));
      this.continueButton.setText(ResourceUtils.getString("adddevice_Continue"));
      if (this.tvOtherNetwork != null) {
         this.tvOtherNetwork.setText(ResourceUtils.getString("newadddevice_Other_Network"));
      }

      if (this.apAdapter == null) {
         this.apAdapter = new WifiScanAdapter(this.getActivity());
      }

      if (this.tvLabel != null) {
         ViewUtils.setText(this.tvLabel, ResourceUtils.getString("adddevice_Please_choose_from_the_list_of_available_networks"), Typeface.NORMAL);
      }

      this.requestApList(true);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Dialog and view model are made here because onCreate precedes onCreateView, where
      // requestApList first uses both; the view model is scoped to the activity, so other
      // fragments share its AP list.
      this.loadingDialog = new LoadingDialog3(this.getActivity(), R.style.CustomDialog);
      this.loadingDialog.setMessage(ResourceUtils.getString("adddevice_Loading____"), ThemeColors.hintTextColor);
      ViewModelProvider viewModelProvider = new ViewModelProvider(this.getActivity());
      this.viewModel = viewModelProvider.get(APViewModel.class);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflated view is kept and reused, but initView, bindSlots and initUtils run on every
      // call, so listeners are set again and a fresh list load starts each time.
      if (this.rootView == null) {
         this.rootView = inflater.inflate(R.layout.frag_directez4_wifi_list, null);
      }

      this.initView();
      this.bindSlots();
      this.initUtils();
      this.bindSlots4StepPrevNext(this.rootView);
      return this.rootView;
   }

   public void updateTheme() {
      // Does nothing before the root view exists; after that it assumes tvLabel, tvOtherNetwork
      // and continueButton were all found.
      if (this.rootView != null) {
         this.tvLabel.setTextColor(ThemeColors.subtextColor);
         this.tvOtherNetwork.setTextColor(ThemeColors.highlightColor);
         this.continueButton.setTextColor(ThemeColors.menuTextColor);
         Drawable shapeDrawble = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
         Drawable wrapDrawable = ResourceUtils.wrapDrawable(shapeDrawble);
         ColorStateList csl = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
         wrapDrawable = ResourceUtils.tintDrawable(wrapDrawable, csl);
         if (wrapDrawable != null) {
            this.continueButton.setBackground(wrapDrawable);
         }

         this.applyStepTheme(this.rootView);
      }
   }
}
