/*
 * Shows a list of speaker models for the add-device flow and enables the continue button once one
 * is selected. The selected row index is written to the static LinkDeviceAddActivity.pageIndex,
 * which loadDevices resets to -1 each time the view is set up. onCreateView runs initView first
 * because bindSlots and updateTheme use the button and adapter it creates. Continue replaces this
 * fragment with FragEasyLinkNewDeviceWiFiSettingZolo in the host activity, and back finishes the
 * host activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import easylink.SpeakerItem;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class FragEasyLinkNewZoloSelect extends FragEasyLinkBackBase {

    private View rootView = null;
    private ListView deviceList;
    private Button readyButton;
    private List devices;
    private DeviceAdapter adapter;

    public FragEasyLinkNewZoloSelect() {
    }


    /**
     * Needs initView to have run, since readyButton and adapter are created there.
     */
    public void bindSlots() {
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNext();
            }
        });

        adapter.setListener(new DeviceAdapter.OnSelectListener() {
            @Override
            public void onItemSelected(final int position) {
                // The index is stored before the -1 check, so -1 clears the selection but leaves
                // the button state unchanged.
                LinkDeviceAddActivity.pageIndex = position;
                if(position != -1){
                    readyButton.setEnabled(true);

                    // Re-tints the button with progressColor and seekBarColor, replacing the
                    // single-color tint from updateTheme now that it is enabled.
                    Drawable btnNormal = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
                    Drawable target = ResourceUtils.getMutableDrawable(btnNormal);
                    ColorStateList colorList = ResourceUtils.createColorStateList(
                            ThemeColors.progressColor,
                            ThemeColors.seekBarColor);
                    if (colorList != null) {
                        target = ResourceUtils.applyTintList(target, colorList);
                    }
                    if (btnNormal != null && readyButton != null) {
                        readyButton.setBackground(target);
                        readyButton.setTextColor(ThemeColors.menuTextColor);
                    }
                }
            }
        });
    }

    public void initUtils() {
        updateTheme();
    }

    public void initView() {
        loadDevices();
        readyButton = (Button) rootView.findViewById(R.id.btn_ready);
        deviceList = (ListView) rootView.findViewById(R.id.dev_list);
        // The adapter wraps the same devices list that loadDevices just filled.
        adapter = new DeviceAdapter(devices, getActivity());
        deviceList.setAdapter(adapter);
        // Stays disabled until a row selection reaches onItemSelected with a position other than
        // -1.
        readyButton.setEnabled(false);
        readyButton.setText(ResourceUtils.getString("adddevice_Continue"));
    }

    /**
     * Builds one SpeakerItem per entry in the name array, pairing names[i] with imgs[i]; with
     * three names, three items are made, and imgs needs at least three entries or imgs[i] throws
     * ArrayIndexOutOfBoundsException.
     */
    private void loadDevices(){
        LinkDeviceAddActivity.pageIndex = -1;
        devices = new ArrayList<>();
        String[] names = ResourceUtils.getStringArray("zolo_speaker_name_array");
        String[] imgs = ResourceUtils.getStringArray("zolo_speaker_img_array");
        for (int i = 0; i < names.length; i++){
            SpeakerItem item = new SpeakerItem();
            item.setName(ResourceUtils.getString(names[i]));
            Drawable normalIcon = ResourceUtils.getDrawable(WAApplication.instance, 0, imgs[i]);
            // The checked icon is a highlightColor-tinted version of the normal icon, or null when
            // the image is missing.
            Drawable checkedIcon = normalIcon!=null ? ResourceUtils.tintDrawable(WAApplication.instance, normalIcon, ThemeColors.highlightColor) : null;
            item.setNormalIcon(normalIcon);
            item.setCheckedIcon(checkedIcon);
            devices.add(item);
        }
    }

    /**
     * Both color states use seekBarColor, so the disabled button shows one color until a selection
     * applies the two-color tint.
     */
    private void updateTheme() {
        Drawable btnNormal = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable target = ResourceUtils.getMutableDrawable(btnNormal);
        ColorStateList colorList = ResourceUtils.createColorStateList(
                ThemeColors.seekBarColor,
                ThemeColors.seekBarColor);
        if (colorList != null) {
            target = ResourceUtils.applyTintList(target, colorList);
        }
        if (btnNormal != null && readyButton != null) {
            readyButton.setBackground(target);
            readyButton.setTextColor(ThemeColors.menuTextColor);
        }

        rootView.setBackgroundColor(ThemeColors.panelColor);
        View btmView = rootView.findViewById(R.id.easy_link_step_btm);
        if (btmView != null) {
            btmView.setBackgroundColor(ThemeColors.toolbarColor);
        }
    }

    @Override
    public void onClickNext() {
        super.onClickNext();

        // getActivity returns null once the fragment is detached, and then no navigation happens.
        if(getActivity() != null){
            FragEasyLinkNewDeviceWiFiSettingZolo newZoloDevice = new FragEasyLinkNewDeviceWiFiSettingZolo();
            // Assumes the host is LinkDeviceAddActivity; another host would throw
            // ClassCastException.
            final LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            activity.replaceFragment(newZoloDevice,true);
        }
    }

    @Override
    public void onClickPrev() {
        super.onClickPrev();

        if(getActivity() != null){
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, but initView still runs each time,
        // rebuilding the list and adapter and resetting pageIndex to -1.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_link_zolo_select, null);
        }
        initView();
        bindSlots();
        initUtils();
        bindSlots4StepPrevNext(rootView);
        setHeaderTitle(rootView, ResourceUtils.getString("adddevice_Add_Device").toUpperCase());
        this.showNextViewInVisible(rootView, false);
        return rootView;
    }
}
