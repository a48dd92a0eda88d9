package firmware;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galsaza.model.DeviceItem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Whether a device whose firmware failed can still take an in-app upgrade: that needs its web
 * port (80) to accept a connection.
 */
public final class FirmwareCheckUtils {

    private static final int PORT = 80;
    private static final int TIMEOUT_MS = 3000;

    private FirmwareCheckUtils() {
    }

    /** Tries the port off the main thread and reports on the main thread. */
    public static void checkDevicePort(Context context, final DeviceItem device, final FirmwareCheckCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean open = false;
            if (device != null && device.IP != null && !device.IP.isEmpty()) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(device.IP, PORT), TIMEOUT_MS);
                    open = true;
                } catch (IOException e) {
                    open = false;
                }
            }
            final boolean result = open;
            mainHandler.post(() -> callback.onResult(result));
        }).start();
    }
}
