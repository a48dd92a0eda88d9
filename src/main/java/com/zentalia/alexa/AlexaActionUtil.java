/*
 * Asks the account service for the Alexa login state of a device that UpnpDeviceManager finds by
 * UUID, and passes the result on to a simpler three-method callback. An unknown UUID reports
 * failed at once, without contacting the service.
 */
package com.zentalia.alexa;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.UpnpDeviceManager;

import alexa.AlexaAccountCallback;
import alexa.AlexaAccountService;

import java.io.Serializable;

public class AlexaActionUtil implements Serializable {

    public interface IAlexaLoginCallback extends Serializable {
        void logged();

        void login(AlexaProfileInfo alexaProfileInfo);

        void failed();
    }

    public static synchronized void getUserInfo(String device_uuid, final IAlexaLoginCallback cb) {
        DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(device_uuid);
        if (item == null) {
            if (cb != null) cb.failed();
            return;
        }
        // Maps the four outcomes onto three: an error goes to failed, logged goes to logged, and
        // both "not logged" and a loaded profile go to login, the first with null and the second
        // with the profile. A null callback is allowed and then gets no result.
        AlexaAccountService.fetchUserInfo(item, new AlexaAccountCallback() {

            @Override
            public void onFailed(Exception e) {
                if (cb != null) cb.failed();
            }

            @Override
            public void onLogged() {
                if (cb != null) cb.logged();
            }

            @Override
            public void onNotLogged() {
                if (cb != null) cb.login(null);
            }

            @Override
            public void onProfileLoaded(AlexaProfileInfo summary) {
                if (cb != null) cb.login(summary);
            }
        });

    }
}
