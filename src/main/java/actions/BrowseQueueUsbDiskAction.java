/*
 * Builds the input-less "BrowseQueueUSBDisk" invocation. Callers subclass it to read the result
 * from the invocation.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "BrowseQueueUSBDisk". */
public abstract class BrowseQueueUsbDiskAction extends ActionCallback {

    /**
     * The service must offer "BrowseQueueUSBDisk".
     */
    public BrowseQueueUsbDiskAction(Service service) {
        super(new ActionInvocation(service.getAction("BrowseQueueUSBDisk")));
    }
}
