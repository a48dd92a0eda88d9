/*
 * Resolves a device, one of its services and one of that service's actions into one value, and its
 * accessors then give the control URL, service type and action that a SOAP request needs. Each
 * lookup goes through requireNonNullIo with a message naming the missing device, service type or
 * action name.
 */
package dlna.action;

import com.zentalia.wiimu.common.support.dlna.discovery.device.info.ActionInfo;
import com.zentalia.wiimu.common.support.dlna.discovery.device.info.DeviceInfo;
import com.zentalia.wiimu.common.support.dlna.discovery.device.info.ServiceInfo;
import com.zentalia.wiimu.common.utils.ObjectUtils;

import java.io.IOException;

public class ActionTarget {

    private DeviceInfo device;
    private ActionInfo action;
    private ServiceInfo service;

    /**
     * Private, so instances come only from of, after all three lookups have been checked.
     */
    private ActionTarget(DeviceInfo device, ServiceInfo serviceInfo, ActionInfo actionInfo) {
        this.device = device;
        this.service = serviceInfo;
        this.action = actionInfo;
    }

    /**
     * The order matters: the service is searched on the checked device and the action on the
     * checked service, so each lookup runs on the value the previous check returned.
     */
    public static ActionTarget of(DeviceInfo device, String serviceType, String actionName) throws IOException {
        DeviceInfo checkedDevice = ObjectUtils.requireNonNullIo(device, "device can't be null");
        ServiceInfo serviceInfo = ObjectUtils.requireNonNullIo(checkedDevice.findService(serviceType), "device can't find service of " + serviceType);
        ActionInfo actionInfo = ObjectUtils.requireNonNullIo(serviceInfo.findAction(actionName), "service can't find action of " + actionName);
        return new ActionTarget(checkedDevice, serviceInfo, actionInfo);
    }

    public ActionInfo getAction() {
        return action;
    }

    public String getServiceType() {
        return service.getServiceType();
    }

    public String getControlUrl() {
        return service.getControlUrl();
    }
}
