/*
 * Shows the selected device's DNS servers in two lists, enabled and disabled, and lets the user
 * enable all of them or switch single servers on and off. onCreateView inflates the layout once
 * and runs initView, which creates the adapters and starts loadDnsConfig; bindListeners and
 * updateTheme run after it. The fetched JSON is parsed into dnsInfo, which every action edits in
 * place. refreshLists then splits it by the enable flag, and pushDnsConfig sends the whole object
 * back to the device. No edit is reverted if the device rejects it.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.DnsConfigAdapter;
import com.galsaza.adapter.DnsSwipeAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.dns.ConfigurationDNSInfo;
import com.galsaza.model.dns.ConfigurationDNSItem;
import com.galsaza.utils.JsonUtils;
import com.galsaza.view.custom_view.TitleTextView;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class ConfigureDNS extends Fragment {

	private final String fragTag = "FragPlaceMent";
	
	private View rootView, headerView;
	private Button backButton;
	private TitleTextView titleView;
	private RadioButton enableRadio, disableRadio;
	private ListView enabledListView, disabledListView;
	private DnsSwipeAdapter enabledListAdapter;
	private DnsConfigAdapter disabledListAdapter;
	
	/**
	 * Parsed configuration shared by the load, the radio and list listeners, and the push; it
	 * stays null until a load parses a body.
	 */
	private ConfigurationDNSInfo dnsInfo;

	public ConfigureDNS() {
		// A null root makes the first onCreateView inflate and initialise; later calls reuse the
		// same view.
		rootView = null;
	}
	
	private void loadDnsConfig() {
		DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
		// The loading dialog, limited to 15000 ms, is hidden again on both success and failure.
		WAApplication.instance.showLoadingDialog(getActivity(), 15000L, null);
		DeviceSettingAction.getDnsConfig(selectedDevice, new ResponseCallback() {
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
				// A null or non-ApiResponse result is routed to onFailure below, sharing the
				// failure path.
				if(null != obj && obj instanceof ApiResponse) {
					ApiResponse resp = ((ApiResponse)obj);
					String data = resp.body;
					// An empty body leaves the lists and dnsInfo as they are.
					if (TextUtils.isEmpty(data)) {
						return;
					}
					
					// A body that fails to parse leaves this null, so the counting loop is skipped
					// and allOptionsSelected stays true.
					ConfigurationDNSInfo configurationDNSInfo = null;
					try {
						configurationDNSInfo = (ConfigurationDNSInfo) JsonUtils.getInstance().fromJson(data, ConfigurationDNSInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// the "all enabled" option is selected only when every server is enabled
					boolean allOptionsSelected = true;
					// Set when at least one server is disabled; passed to refreshLists to show the
					// add and delete buttons.
					boolean allowShowEdit = false;
					if (configurationDNSInfo != null) {
						Log.i("MYDNS", "configurationDNSInfo11=" + JsonUtils.getInstance().toJson2(configurationDNSInfo));

						List<ConfigurationDNSItem> mydns = configurationDNSInfo.getDns();
						if (mydns != null) {
							for (ConfigurationDNSItem configureDnsData : mydns) {
								// Only the exact string "1" counts as enabled. For example, flags
								// "1","0","1" give allOptionsSelected false and allowShowEdit
								// true, so the disable radio gets checked.
								if(configureDnsData.getEnable().equals("1")){
								}else {
									allowShowEdit = true;
									allOptionsSelected = false;
								}
							}
						}
					}
					// The body is parsed again into the field that the listeners and the push use,
					// before the radios are set, since checking one runs its listener.
					dnsInfo = (ConfigurationDNSInfo) JsonUtils.getInstance().fromJson(data, ConfigurationDNSInfo.class);
					Log.i("MYDNS", "myconfig=" + dnsInfo);
					// If enableRadio becomes checked, its listener also sets every flag to "1",
					// refreshes the lists and pushes the config to the device. refreshLists below
					// then redraws from the same dnsInfo.
					if (allOptionsSelected) {
						enableRadio.setChecked(true);
						disableRadio.setChecked(false);
					} else {
						enableRadio.setChecked(false);
						disableRadio.setChecked(true);
					}
					
					try {
						if(dnsInfo != null) {
							ConfigureDNS.this.refreshLists(dnsInfo, allowShowEdit);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
				onFailure(new Exception("err"));
			};
			
			@Override
			public void onFailure(Exception excpt) {
				super.onFailure(excpt);
				WAApplication.instance.toggleLoadingDialog(getActivity(), false, null);
			}
		});
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(v -> {
			onBackClick(v);
		});
		
		// The disabled list's callback enables the named server and the enabled list's callback
		// disables it; both push the result.
		disabledListAdapter.setListener(server -> {
			onEnableServer(server);
		});
		
		enabledListAdapter.setListener(server -> {
			onDisableServer(server);
		});
		
		// Checking this option marks every server enabled, hides the edit buttons and pushes at
		// once; unchecking it does nothing.
		enableRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean b) {
				if(b) {
					if(dnsInfo != null) {
						List<ConfigurationDNSItem> mydns = dnsInfo.getDns();
						if (mydns != null) {
							for (ConfigurationDNSItem configureDnsData : mydns) {
								configureDnsData.setEnable("1");
							}
						}
					}
					refreshLists(dnsInfo, false);
					pushDnsConfig(dnsInfo);
				}
			}
		});
		
		// Choosing individual mode only shows the edit buttons; no flag changes and nothing is
		// sent until a server is toggled.
		disableRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean b) {
				if(b) {
					enabledListView.setAdapter(enabledListAdapter);
					refreshLists(dnsInfo, true);
				}
			}
		});
	}
	
	private void onBackClick(View view) {
		if (getActivity() != null) {
			getActivity().finish();
		}
	}
	
	/**
	 * Every item whose server equals the given string is enabled, so duplicates change together.
	 * An unknown server changes nothing, but the config is still refreshed and pushed.
	 */
	private void onEnableServer(String server) {
		ConfigurationDNSInfo configurationDNSInfo = dnsInfo;
		if (configurationDNSInfo != null) {
			List<ConfigurationDNSItem> mydns = configurationDNSInfo.getDns();
			if (mydns != null) {
				for (ConfigurationDNSItem configureDnsData : mydns) {
					if(configureDnsData.getServer().equals(server)) {
						configureDnsData.setEnable("1");
					}
				}
			}
		}

		refreshLists(dnsInfo, true);
		pushDnsConfig(dnsInfo);
	}
	
	/**
	 * Mirror of onEnableServer that sets the matching flags to "0", with the edit buttons kept
	 * visible.
	 */
	private void onDisableServer(String server) {
		ConfigurationDNSInfo configurationDNSInfo = dnsInfo;
		if (configurationDNSInfo != null) {
			List<ConfigurationDNSItem> mydns = configurationDNSInfo.getDns();
			if (mydns != null) {
				for (ConfigurationDNSItem configureDnsData : mydns) {
					if(configureDnsData.getServer().equals(server)) {
						configureDnsData.setEnable("0");
					}
				}
			}
		}

		refreshLists(dnsInfo, true);
		pushDnsConfig(dnsInfo);
	}
	
	/**
	 * Rebuilds both adapters from fresh lists on each call: flag "1" goes to the enabled list and
	 * anything else to the disabled one. showModifyButton drives both the delete and the add
	 * buttons. A null info or server list empties both lists.
	 */
	private void refreshLists(ConfigurationDNSInfo info, boolean showModifyButton) {
		List<ConfigurationDNSItem> enabledItems = new ArrayList<ConfigurationDNSItem>();
		List<ConfigurationDNSItem> disabledItems = new ArrayList<ConfigurationDNSItem>();
		Log.i("MYDNS", "configurationDNSInfo11=" + info);
		if (info != null) {
			List<ConfigurationDNSItem> mydns = info.getDns();
			Log.i("MYDNS", "configurationDNSInfo11=" + mydns);
			if (mydns != null) {
				for(ConfigurationDNSItem item : mydns) {
					if(item.getEnable().equals("1")) {
						enabledItems.add(item);
					} else {
						disabledItems.add(item);
					}
				}
			}
		}
		
		enabledListAdapter.setItems(enabledItems);
		enabledListAdapter.setShowDelete(showModifyButton);
		enabledListAdapter.notifyDataSetChanged();
		disabledListAdapter.setItems(disabledItems);
		disabledListAdapter.setShowAddButton(showModifyButton);
		disabledListAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Serialises the whole configuration, not just the changed server, and sends it to the
	 * selected device. The reply is only passed to the base callback, and any exception while
	 * sending is logged.
	 */
	private void pushDnsConfig(ConfigurationDNSInfo info) {
		DeviceItem device = WAApplication.instance.selectedDevice;
		
		try {
			DeviceSettingAction.setDnsConfig(device, 
					JsonUtils.getInstance().toJson2(info), new ResponseCallback() {
						@Override
						public void onSuccess(Object obj) {
							super.onSuccess(obj);
							
						}
						
						@Override
						public void onFailure(Exception excpt) {
							super.onFailure(excpt);
							
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Adapters are attached before loadDnsConfig starts the request, so the response can fill
	 * them; the listeners are bound right after this method returns.
	 */
	private void initView() {
		headerView = rootView.findViewById(R.id.vheader);
		backButton = (Button) headerView.findViewById(R.id.vback);
		titleView = (TitleTextView) headerView.findViewById(R.id.vtitle);
		titleView.setText("Configure DNS");
		
		enableRadio = (RadioButton) rootView.findViewById(R.id.rb1);
		disableRadio = (RadioButton) rootView.findViewById(R.id.rb2);
		
		enabledListView = (ListView)rootView.findViewById(R.id.content1_lv);
		enabledListAdapter = new DnsSwipeAdapter(getActivity());
		enabledListView.setAdapter(enabledListAdapter);
		
        disabledListView = (ListView)rootView.findViewById(R.id.content2_lv);
        disabledListAdapter = new DnsConfigAdapter(getActivity());
        disabledListView.setAdapter(disabledListAdapter);
        try {
			loadDnsConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateTheme() {
		if (headerView != null) {
			headerView.setBackgroundColor(Color.TRANSPARENT);
		}
		titleView.setTextColor(ThemeColors.titleTextColor);
		
		// Each radio gets its indicator on the right: an accent-tinted check when checked and the
		// plain drawable otherwise.
		if (enableRadio != null) {
			StateListDrawable stateList = new StateListDrawable();
			Drawable drawable1 = getResources().getDrawable(R.drawable.nocheck);
			Drawable drawable2 = getResources().getDrawable(R.drawable.setting_line_out_level_check);
			drawable2.setTint(ThemeColors.accentColor);
			stateList.addState(new int[] {android.R.attr.state_checked}, drawable2);
			stateList.addState(new int[] {-android.R.attr.state_checked}, drawable1);
			enableRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, stateList, null);
			enableRadio.setTextColor(ThemeColors.titleTextColor);
		}
		
		if (disableRadio != null) {
			StateListDrawable stateList = new StateListDrawable();
			Drawable drawable1 = getResources().getDrawable(R.drawable.nocheck);
			Drawable drawable2 = getResources().getDrawable(R.drawable.setting_line_out_level_check);
			drawable2.setTint(ThemeColors.accentColor);
			stateList.addState(new int[] {android.R.attr.state_checked}, drawable2);
			stateList.addState(new int[] {-android.R.attr.state_checked}, drawable1);
			disableRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, stateList, null);
			disableRadio.setTextColor(ThemeColors.titleTextColor);
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initView must come before bindListeners and updateTheme, which use the views and
		// adapters it creates.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_configure_dns, null);
			
			initView();
			bindListeners();
			updateTheme();
		}
        return rootView;
    }
	
}
