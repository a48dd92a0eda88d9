/*
 * Shows the Wi-Fi networks that a BLE-connected device reports, lets the user pick one, and then
 * goes back or on to a password step. The list comes either from one injected through setApList
 * before the view is built, or from an asynchronous getApList request whose callback passes
 * results to refreshApList. From there uiHandler, bound to the main looper, stops the refresh
 * spinner, dismisses the loading dialog and runs showApList, which filters, sorts and binds the
 * entries. Message 2 then rebinds the adapter and highlights targetSsid. When
 * AppConfig.useBleReconnect is on, setDeviceInfo must be called before the view is created,
 * because requestWifiList reads deviceInfo.isConfigured().
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.content.res.ColorStateList;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lp.ble.entity.BleDevice2;
import com.lp.ble.manager.ApItem;
import com.lp.ble.manager.DeviceListCallback;
import com.lp.ble.manager.LpBleServiceManager;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.zalsabex.font.LPFontUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.AppConfig;
import config.ThemeColors;
import app.pridalix.WifiListAdapter;
import app.setup.ViewAdapter;
import reconnect.BleReconnector;
import logging.Logger2;
import app.resources3.ResourceUtils;

public class FragPridaLix3SelectNetwork extends FragPridaLix3Base implements ViewAdapter {
	TextView refreshView;
	public RefreshLayout swipeLayout;
	TextView labelView;
	ListView listView;
	Button okButton;
	/**
	 * Network chosen by a tap or by matching targetSsid; it is handed to the activity on OK and
	 * can still be null if nothing was picked.
	 */
	ApItem selectedAp;
	WifiListAdapter adapter;
	TextView otherNetworkView;
	/**
	 * Decides what OK does: true pops back to the previous screen, false opens the password step.
	 * Nothing in this class changes it, so callers set it.
	 */
	public boolean openNetwork = true;
	/**
	 * Hex-encoded SSID of the network to preselect, decoded with ByteStringUtils before any
	 * comparison.
	 */
	private String targetSsid = "";
	private BleDevice2 deviceInfo;
	/**
	 * Set while a swipe-to-refresh runs, so requestWifiList does not also show the loading dialog
	 * while the spinner is visible.
	 */
	private boolean refreshing = false;
	/**
	 * Prefilled network list; when it is non-empty at view creation it is shown directly and no
	 * request is sent.
	 */
	List<ApItem> apList = new ArrayList();

	/**
	 * Handler on the main looper so results from the BLE layer can post UI work: 0 ends the swipe
	 * spinner, 1 dismisses the loading dialog only while attached, and 2 rebinds the adapter and
	 * preselects targetSsid.
	 */
	android.os.Handler uiHandler = new android.os.Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case 0:
					refreshing = false;
					if(swipeLayout != null) {
						swipeLayout.setRefreshing(false);
					}
					break;
				case 1:
					if (getActivity() == null) return;
					dismissLoadingView();
					break;

				case 2:
					// Rebinding makes the ListView rebuild its rows before selectCurrentItem reads
					// the adapter back from the list.
					listView.setAdapter(adapter);
					selectCurrentItem();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Checks every network whose decoded SSID, with quotes stripped, equals the decoded
	 * targetSsid; if several match, the last one stays as selectedAp and sets the scroll position.
	 * A null targetSsid clears selectedAp instead.
	 */
	private void selectCurrentItem(){
		List<ApItem> list = ((WifiListAdapter) listView.getAdapter()).getNetworks();
		for(ApItem item : list){
			String ssid = ByteStringUtils.decodeHexString(item.getSsid());
			if(targetSsid != null){
				String targetSsidStr = ByteStringUtils.decodeHexString(targetSsid);
				if(WAApplication.stripQuotes(targetSsidStr).equals(WAApplication.stripQuotes(ssid))){
					selectedAp = item;
					int position = list.indexOf(item);
					View firstView = listView.getChildAt(0);
					// Keeps the current offset of the top row, so the selected row is scrolled
					// into that same spot.
					int top = (firstView == null) ? 0 : firstView.getTop();
					listView.setItemChecked(position,true);// 被选中，高亮显示
					listView.setSelectionFromTop(position, top);//关键代码，设置选中第pos项，并且将选中的项置顶
				}
			}else{
				selectedAp = null;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logTag = "FragBLELink3SelectNetwork";
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: initView finds the views and fills or requests the list, bindSlots
		// attaches listeners to those views, theming needs them too, and fonts are applied last.
		rootView = inflater.inflate(R.layout.frag_pridalix3_select_network, null);
		initView();
		bindSlots();
		initUtils();
		bindSlots4StepPrevNext(rootView);
		onLinkDeviceReady();
		return rootView;
	}

	public void setTargetSsid(String ssid) {
		targetSsid = ssid;
	}

	public void setApList(List apList) {
		this.apList = apList;
	}

	@Override
	public void bindSlots() {
		super.bindSlots();

		if(refreshView != null){
			refreshView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An explicit refresh shows the loading dialog; the swipe path below passes
					// false because its spinner is already showing.
					requestWifiList(true);
				}
			});
		}

		if(swipeLayout != null){
			swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Set before the 500 ms delay so that requestWifiList sees the swipe state;
					// message 0 clears it again.
					refreshing = true;
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							requestWifiList(false);
						}
					}, 500);
				}
			});
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Posted so the selection and redraw run on the main looper after the click
				// handler returns.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// position indexes the adapter's current networks, which hold the filtered
						// and sorted list.
						selectedAp = adapter.getNetworks().get(position);
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});

		if(okButton != null){
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((LinkDeviceAddActivity)getActivity()).setApItem(selectedAp);
					if(openNetwork){
						FragmentNavigator.popTopFragment(getActivity());
					}else{
						FragPridaLix3InputPWD frag = new FragPridaLix3InputPWD();
						frag.setDeviceInfo(deviceInfo);
						((LinkDeviceAddActivity)getActivity()).replaceFragment(frag,false);
					}
				}
			});
		}

		if(otherNetworkView != null){
			otherNetworkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Manual-entry path for a network missing from the list; replaceFragment gets
					// true here but false for the password step.
					FragPridaLix3OtherNetwork frag = new FragPridaLix3OtherNetwork();
					frag.setBleDevice(deviceInfo);
					((LinkDeviceAddActivity)getActivity()).replaceFragment(frag,true);
				}
			});
		}
	}



	@Override
	public View getAdaptRootView() {
		// Only the contentContainer subtree is returned for ViewAdapter; this is null before the
		// view exists.
		return rootView != null ? rootView.findViewById(R.id.contentContainer):null;
	}

	@Override
	public void initUtils() {
		super.initUtils();
		applyStepTheme(rootView);
		updateTheme();
	}

	@Override
	public void initView() {
		super.initView();

		refreshView = rootView.findViewById(R.id.tv_refresh);
		labelView = rootView.findViewById(R.id.tv_label1);
		listView = rootView.findViewById(R.id.vlist);
		okButton = rootView.findViewById(R.id.btn_ok);
		swipeLayout = rootView.findViewById(R.id.swipe_layout);
		otherNetworkView = rootView.findViewById(R.id.tv_other_network);

		// The adapter is attached empty so the list exists before either source fills it.
		adapter = new WifiListAdapter(getActivity());
		listView.setAdapter(adapter);

		setHeaderTitle(rootView, ResourceUtils.getString("newadddevice_Device_setup"));
		if(otherNetworkView != null){
			otherNetworkView.setText(ResourceUtils.getString("newadddevice_Other_Network"));
			otherNetworkView.setVisibility(View.VISIBLE);
		}

		if(labelView != null){
			labelView.setText(ResourceUtils.getString("adddevice_Please_choose_from_the_list_of_available_networks"));
		}

		if(AppConfig.showNextButton)
			setNextButtonArrow(rootView, true);
		else
			showNextViewInVisible(rootView, false);
		showHeaderTitleView(rootView, true);
		showPrevViewInVisible(rootView, true);

		// A list injected through setApList takes priority; otherwise a request goes out with the
		// loading dialog shown.
		if (apList == null || apList.size() == 0)
			requestWifiList(true);
		else
			refreshApList(targetSsid, apList);
	}

	@Override
	public void onLinkDeviceReady() {
		super.onLinkDeviceReady();
		if (AppConfig.useCustomFont) {
			FontManager.getInstance().applyFont(labelView, FontConfig.getInstance().getBoldFont());
			FontManager.getInstance().applyFont(refreshView, FontConfig.getInstance().getBoldFont());
			FontManager.getInstance().applyFont(okButton, FontConfig.getInstance().getRegularFont());
			FontManager.getInstance().applyFont(otherNetworkView, FontConfig.getInstance().getRegularFont());
		} else {
			LPFontUtils.getInstance().applyTextStyle(labelView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
			LPFontUtils.getInstance().applyTextStyle(refreshView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
			LPFontUtils.getInstance().applyTextStyle(okButton, LPFontUtils.LP_Enum_Text_Type.Text_Button);
			LPFontUtils.getInstance().applyTextStyle(otherNetworkView, LPFontUtils.LP_Enum_Text_Type.Text_Body_Normal);
		}
	}

	private void updateTheme() {
		// 设置主文本颜色
		if (labelView != null) {
			labelView.setTextColor(ThemeColors.cardBackgroundColor);
		}
		if (refreshView != null) {
			refreshView.setTextColor(ThemeColors.cardBackgroundColor);
		}
		if (otherNetworkView != null) {
			otherNetworkView.setTextColor(ThemeColors.highlightColor);
		}
		// The button background is btn_background tinted with the progress and seek-bar colors. It
		// is applied only when useBackgroundDrawable is set, while the text color is always
		// applied.
		ColorStateList colorStateList = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor);
		Drawable drawable = getResources().getDrawable(R.drawable.btn_background);
		drawable = ResourceUtils.wrapDrawable(drawable);
		if (colorStateList != null) {
			drawable = ResourceUtils.applyTint(drawable, colorStateList);
		}
		if (drawable != null && okButton != null) {
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			if(AppConfig.useBackgroundDrawable) {
				okButton.setBackground(drawable);
			}
			okButton.setTextColor(ThemeColors.menuTextColor);
		}
	}

	@Override
	public void onClickPrev() {
		super.onClickPrev();
		if(uiHandler != null){
			// Drops pending messages and delayed requests so none of them reach the views of a
			// fragment being popped.
			uiHandler.removeCallbacksAndMessages(null);
		}
		if (getActivity() != null) {
			FragmentNavigator.popTopFragment(getActivity());
		}
	}

	/**
	 * Returns the first index whose decoded SSID equals the decoded argument, or -1 for a null or
	 * empty list or no match. For example, a target at positions 2 and 5 gives 2.
	 */
	private int indexOfSsid(List<ApItem> list, String bssid) {
		int index = -1;
		if (list == null)
			return index;
		if (list.size() == 0)
			return index;
		for (int i = 0; i < list.size(); i++) {
			ApItem wifi = list.get(i);
			String strSSID1 = ByteStringUtils.decodeHexString(bssid);
			String strSSID2 = ByteStringUtils.decodeHexString(wifi.getSsid());
			if (strSSID1.equals(strSSID2)) {
				return i;
			}
		}
		return index;
	}

	/**
	 * Counts consecutive failures; any success resets it to 0.
	 */
	private int retryCount = 0;
	/**
	 * showLoading shows a loading dialog with a 45-second timeout unless a swipe refresh is
	 * already running. BleReconnector is asked only when AppConfig.useBleReconnect is on and the
	 * device is already configured; every other case asks LpBleServiceManager.
	 */
	private void requestWifiList(boolean showLoading) {
		if(!refreshing && showLoading){
			showLoadingView(45000, ResourceUtils.getString("adddevice_Loading____"));
		}

		Logger2.e("BLE-SETUP", logTag + " getWiFiList++");

		if(AppConfig.useBleReconnect) {
			if(deviceInfo.isConfigured()){
				BleReconnector.getInstance().getApList(wifiListCallback);
			}else{
				LpBleServiceManager.getInstance().getApList(wifiListCallback);
			}
		}else{
			LpBleServiceManager.getInstance().getApList(wifiListCallback);
		}
	}

	DeviceListCallback wifiListCallback = new DeviceListCallback() {
		@Override
		public void onSuccess(List apItemList) {
			retryCount = 0;
			Logger2.e("BLE-SETUP", logTag + " getWiFiList success");
			// A null or empty result is not retried: the spinner and dialog are cleared and the
			// refresh text is shown so the user can try again.
			if(apItemList != null && apItemList.size() > 0){
				refreshApList(targetSsid, apItemList);
			}else{
				uiHandler.sendEmptyMessage(0);
				uiHandler.sendEmptyMessage(1);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						showRefreshing(false);
					}
				});
			}

		}

		@Override
		public void onFailure(Exception e) {
			Logger2.e("BLE-SETUP", logTag + " getWiFiList failed: " + e.getLocalizedMessage());
			if(uiHandler != null && getActivity() != null){
				if(retryCount <= 3){
					retryCount++;
					try {
						Thread.sleep(2000);
					} catch (InterruptedException interruptedException) {
						interruptedException.printStackTrace();
					}
					requestWifiList(false);
				}else{
					Logger2.e("DIRECT-LINK", " getWLANList 3 steps onFailed.");
					// On giving up, the UI is reset on the main looper the same way as for an
					// empty result.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							showRefreshing(false);
							uiHandler.sendEmptyMessage(0);
							uiHandler.sendEmptyMessage(1);
						}
					});
				}
			}else{
				return;
			}
		}
	};

	/**
	 * Messages 0 and 1 are queued ahead of the list build so the spinner and dialog close first.
	 * showApList is posted so it touches views on the main looper, whatever thread calls this.
	 */
	private void refreshApList(String targetSsid,final List<ApItem> apList){
		uiHandler.sendEmptyMessage(0);
		uiHandler.sendEmptyMessage(1);
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				showApList(targetSsid, apList);
			}
		});
	}

	/**
	 * The swipe list and the refresh text swap places: the list is visible when there is data, and
	 * the refresh text replaces it when there is none.
	 */
	private void showRefreshing(boolean show){
		swipeLayout.setVisibility(show ? View.VISIBLE:View.INVISIBLE);
		refreshView.setVisibility(show ? View.INVISIBLE:View.VISIBLE);
	}

	private void showApList(String targetSsid, List<ApItem> apList){
		showRefreshing(true);
		String targetNetwork = ByteStringUtils.decodeHexString(targetSsid);
		int i = 0, j = 0;
		j = 0;
		while ((j < apList.size())) {
			String networkName = ByteStringUtils.decodeHexString(apList.get(j).getSsid());
			if (TextUtils.equals(targetNetwork,networkName)) {
				break;
			}
			j++;
		}

		// The filter keeps the other entries in their original order.
		List<ApItem> tempWifiList = new ArrayList<>();
		for(int k = 0; k < apList.size(); k++){
			ApItem ap = apList.get(k);
			String str = ByteStringUtils.decodeHexString(apList.get(k).getSsid());
			// Entries whose BSSID NetworkUtils3.isDeviceMac accepts are left out of the list.
			if(!NetworkUtils3.isDeviceMac(apList.get(k).getBssid())){
				tempWifiList.add(ap);
			}
		}

		// Sort by signal strength, strongest first; ties ordered by ssid
		ApItem[] apiLists = tempWifiList.toArray(new ApItem[0]);
		// For each slot i, every later entry that ranks higher is swapped in, so slot i ends up
		// holding the best remaining entry. Higher RSSI ranks first; at equal RSSI the larger hex
		// SSID string wins. For example, two entries at -40 with "41" and "42" end up with "42"
		// first.
		for(i = 0; i < apiLists.length; i++){
			for(j = i; j <= apiLists.length -1; j++){
				if(apiLists[i].getRssi() < apiLists[j].getRssi()) {
					ApItem temp = apiLists[i];
					apiLists[i] = apiLists[j];
					apiLists[j] = temp;
				}else if(apiLists[i].getRssi() == apiLists[j].getRssi() && apiLists[i].getSsid().compareTo(apiLists[j].getSsid())< 0){
					ApItem temp = apiLists[j];
					apiLists[j] = apiLists[i];
					apiLists[i] = temp;
				}
			}
		}

		// The connected SSID and preselected position are set against the sorted list; message 2
		// then rebinds and highlights it, and message 1 dismisses any loading dialog still
		// showing.
		adapter.setNetworks(Arrays.asList(apiLists));
		adapter.setConnectedSsid(targetSsid);
		adapter.setSelectedPosition(indexOfSsid(adapter.getNetworks(), targetSsid));
		uiHandler.sendEmptyMessage(2);
		uiHandler.sendEmptyMessage(1);
	}

	public void setDeviceInfo(BleDevice2 deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
