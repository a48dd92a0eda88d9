/*
 * Single-method callback that is invoked with the selected DeviceItem.
 */
package device.callback;

import com.galsaza.model.DeviceItem;

public interface DeviceSelectListener {
    void onDeviceSelected(DeviceItem device);
}
