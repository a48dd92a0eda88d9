package selection;

import com.galsaza.model.DeviceItem;

/**
 * One row of the group dialog: a device, whether it is in the group, and whether the row is checked (selected).
 * A row starts checked when its device is in the group.
 */
public class DeviceCheckItem {

    private DeviceItem device;
    private String uuid;
    private boolean inGroup;
    private boolean checked;
    private boolean enabled = true;

    public static void copyFrom(DeviceCheckItem to, DeviceCheckItem from) {
        to.device = from.device;
        to.uuid = from.uuid;
        to.inGroup = from.inGroup;
        to.checked = from.checked;
        to.enabled = from.enabled;
    }

    public DeviceItem getDevice() {
        return device;
    }

    public DeviceItem getDeviceItem() {
        return device;
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setInGroup(boolean inGroup) {
        this.inGroup = inGroup;
        this.checked = inGroup;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return checked;
    }

    public void setSelected(boolean selected) {
        this.checked = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
