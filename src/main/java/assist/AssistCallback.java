package assist;

import com.galsaza.model.DeviceItem;

/** The outcome of an assisted setup (MediaItemRegistry.startAssistLink). */
public interface AssistCallback {
    /** The device reported itself on the router. */
    void onSuccess(DeviceItem device);

    void onFailure(Exception e);
}
