/*
 * Sends a light or fan power command to a device over its socket connection;
 * DeviceOptionsAdapter.handleIotToggle runs it on a background thread. It finds the device's
 * service by uuid in DlnaServiceProviderPool and takes its SocketThread, returning without sending
 * if either is missing. The type is compared with the adapter's TYPE_IOT_LIGHT and TYPE_IOT_FAN to
 * pick the command; any other type sends nothing.
 */
package com.galsaza.view.dlg.dlg_options;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IotLightCommands;

import app.socket.SocketThread;

class IotLightRunnable implements Runnable {

    final DeviceOptionsAdapter adapter;
    final DeviceItem item;
    final int type;
    final boolean on;

    IotLightRunnable(DeviceOptionsAdapter adapter, DeviceItem item, int type, boolean on) {
        this.adapter = adapter;
        this.item = item;
        this.type = type;
        this.on = on;
    }

    @Override
    public void run() {
        DeviceService dlnaHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(item.uuid);
        if (dlnaHelper == null) {
            return;
        }
        SocketThread socketThread = dlnaHelper.getSocketThread();
        if (socketThread == null) {
            return;
        }
        if (type == adapter.TYPE_IOT_LIGHT) {
            socketThread.send(IotLightCommands.lightPowerCommand(on));
        } else if (type == adapter.TYPE_IOT_FAN) {
            socketThread.send(IotLightCommands.fanPowerCommand(on));
        }
    }
}
