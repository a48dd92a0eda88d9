/*
 * Fetches a device's extended status and turns it into a DeviceProperty. fetchProperty builds the
 * getStatusEx URL through StatusCommands and sends it asynchronously through HttpApiBase.forItem.
 * On success it decodes the response bytes as UTF-8 JSON. When an item is present, the parsed
 * property is built from its current devStatus and written back to the item before the listener
 * hears of it. A null response or any exception during parsing goes to the listener's onError.
 */
package app.device.status;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;

public class DevicePropertyFetcher {
    private static DevicePropertyFetcher instance;

    private DevicePropertyFetcher() {
    }

    /**
     * Creates the single instance on first call, with a check under the class lock so concurrent
     * first calls do not both construct it.
     */
    public static DevicePropertyFetcher getInstance() {
        if (instance == null) {
            synchronized (DevicePropertyFetcher.class) {
                if (instance == null) {
                    instance = new DevicePropertyFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * Only the IP and the security setting are copied from the item; every other DeviceInfoParam
     * field keeps its default.
     */
    private DeviceInfoParam createParam(DeviceItem item) {
        DeviceInfoParam param = new DeviceInfoParam();
        param.IP = item.IP;
        param.security = item.devStatus.security;
        return param;
    }

    public void fetchProperty(final DeviceItem item, final DevicePropertyListener listener) {
        String cmd = StatusCommands.getStatusExCommand(createParam(item));

        HttpApiBase.forItem(item).getAsync(cmd, new DeviceCallback() {
            @Override
            public void onSuccess(Object t) {
                ApiResponse response = (ApiResponse) t;
                handleResponse(response);
            }

            // A plain helper of this anonymous callback, not an override; a null response is
            // turned into an onError call.
            public void handleResponse(ApiResponse response) {
                if (response == null) {
                    onError(new Exception("err"));
                } else {
                    try {
                        String json = new String(response.bytes, "UTF-8");
                        DeviceProperty property;
                        // Writing the new property back to item.devStatus keeps the item current
                        // even when no listener was passed.
                        if (item != null) {
                            property = DeviceProperty.withJsonConvert(item.devStatus, json);
                            item.devStatus = property;
                        } else {
                            property = DeviceProperty.withJsonConvert(json);
                        }
                        if (listener != null) {
                            listener.onProperty(property);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        });
    }

    public interface DevicePropertyListener {
        void onProperty(DeviceProperty deviceProperty);

        void onError(Throwable th);
    }
}
