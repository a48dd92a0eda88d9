package app.playmore;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.playviewmore.PlayMoreCurrentQueue;

/**
 * The play queue last read from the current device (WAApplication.playQueue, which CurrentQueueUtils keeps), and whether a device has a play queue
 * (its firmware reports the services capability, which carries the queue commands).
 */
public class PlayQueueManager {

    private static PlayQueueManager instance;

    public static synchronized PlayQueueManager getInstance() {
        if (instance == null) {
            instance = new PlayQueueManager();
        }
        return instance;
    }

    public PlayMoreCurrentQueue getCurrentQueue() {
        return WAApplication.instance.playQueue;
    }

    public void setCurrentQueue(PlayMoreCurrentQueue queue) {
        WAApplication.instance.playQueue = queue;
    }

    public static boolean supportsQueue(DeviceItem device) {
        return device != null && device.getServicesCapability() != null;
    }

    public static boolean isSupported(DeviceItem device) {
        return supportsQueue(device);
    }

    public static boolean isQueueSupported(DeviceItem device) {
        return supportsQueue(device);
    }

    public static boolean isQueueAvailable(DeviceItem device) {
        return supportsQueue(device);
    }

    public static boolean hasQueue(DeviceItem device) {
        return supportsQueue(device);
    }
}
