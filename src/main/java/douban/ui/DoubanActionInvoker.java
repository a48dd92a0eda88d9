/*
 * Forwards a named device action and its XML arguments to the application's current DLNA service.
 * It reports the outcome through a simpler two-method callback, which drops the ActionInvocation
 * result and keeps only success or the failure cause.
 */
package douban.ui;

import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceService;

import org.teleal.cling.model.action.ActionInvocation;

/**
 * 豆瓣控制
 *
 */
public class DoubanActionInvoker {
    public interface InvokeCallback {
        public void onSuccess();
        public void onFailure(Throwable throwable);
    }

    public void submitRequest(String actionName, String argumentXml, final InvokeCallback callback) {

        DeviceService service = WAApplication.instance.getServerProvider();
        // With no service, nothing is sent and the failure is reported synchronously, before the
        // method returns.
        if (service == null) {
            if (callback != null) {
                callback.onFailure(new Exception("dlna service is null"));
            }
            return;
        }

        // The callback is optional: each branch checks it for null, so a caller can fire and
        // forget.
        service.invokeAction(actionName, argumentXml, new DeviceService.ActionCallback() {
            @Override
            public void onSuccess(ActionInvocation actionInvocation) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        });
    }
}
