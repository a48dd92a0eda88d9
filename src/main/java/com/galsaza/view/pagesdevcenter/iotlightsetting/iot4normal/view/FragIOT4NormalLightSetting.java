/*
 * Builds a one-row list when the view is first inflated and sends the light's power command when
 * the row's switch flips. initView runs only on that first inflate, so the row and adapter survive
 * the view being re-attached. A switch change records the new state on the row, then sends the
 * command on a new thread by looking up the selected device's socket. With no device, service or
 * socket, the command is dropped without notice.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.pagesdevcenter.FragDevCenterBase;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalTimeItem;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IotLightCommands;

import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import app.socket.SocketThread;
import config.ThemeColors;

/**
 * Light settings of the selected speaker's IoT light: a switch row that turns the light on or off
 * over the speaker's MCU channel. Back finishes the hosting activity.
 */
public class FragIOT4NormalLightSetting extends FragDevCenterBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls; a reused view is detached from its old
        // parent first so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot4normal_light_setting, null);
            initView();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    public void initView() {
        rootView.findViewById(R.id.vheader).setBackgroundColor(ThemeColors.dialogBackgroundColor);
        TextView title = rootView.findViewById(R.id.vtitle);
        title.setText(ResourceUtils.getString("LIGHT SETTING"));
        title.setTextColor(ThemeColors.dialogTextColor);
        rootView.findViewById(R.id.vback).setOnClickListener(v -> getActivity().finish());

        IOT4NormalTimeItem light = new IOT4NormalTimeItem();
        // Type 0 makes the adapter show this entry as a time row with a switch.
        light.setType(0);
        light.setTitle(ResourceUtils.getString("Light"));
        light.setDescription(ResourceUtils.getString("Turn the light on or off"));
        List items = new ArrayList();
        items.add(light);

        TimeLightSwitchAdapter adapter = new TimeLightSwitchAdapter(getActivity());
        adapter.setItems(items);
        adapter.setSwitchListener((check, item) -> {
            item.setChecked(check);
            // The send runs on its own thread so the UI thread does not wait on the socket; each
            // toggle starts a separate thread, with no ordering between them.
            new Thread(() -> sendLightPower(check)).start();
        });
        RecyclerView list = rootView.findViewById(R.id.recycle_view);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
    }

    /**
     * Resolves device, then DLNA helper by uuid, then socket thread, stopping at the first null;
     * with on true it writes "MCU+PAS+LIGHT:ON&".
     */
    private void sendLightPower(boolean on) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        DeviceService service = device == null ? null : DlnaServiceProviderPool.getInstance().getDlnaHelper(device.uuid);
        SocketThread socketThread = service == null ? null : service.getSocketThread();
        if (socketThread != null) {
            socketThread.send(IotLightCommands.lightPowerCommand(on));
        }
    }
}
