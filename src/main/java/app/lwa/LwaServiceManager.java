/*
 * Keeps one process-wide instance tied to an Android Context, created on the first getInstance
 * call; its request methods take LWA callbacks.
 */
package app.lwa;

import android.content.Context;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.lwa.AuthCodeBean;

import lwacallback.LwaDeviceCallback;
import lwacallback.LwaLogoutCallback;

public class LwaServiceManager {
    private static LwaServiceManager instance;
    private Context context;
    private String tag = "LWAServiceManager";

    /**
     * Synchronized so only one instance is created; the context given on later calls is ignored,
     * so use setContext to replace it.
     */
    public static synchronized LwaServiceManager getInstance(Context context){
        if (instance == null){
            instance = new LwaServiceManager(context);
        }
        return instance;
    }

    private LwaServiceManager(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.context = context;

    }

    public void requestAuthCode(String str, AuthCodeBean authCodeBean, LwaLogoutCallback callback) {

    }
    public void requestStatus(LwaLogoutCallback callback) {

    }
    public void sendDeviceRequest(DeviceItem item,String str, LwaDeviceCallback callback) {

    }

}
