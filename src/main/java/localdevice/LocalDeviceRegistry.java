package localdevice;

import com.blankj.utilcode.util.ToastUtils;
import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/** The devices known on the local network (outdoor use, after the network check), and the toast shown for them. */
public class LocalDeviceRegistry {

    private static final LocalDeviceRegistry INSTANCE = new LocalDeviceRegistry();
    private final List<DeviceItem> devices = new ArrayList<>();

    public static LocalDeviceRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasDevices() {
        return !devices.isEmpty();
    }

    public synchronized List<DeviceItem> getDevices() {
        return new ArrayList<>(devices);
    }

    public void showToast(String message) {
        ToastUtils.showShort(message);
    }
}
