/*
 * Shows the selected device's audio inputs. onCreateView reads the device from WAApplication, then
 * runs initView, bindSlots and initUtils in that order, because initUtils binds into the listView
 * that initView finds. initUtils binds the list the use case returns at once, and its callback
 * binds the device's list again on the UI thread. A tap looks up the tapped type in whichever list
 * was bound with that tap handler.
 */
package com.galsaza.view.pagesdevcenter.audioinput;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItem;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.AudioInputItemList;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui.adapter.AudioInputListAdapter;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.ui.adapter.ItemClickHandler;

import audioinput.usecase.GetAudioInputListUseCase;
import callback.ResultCallback;
import app.resources3.ResourceUtils;
import config.ThemeColors;
import logging.Logger2;

/**
 * The current device's audio inputs, listed by the same adapter as the source menu: the known list
 * at once, then the one the device reports.
 */
public class FragAudioInput extends FragDevCenterBase {
    private RecyclerView listView;
    private DeviceItem deviceItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and kept, but the setup steps below run again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_setting_simple, null);
        }
        deviceItem = WAApplication.instance.selectedDevice;
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        TextView titleView = rootView.findViewById(R.id.vtitle);
        titleView.setText(ResourceUtils.getString("Audio Input"));
        titleView.setTextColor(ThemeColors.titleTextColor);
        listView = rootView.findViewById(R.id.rv_items);
    }

    @Override
    public void bindSlots() {
        rootView.findViewById(R.id.vback).setOnClickListener(v -> getActivity().finish());
    }

    @Override
    public void initUtils() {
        // With no selected device nothing is bound and the list stays empty.
        if (deviceItem == null) return;
        AudioInputItemList list = new GetAudioInputListUseCase(deviceItem, true, new ResultCallback<AudioInputItemList>() {
            @Override
            public void onSuccess(AudioInputItemList data) {
                // The callback may come off the main thread or after the fragment has left its
                // activity; a null activity drops the result.
                if (getActivity() != null) getActivity().runOnUiThread(() -> showList(data));
            }

            @Override
            public void onFailure(Throwable error) {
                Logger2.e("AudioInput", "input list failed: " + error);
            }
        }).get();
        // This binds the list get() returned straight away, and a later onSuccess replaces it.
        showList(list);
    }

    private void showList(AudioInputItemList list) {
        // The click lambda captures this list, so a tap resolves against the same list it was
        // shown with.
        AudioInputListAdapter.Companion.bind(this, deviceItem, listView, list, type -> onInputClick(list, type));
    }

    /** A tap in the grid (no renaming) switches the speaker to that input, as the renaming list does. */
    private void onInputClick(AudioInputItemList list, String type) {
        // Every item whose plmType equals the tapped type is handled, so a duplicate type is
        // handled more than once.
        for (AudioInputItem item : list) {
            if (item.getPlmType().equals(type)) new ItemClickHandler(this, false, deviceItem, null).handleItemClick(item);
        }
    }
}
