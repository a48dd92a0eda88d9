/*
 * Shows a list of three device modes and stores the chosen one for the rest of the add flow.
 * initView marks Wi-Fi as connected on the activity, builds the items and attaches an
 * AudioSettings adapter; bindSlots then registers the selection callback on that adapter, so it
 * must run after initView. Selecting a row saves its item in
 * LinkDeviceAddActivity.selectedSpeakerMode and moves to password entry, while back finishes the
 * activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import adapters.AudioSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;

public class FragEasyLinkNewDeviceMode extends FragEasyLinkBackBase implements Observer {

	private Resources resources = null;
	private View rootView = null;
	private AudioSettings modeAdapter;

	private ListView modeList = null;
    /**
     * Raw list of SpeakerSelectModeItem whose order matches the adapter rows, so a callback
     * position indexes it directly.
     */
    private List modeItems = new ArrayList();
    private String[] labelNames = null;
    private String[] descriptions = null;
    private int[] iconIds = null;
    TextView promptText;

	/**
	 * @Description: 初始化Fragment中的View
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_device_mode, null);
		}
		initView();
		bindSlots();
		initUtils();
		bindSlots4StepPrevNext(rootView);
		this.showNextViewInVisible(rootView,false);
		showHeaderTitleView(rootView, true);
		return rootView;
	}

	/**
	 * @Description:添加控件事件
	 */
	public void bindSlots() {
		modeAdapter.setCallback(new AudioSettings.ConnectCallback() {
			@Override
			public void onItemSelected(int position) {
                if(modeItems == null){
                	return;
                }
                // The cast holds because buildModeItems adds only SpeakerSelectModeItem; position
                // 0 holds the mode 1 item.
                LinkDeviceAddActivity.selectedSpeakerMode = (SpeakerSelectModeItem)modeItems.get(position);
                LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity)getActivity();
                parentActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
			}
		});
	}

	public void initUtils() {
        updateTheme();
	}

	/**
	 * @Description: 初始化布局视图
	 */
	public void initView() {
        // Static flag set as soon as the view is built, before the user has picked anything.
        LinkDeviceAddActivity.hasWifiConnected = true;
		// Assigned before buildModeItems, which reads the background color from it.
		resources = WAApplication.instance.getResources();
		modeList = (ListView) rootView.findViewById(R.id.vlist);
		promptText = (TextView)rootView.findViewById(R.id.vtxt1);
        buildModeItems();
        promptText.setText(ResourceUtils.getString("adddevice_Please_select_your_device"));

		modeAdapter = new AudioSettings(getActivity());
		modeAdapter.setItems(modeItems);
		modeList.setAdapter(modeAdapter);
	}

    /**
     * Clears and refills the list, so a repeated initView on the cached view yields three items,
     * not six. Labels run in reverse of modes: mode 1 shows creative_device_3, mode 2
     * creative_device_2, mode 3 creative_device_1, all with the same icon and black background.
     */
    private void buildModeItems() {

        if (modeItems == null) {
            modeItems = new ArrayList();
        }
        modeItems.clear();

        SpeakerSelectModeItem item = new SpeakerSelectModeItem();
        item.id_icon = ResourceIds.getDrawableId("global_into");
        item.strContext = ResourceUtils.getString("creative_device_3");
        item.color_bg = resources.getColor(R.color.black);
        item.mode = 1;
        modeItems.add(item);

        item = new SpeakerSelectModeItem();
        item.id_icon = ResourceIds.getDrawableId("global_into");
        item.strContext = ResourceUtils.getString("creative_device_2");
        item.color_bg = resources.getColor(R.color.black);
        item.mode = 2;
        modeItems.add(item);

        item = new SpeakerSelectModeItem();
        item.id_icon = ResourceIds.getDrawableId("global_into");
        item.strContext = ResourceUtils.getString("creative_device_1");
        item.color_bg = resources.getColor(R.color.black);
        item.mode = 3;
        modeItems.add(item);
    }

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	public void onClickPrev() {
		// super.onClickPrev runs first; the activity is then finished only if the fragment is
		// still attached.
		super.onClickPrev();
        if(getActivity() != null){
            getActivity().finish();
        }
	}
	
	@Override
	public void onClickNext() {
		super.onClickNext();
	}

    private void updateTheme(){
        applyStepTheme(rootView);
    }
}
