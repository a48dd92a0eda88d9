/*
 * Declares the Bluetooth commands a speaker can be sent, one method per command. Each takes the
 * target speaker, an argument object and a callback for the outcome, and callers depend only on
 * this interface.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

import app.bluetooth.BTCallback;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;

/** The Bluetooth commands of a speaker; each reports to the callback, which may be null. */
public interface BTDeviceModel {

    void clear_bt_discovery_result(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    void connect_bt_a2dpsynk(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    void del_bt_history(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    void disconnect_bt_a2dpsynk(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    /**
     * Discovery has a start, a stop, a result read and a clear of the results, each its own
     * command.
     */
    void get_bt_discovery_result(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    void get_bt_history(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    void get_bt_pairdev_stat(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    void get_bt_pairstatus(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    void get_bt_status(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    void start_bt_discovery(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    /**
     * The server start and stop take a BTStatus as their argument; every other command takes a
     * BTDeviceItem.
     */
    void start_bt_server(DeviceItem deviceItem, BTStatus item, BTCallback callback);

    void start_get_bt_pairdev_stat(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    void stop_bt_discovery(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback);

    void stop_bt_server(DeviceItem deviceItem, BTStatus item, BTCallback callback);
}
