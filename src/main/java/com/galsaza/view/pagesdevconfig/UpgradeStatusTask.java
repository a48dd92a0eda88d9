/*
 * Applies one update report to its listed device on the UI thread. Status 0 sets state 2 and the
 * reported percent. Status 2 stops the manager and sets state 4 at 100. Status -3 stops it and
 * sets state 3. Status -1 and -2 set state 3 without stopping it. Every handled status refreshes
 * the adapter and calls checkDeviceItemState, which disables the done button while any row is in
 * state 2.
 */
package com.galsaza.view.pagesdevconfig;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;

class UpgradeStatusTask implements Runnable {
    final UpgradeProgressListener listener;
    final int status;
    final int progress;

    UpgradeStatusTask(UpgradeProgressListener listener, int status, int progress) {
        this.listener = listener;
        this.status = status;
        this.progress = progress;
    }

    /**
     * Any status other than 0, 2, -3, -1 or -2 leaves the row and the done button unchanged.
     */
    @Override
    public void run() {
        /// still in progress
        if (status == 0) {
            ((DeviceItem) listener.items.get(listener.position)).updateInfo.progress = progress;
            ((DeviceItem) listener.items.get(listener.position)).updateInfo.state = 2;
            // The adapter is notified so the row redraws with its new percent.
            listener.activity.adapter.notifyDataSetChanged();

            // 每次变化都要检查是否允许完成按钮被点击
            listener.activity.checkDeviceItemState();

        }
        /// update success
        else if (status == 2) {
            listener.updateManager.stopUpdate();
            // The device is looked up by uuid so the row shows the firmware that the device
            // manager now reports. If the lookup returns null, the earlier current version is
            // kept.
            DeviceItem devItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(((DeviceItem) listener.items.get(listener.position)).uuid);

            /// Update the firmware version
            if (devItem != null) {
                ((DeviceItem) listener.items.get(listener.position)).updateInfo.currentVersion = devItem.devStatus.firmware;
            }
            ((DeviceItem) listener.items.get(listener.position)).updateInfo.progress = 100;
            ((DeviceItem) listener.items.get(listener.position)).updateInfo.state = 4;
            // The state moves from 2 to 4, so this refresh and the check below can re-enable done
            // once no other row is running.
            listener.activity.adapter.notifyDataSetChanged();


            // 每次变化都要检查是否允许完成按钮被点击
            listener.activity.checkDeviceItemState();
        }
        /// connection failed
        else if (status == -3) {
            // A connection failure also stops the manager. State 3 keeps the row selectable by
            // update all, which retries rows in state 1 or 3.
            listener.updateManager.stopUpdate();
            DeviceItem devItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(((DeviceItem) listener.items.get(listener.position)).uuid);
            /// take the firmware version the device reports, if it is still known
            if (devItem != null) {
                ((DeviceItem) listener.items.get(listener.position)).updateInfo.currentVersion = devItem.devStatus.firmware;
            }
            ((DeviceItem) listener.items.get(listener.position)).updateInfo.state = 3;
            listener.activity.adapter.notifyDataSetChanged();

            // 每次变化都要检查是否允许完成按钮被点击
            listener.activity.checkDeviceItemState();

        }
        /// update failed
        else if (status == -1) {
            ((DeviceItem) listener.items.get(listener.position)).updateInfo.state = 3;
            // These failures set state 3 without stopping the manager, and the row becomes
            // eligible for retry.
            listener.activity.adapter.notifyDataSetChanged();

            // 每次变化都要检查是否允许完成按钮被点击
            listener.activity.checkDeviceItemState();
        }
        /// update failed
        else if (status == -2) {
            ((DeviceItem) listener.items.get(listener.position)).updateInfo.state = 3;
            listener.activity.adapter.notifyDataSetChanged();

            // 每次变化都要检查是否允许完成按钮被点击
            listener.activity.checkDeviceItemState();
        }
    }
}
