/*
 * Offers a fixed list of six security types for a manually entered network and returns the choice
 * as an event rather than a return value. initView builds the items and wires a RecyclerView to a
 * SecurityAdapter2, and only then does bindSlots attach its listener, so the call order in
 * onCreateView matters. A tap records the item and redraws the highlight through the handler.
 * Pressing back pops this fragment and posts the tapped item on the default EventBus, turning
 * "None" into an empty name.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link_3;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.easylink.ble_link_3.model.OtherNetworkSecurityItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.pridalix.SecurityAdapter2;
import config.AppConfig;
import app.resources3.ResourceUtils;

public class FragPridaLix3SelectSecurity extends FragPridaLix3Base {
	RecyclerView recyclerView;
	SecurityAdapter2 securityAdapter;
	/**
	 * Last tapped security item; it stays null if the user leaves without tapping, and then
	 * nothing is posted.
	 */
	private OtherNetworkSecurityItem selectedItem = null;
	List<OtherNetworkSecurityItem> items = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		logTag = "FragBLELink3SelectSecurity";
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_pridalix3_network_select_security, null);
		initView();
		// bindSlots uses securityAdapter, which initView creates, so these two calls must stay in
		// this order.
		bindSlots();
		initUtils();
		bindSlots4StepPrevNext(rootView);
		onLinkDeviceReady();
		return rootView;
	}

	@Override
	public void bindSlots() {
		securityAdapter.setItemListener(new SecurityAdapter2.SecurityItemListener() {
			@Override
			public void onSelected(OtherNetworkSecurityItem item) {
				selectedItem = item;
				// The highlight is keyed by item name and redrawn on the handler's looper after
				// the callback returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						securityAdapter.setSelectedSecurity(item.name);
						securityAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}


	@Override
	public void initUtils() {
		super.initUtils();
		applyStepTheme(rootView);
	}

	@Override
	public void initView() {
		recyclerView = rootView.findViewById(R.id.recycle_view);
		setHeaderTitle(rootView, ResourceUtils.getString("Security"));

		if(AppConfig.showNextButton)
			setNextButtonArrow(rootView, true);
		else
			showNextViewInVisible(rootView, false);
		showHeaderTitleView(rootView, true);
		showPrevViewInVisible(rootView, true);

		// The items are built before the adapter receives them; rebuilding clears and refills the
		// same list object.
		buildSecurityItems();
		securityAdapter = new SecurityAdapter2(WAApplication.instance.getApplicationContext());
		RecyclerView.LayoutManager layoutManager_mv = new LinearLayoutManager(WAApplication.instance.getApplicationContext());
		recyclerView.setLayoutManager(layoutManager_mv);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(WAApplication.instance.getApplicationContext(), RecyclerView.VERTICAL);
		dividerItemDecoration.setDrawable(new ColorDrawable(WAApplication.appResources.getColor(R.color.color_33ffffff)));
		recyclerView.addItemDecoration(dividerItemDecoration);
		securityAdapter.setItems(items);
		// selectedSecurity starts as an empty string and nothing here assigns it, so the adapter
		// receives that value.
		securityAdapter.setSelectedSecurity(selectedSecurity);
		recyclerView.setAdapter(securityAdapter);
	}

	@Override
	public void onClickPrev() {
		super.onClickPrev();
		if (getActivity() != null) {
			FragmentNavigator.popTopFragment(getActivity());
			// Only a tapped item is posted. "None" is changed to an empty name on the item object
			// itself, which is also the entry held in items.
			if(selectedItem != null){
				if(TextUtils.equals(selectedItem.name,"None")){
					selectedItem.name = "";
				}
				EventBus.getDefault().post(selectedItem);
			}
		}
	}

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler handler = new Handler();
	private String selectedSecurity = "";

	/**
	 * Produces the same six entries in the same order every time, all unchecked, with "None" at
	 * index 0.
	 */
	private void buildSecurityItems(){
		if(items != null){
			items.clear();
		}else{
			items = new ArrayList<>();
		}
		OtherNetworkSecurityItem item1 = new OtherNetworkSecurityItem();
		item1.name = "None";
		item1.bChecked = false;
		items.add(item1);

		OtherNetworkSecurityItem item2 = new OtherNetworkSecurityItem();
		item2.name = "WEP";
		item2.bChecked = false;
		items.add(item2);

		OtherNetworkSecurityItem item3 = new OtherNetworkSecurityItem();
		item3.name = "WPA";
		item3.bChecked = false;
		items.add(item3);

		OtherNetworkSecurityItem item4 = new OtherNetworkSecurityItem();
		item4.name = "WPA Enterprise";
		item4.bChecked = false;
		items.add(item4);

		OtherNetworkSecurityItem item5 = new OtherNetworkSecurityItem();
		item5.name = "WPA2 Enterprise";
		item5.bChecked = false;
		items.add(item5);

		OtherNetworkSecurityItem item6 = new OtherNetworkSecurityItem();
		item6.name = "WPA3 Enterprise";
		item6.bChecked = false;
		items.add(item6);
	}
}
